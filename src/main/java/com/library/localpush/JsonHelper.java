/*
 * Provides null-tolerant readers for org.json objects and arrays, plus a file-to-JSON loader and a
 * debug logger. The readers share one pattern: a null object, an absent key and, for most of them,
 * an empty key return a fixed fallback (0, the empty string, an empty list, null or a given
 * default). Most also catch conversion errors and return that same fallback, so a wrong type looks
 * the same as a missing value. requireKey throws rather than falling back.
 */
package com.library.localpush;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    final static String LOG_TAG = "JSON_LOG";
    final static boolean DEBUG = true;

    /**
     * Checks only that the object is non-null and the key non-empty, not that the key exists in
     * the object.
     */
    public static void requireKey(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null || key.equals("")) {
            throw new JSONException("Empty JSON or key");
        }
    }

    /**
     * Any present string other than true, yes, on or 1 (any case) gives false, not def. def comes
     * back only when the object is null, the key is absent or getString throws.
     */
    public static boolean optBooleanOr(JSONObject json, String key, boolean def) {
        boolean result = def;
        if (json == null || !json.has(key)) {
            return result;
        }
        try {
            String booleanString = json.getString(key);
            return booleanString.equalsIgnoreCase("true")
                    || booleanString.equalsIgnoreCase("yes")
                    || booleanString.equalsIgnoreCase("on")
                    || booleanString.equalsIgnoreCase("1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The fallback is the given float widened to double. A value getDouble cannot convert leaves
     * that fallback in place.
     */
    public static double optDoubleOr(JSONObject json, String key, float defaultValue) {
        double result = defaultValue;
        try {
            if (json == null || key.equals("")) {
                return result;
            }
            if (!json.has(key)) {
                return result;
            }
            result = json.getDouble(key);
        } catch (Exception e) {
            // Do nothing.
        }
        return result;
    }

    /**
     * The key must be present and convertible by getInt; otherwise defaultValue is returned
     * unchanged.
     */
    public static int optIntOr(JSONObject json, String key, int defaultValue) {
        int result = defaultValue;
        try {
            if (json == null || key.equals("")) {
                return result;
            }
            if (!json.has(key)) {
                return result;
            }
            result = json.getInt(key);
        } catch (Exception e) {
            // Do nothing.
        }
        return result;
    }

    /**
     * If any element fails getInt, the elements read so far are dropped and an empty list is
     * returned.
     */
    public static ArrayList<Integer> optIntegerList(JSONObject json, String key) {
        try {
            if (json == null || key.equals("")) {
                return new ArrayList<Integer>();
            }
            if (!json.has(key)) {
                return new ArrayList<Integer>();
            }
            // org.json stores arrays as JSONArray, not ArrayList, so the elements are copied into
            // a new list. The same holds in optObjectList and optStringList.
            JSONArray array = json.getJSONArray(key);
            ArrayList<Integer> result = new ArrayList<Integer>();
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getInt(i));
            }
            return result;
        } catch (Exception e) {
            // Do nothing.
        }
        return new ArrayList<Integer>();
    }

    /**
     * Falls back to a new empty JSONArray when the key is missing or does not hold an array, so
     * callers can iterate without a null check.
     */
    public static JSONArray optJSONArray(JSONObject json, String key) {
        try {
            if (json != null && !key.equals("")) {
                return json.has(key) ? json.getJSONArray(key) : new JSONArray();
            } else {
                return new JSONArray();
            }
        } catch (Exception e) {

        }
        return new JSONArray();
    }

    /**
     * Returns true only for true, yes, on or 1 in any case. Every other string, a missing key or a
     * null object gives false.
     */
    public static boolean optBooleanOrFalse(JSONObject json, String key) {
        boolean result = false;
        if (json == null || !json.has(key)) {
            return result;
        }
        try {
            String booleanString = json.getString(key);
            result = booleanString.equalsIgnoreCase("true")
                    || booleanString.equalsIgnoreCase("yes")
                    || booleanString.equalsIgnoreCase("on")
                    || booleanString.equalsIgnoreCase("1");

            if (booleanString.equalsIgnoreCase("false")
                    || booleanString.equalsIgnoreCase("no")
                    || booleanString.equalsIgnoreCase("off")
                    || booleanString.equalsIgnoreCase("0")) {
                return false;
            }

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null object, empty or missing key, or non-numeric value all give 0.0, so a stored 0.0
     * cannot be told apart from absence.
     */
    public static double optDouble(JSONObject json, String key) {
        double result = 0.0;
        try {
            if (json != null && !key.equals("")) {
                result = json.has(key) ? json.getDouble(key) : 0.0;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Reads through getDouble and then narrows to float, so precision beyond float is lost.
     */
    public static float optFloat(JSONObject json, String key) {
        float result = 0.0f;
        try {
            if (json != null && !key.equals("")) {
                result = json.has(key) ? (float) json.getDouble(key) : 0.0f;
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static int optInt(JSONObject json, String key) {
        int result = 0;
        try {
            if (json != null && !key.equals("")) {
                result = json.has(key) ? json.getInt(key) : 0;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns a boxed Long whose fallback is 0L; every path yields a non-null value.
     */
    public static Long optLong(JSONObject json, String key) {
        try {
            if (json != null && !key.equals("")) {
                return json.has(key) ? json.getLong(key) : 0L;
            }
        } catch (Exception e) {

        }
        return 0L;
    }

    /**
     * Unlike the other opt readers, this one falls back to null, so callers must check for it.
     */
    public static JSONObject optJSONObject(JSONObject json, String key) {
        JSONObject result = null;
        try {
            if (json != null && !key.equals("")) {
                result = json.has(key) ? json.getJSONObject(key) : null;
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static String optString(JSONObject json, String key) {
        String result = "";
        try {
            if (json != null && !key.equals("")) {
                result = json.has(key) ? json.getString(key) : "";
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * There is no prior bounds or null check: a null array, an out-of-range index or a non-object
     * element is caught, prints its stack trace and gives null.
     */
    public static JSONObject getObjectAt(JSONArray jsonArray, int index) {
        JSONObject result = null;

        try {
            result = jsonArray.getJSONObject(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Elements are kept as JSONArray.get returns them, so nested objects, arrays, numbers and
     * strings keep their org.json types.
     */
    public static ArrayList<Object> optObjectList(JSONObject json, String key) {
        try {
            if (json != null && !key.equals("")) {
                if (!json.has(key)) {
                    return new ArrayList<Object>();
                }
                JSONArray array = json.getJSONArray(key);
                ArrayList<Object> result = new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.get(i));
                }
                return result;
            }
        } catch (Exception e) {

        }
        return new ArrayList<Object>();
    }

    /**
     * A conversion failure or an empty key also yields or.
     */
    public static String optStringOr(JSONObject json, String key, String or) {
        String result = or;
        try {
            if (json != null && !key.equals("")) {
                result = json.has(key) ? json.getString(key) : or;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Each element goes through getString, and a failure at any index discards the whole list.
     */
    public static ArrayList<String> optStringList(JSONObject json, String key) {
        try {
            if (json != null && !key.equals("")) {
                if (!json.has(key)) {
                    return new ArrayList<String>();
                }
                JSONArray array = json.getJSONArray(key);
                ArrayList<String> result = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.getString(i));
                }
                return result;
            }
        } catch (Exception e) {

        }
        return new ArrayList<String>();
    }

    /**
     * DEBUG is a constant set to true, so every call reaches Log.println with the caller's simple
     * class name and line prefixed, e.g. "(Foo:42) : msg".
     */
    public static void logMessage(String tag, int logLevel, String msg) {
        if (!DEBUG) {
            return;
        }
        if (tag == null) {
            tag = LOG_TAG;
        }
        if (msg == null) {
            msg = "";
        }
        // On Android, index 3 is the method that called logMessage, after the VM's stack-trace
        // frame, Thread.getStackTrace and logMessage itself. Calling through another wrapper would
        // shift it.
        String callerClassName = Thread.currentThread().getStackTrace()[3].getClassName();
        Log.println(logLevel, tag, "(" + callerClassName.substring(callerClassName.lastIndexOf(".") + 1) +
                ":" + Thread.currentThread().getStackTrace()[3].getLineNumber() + ") : " + msg);
    }

    /**
     * Returns null when the file is absent, cannot be read or does not hold a JSON object.
     */
    public static JSONObject readJsonFile(String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            StringBuffer sb = new StringBuffer();
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                // Each chunk is decoded with the platform default charset before it is appended.
                String str = new String(buffer, 0, len);
                sb.append(str);
            }
            String strJson = sb.toString();
            JSONObject jsonObject = new JSONObject(strJson);
            return jsonObject;
        } catch (Exception ex) {
            // Unreadable or malformed file: fall through to null.
        }
        return null;
    }
}
