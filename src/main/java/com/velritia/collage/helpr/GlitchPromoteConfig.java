package com.velritia.collage.helpr;

import android.text.TextUtils;

import com.velritia.collage.util.ConfigManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.functions.Function;

/**
 * Holds the promoted-app details and the rate-prompt switch, filled from remote config values.
 */
public class GlitchPromoteConfig {
    private static final String PROMOTE_CONFIG_KEY = "app_ad_promote_glitch";
    private static GlitchPromoteConfig instance;
    public String appName;
    public String appUrl;
    public ArrayList<String> appIcons;
    public boolean shouldShowRate = true;

    public static GlitchPromoteConfig getInstance() {
        if (instance == null) {
            synchronized (GlitchPromoteConfig.class) {
                if (instance == null) {
                    instance = new GlitchPromoteConfig();
                }
            }
        }
        return instance;
    }

    /**
     * getString and getJSONArray throw when a key is missing, so the listener fires only after all
     * three fields parse; on failure the fields read so far stay set.
     */
    private void parseConfig(String config, OnLoadListener listener) {
        try {
            JSONObject json = new JSONObject(config);
            appUrl = json.getString("appUrl");
            appName = json.getString("appName");
            JSONArray iconArray = json.getJSONArray("appIcons");
            if (iconArray != null) {
                appIcons = new ArrayList<>();
                for (int i = 0; i < iconArray.length(); i++) {
                    String icon = iconArray.getString(i);
                    if (!TextUtils.isEmpty(icon)) {
                        appIcons.add(icon);
                    }
                }
            }
            if (listener != null) {
                listener.onLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An index past the end falls back to the first icon rather than failing; with no icons the
     * result is an empty string.
     */
    public String getAppIcon(int index) {
        if (appIcons == null || appIcons.size() == 0) {
            return "";
        }
        if (index < appIcons.size()) {
            return appIcons.get(index);
        } else {
            return appIcons.get(0);
        }
    }

    public int getAppIconCount() {
        if (appIcons == null) {
            return 0;
        }
        return appIcons.size();
    }

    public String getAppUrl() {
        if (TextUtils.isEmpty(appUrl)) {
            return "market://details?id=com.example.editor&referrer=utm_source%3DfromGlitch";
        }
        return appUrl;
    }

    /**
     * Both observers may fire at any later time; shouldShowRate stays true unless the rate config
     * value is exactly "0", ignoring case.
     */
    public void loadConfig(OnLoadListener listener) {
        ConfigManager.getInstance().observe(PROMOTE_CONFIG_KEY, new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult result) throws Exception {
                if (result.success) {
                    parseConfig(result.value, listener);
                }
                // The return value is not used here, so null is returned.
                return null;
            }
        });

        ConfigManager.getInstance().observe("rate_alert_config_editor", new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult result) throws Exception {
                if (result.success) {
                    if ("0".equalsIgnoreCase(result.value)) {
                        shouldShowRate = false;
                    }
                }
                return null;
            }
        });
    }

    public interface OnLoadListener {
        void onLoaded();
    }
}
