// Stand-in for Firebase Remote Config: the value of a key is the text of the file named as the key in
// the folder named by the system property firebase.local.dir (or the environment variable
// FIREBASE_LOCAL_DIR); the fetch fails when that folder is not set or not there.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    private static File folder() {
        String dir = System.getProperty("firebase.local.dir", System.getenv("FIREBASE_LOCAL_DIR"));
        return dir == null ? null : new File(dir);
    }

    public Task<Boolean> fetchAndActivate() {
        File dir = folder();
        if (dir == null || !dir.isDirectory()) {
            return new Task<>(null, new IOException("Remote config fetch failed: no folder " + dir));
        }
        // Always true when the folder exists; the real call gives false when no newer values were
        // activated.
        return new Task<>(true, null);
    }

    public String getString(String key) {
        File dir = folder();
        File file = dir == null ? null : new File(dir, key);
        if (file == null || !file.isFile()) {
            return "";
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
