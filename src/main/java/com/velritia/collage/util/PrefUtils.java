/*
 * Thin static wrappers around Android SharedPreferences that read or write single boolean, int and
 * String keys, or batches of strings, in a named preferences file opened in private mode 0.
 * Variants taking a Context use the caller's context, while the "App" variants use
 * App.getInstance(), so those require the application instance to exist. The "Default" variants
 * target one fixed file, and the filter variants target the filter_config file. Every write or
 * remove ends with commit, which blocks the calling thread until the change is written. Reads
 * return false, 0, null or the supplied default when a key is missing.
 */
package com.velritia.collage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.velritia.collage.App;

import java.util.HashMap;
import java.util.Map;

public class PrefUtils {
    /**
     * Package-visible file name used by putFilterBoolean and getFilterBoolean.
     */
    static String filterPrefsName = "filter_config";
    /**
     * Fixed file name behind every method with "Default" in its name.
     */
    private static String defaultPrefsName = "photocollagemaker_shareprefsname";

    public static void putBooleanDefault(Context context, String key, boolean value) {
        Editor edit = context.getSharedPreferences(defaultPrefsName, 0).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Same as putBooleanToFile, but resolves the preferences through the application context
     * instead of one passed in.
     */
    public static void putBooleanInFileApp(String prefsName, String key, boolean value) {
        Editor edit = App.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void putBooleanDefaultApp(String key, boolean value) {
        Editor edit = App.getInstance().getApplicationContext().getSharedPreferences(defaultPrefsName, 0).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Routes through putBooleanToFile, so filter flags live apart from the default file and the
     * same key can hold different values in each.
     */
    public static void putFilterBoolean(Context context, String key, boolean value) {
        putBooleanToFile(context, filterPrefsName, key, value);
    }

    public static void putIntDefault(Context context, String key, int value) {
        Editor edit = context.getSharedPreferences(defaultPrefsName, 0).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Any prefsName not yet used creates a new preferences file on the first commit.
     */
    public static void putIntInFile(Context context, String prefsName, String key, int value) {
        Editor edit = context.getSharedPreferences(prefsName, 0).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putIntDefaultApp(String key, int value) {
        Editor edit = App.getInstance().getApplicationContext().getSharedPreferences(defaultPrefsName, 0).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putIntInFileApp(String prefsName, String key, int value) {
        Editor edit = App.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Returns null for a missing key, so callers must handle null.
     */
    public static String getStringFromFile(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, 0).getString(key, null);
    }

    public static String getDefaultString(String key) {
        return App.getInstance().getApplicationContext().getSharedPreferences(defaultPrefsName, 0).getString(key, null);
    }

    /**
     * Unlike getDefaultString, the caller chooses the fallback, for example an empty string to
     * avoid null checks.
     */
    public static String getDefaultStringOr(String key, String defValue) {
        return App.getInstance().getApplicationContext().getSharedPreferences(defaultPrefsName, 0).getString(key, defValue);
    }

    public static String getStringInFileOr(String prefsName, String key, String defValue) {
        return App.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0).getString(key, defValue);
    }

    /**
     * Returns every stored entry with its stored type, such as Boolean, Integer or String, so
     * callers must cast each value.
     */
    public static Map<String, ?> getAllPrefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, 0).getAll();
    }

    public static Map<String, ?> getAllPrefsApp(String prefsName) {
        return App.getInstance().getSharedPreferences(prefsName, 0).getAll();
    }

    /**
     * A missing key and a stored false both return false; use getBooleanFromFileOr to tell them
     * apart.
     */
    public static boolean getBooleanFromFile(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, 0).getBoolean(key, false);
    }

    public static boolean getBooleanFromFileOr(Context context, String prefsName, String key, boolean defValue) {
        return context.getSharedPreferences(prefsName, 0).getBoolean(key, defValue);
    }

    public static boolean getDefaultBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(defaultPrefsName, 0).getBoolean(key, defValue);
    }

    public static boolean getBooleanInFileApp(String prefsName, String key) {
        return App.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0).getBoolean(key, false);
    }

    public static boolean getBooleanInFileAppOr(String prefsName, String key, boolean defValue) {
        return App.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0).getBoolean(key, defValue);
    }

    public static boolean getDefaultBooleanApp(String key, boolean defValue) {
        return App.getInstance().getApplicationContext().getSharedPreferences(defaultPrefsName, 0).getBoolean(key, defValue);
    }

    public static boolean getFilterBoolean(Context context, String key, boolean defValue) {
        return getBooleanFromFileOr(context, filterPrefsName, key, defValue);
    }

    /**
     * Reading a key that was stored with a different type, such as a String, throws
     * ClassCastException instead of returning defValue.
     */
    public static int getDefaultInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(defaultPrefsName, 0).getInt(key, defValue);
    }

    /**
     * Returns 0 when the key is missing, which cannot be told apart from a stored 0.
     */
    public static int getIntFromFile(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, 0).getInt(key, 0);
    }

    public static int getDefaultIntApp(String key, int defValue) {
        return App.getInstance().getApplicationContext().getSharedPreferences(defaultPrefsName, 0).getInt(key, defValue);
    }

    public static int getIntInFileApp(String prefsName, String key) {
        return App.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0).getInt(key, 0);
    }

    /**
     * Removing a key that is not present still commits and leaves the file unchanged.
     */
    public static void removeFromFile(Context context, String prefsName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, 0);
        Editor edit = sharedPreferences.edit();
        edit.remove(key);
        edit.commit();
    }

    public static void removeInFileApp(String prefsName, String key) {
        SharedPreferences sharedPreferences = App.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0);
        Editor edit = sharedPreferences.edit();
        edit.remove(key);
        edit.commit();
    }

    public static void putStringToFile(Context context, String prefsName, String key, String value) {
        Editor edit = context.getSharedPreferences(prefsName, 0).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * All entries go through one editor and a single commit, so they are written together, not one
     * commit per key. An empty map commits nothing new.
     */
    public static void putAllStringsToFile(Context context, String prefsName, HashMap<String, String> values) {
        Editor edit = context.getSharedPreferences(prefsName, 0).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
        edit.commit();
    }

    public static void putStringDefault(String key, String value) {
        Editor edit = App.getInstance().getApplicationContext().getSharedPreferences(defaultPrefsName, 0).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void putStringInFileApp(String prefsName, String key, String value) {
        Editor edit = App.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void putAllStringsInFileApp(String prefsName, HashMap<String, String> values) {
        Editor edit = App.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
        edit.commit();
    }

    /**
     * Same batching as putAllStringsToFile, applied to the default file through the application
     * context.
     */
    public static void putAllStringsDefault(HashMap<String, String> values) {
        Editor edit = App.getInstance().getApplicationContext().getSharedPreferences(defaultPrefsName, 0).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
        edit.commit();
    }

    /**
     * Shared by putFilterBoolean. It commits at once, so a following getBooleanFromFile on the
     * same file sees the value.
     */
    public static void putBooleanToFile(Context context, String prefsName, String key, boolean value) {
        Editor edit = context.getSharedPreferences(prefsName, 0).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }
}
