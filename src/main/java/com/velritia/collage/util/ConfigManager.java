/*
 * Hands out one shared ConfigManager whose requestConfig fetches and activates remote config, then
 * reads a single string value and passes it to the caller wrapped in a ConfigResult; getStorage
 * returns the default storage instance.
 */
package com.velritia.collage.util;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;

import io.reactivex.functions.Function;

/**
 * Fetches remote-config values by key and hands out the file storage.
 */
public class ConfigManager {

    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        // The unlocked test skips the lock once the instance exists, and the second test inside
        // the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public FirebaseStorage getStorage() {
        return FirebaseStorage.getInstance();
    }

    /**
     * Calls back on the main thread. A failed fetch, or a key with no value, gives success false.
     */
    public void requestConfig(final String key, final Function<ConfigResult, Boolean> callback) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The key is read only after the fetched values are activated, so it sees the new values;
        // on failure the callback still runs, with null content.
        remoteConfig.fetchAndActivate()
                .addOnSuccessListener(activated -> deliver(callback, remoteConfig.getString(key)))
                .addOnFailureListener(e -> deliver(callback, null));
    }

    private void deliver(Function<ConfigResult, Boolean> callback, String content) {
        ConfigResult result = new ConfigResult();
        // TextUtils.isEmpty treats null and "" alike, so a failed fetch and an empty value both
        // give success false.
        result.success = !TextUtils.isEmpty(content);
        result.content = content;
        // The callback's Boolean result is ignored; an exception it throws is printed here and
        // goes no further.
        try {
            callback.apply(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ConfigResult {
        public boolean success;
        public String content;
    }
}
