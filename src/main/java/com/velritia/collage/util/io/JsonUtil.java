package com.velritia.collage.util.io;

import org.json.JSONObject;

// Lenient reads: a missing or mistyped key gives null, 0 or "".
public class JsonUtil {

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    public static int getInt(JSONObject json, String key) {
        // A numeric string such as "12" is read as 12.
        return json.optInt(key);
    }

    public static String getString(JSONObject json, String key) {
        return json.optString(key);
    }
}
