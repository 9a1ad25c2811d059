/*
 * Turns a JSON asset into a PushConfig whose minutesLeft counts down to the next daily due time.
 * It also records in shared preferences which day's notification was shown, so that the count
 * skips that day. dueTime is the shared core: loadPushConfig reads it, and onNotificationShown
 * stores its day.
 */
package com.library.localpush;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Scanner;

/**
 * Reads the push config asset ({"time": "HH:mm", "title", "message", optional "iconPath", "soundPath"})
 * and counts the minutes to the next daily time whose notification has not been shown yet.
 */
public class LocalPushHelper {
    static final String PREFS = "localpush";
    /**
     * Holds the day() number of the last shown due time. When it is absent it reads as 0, which
     * matches no real day.
     */
    private static final String SHOWN_DAY = "shownDay";

    /** Returns null when the asset is missing or unreadable. */
    public static PushConfig loadPushConfig(Context context, String path) {
        try {
            JSONObject json = readAsset(context, path);
            PushConfig config = new PushConfig();
            config.title = json.optString("title", null);
            config.message = json.optString("message", null);
            config.iconPath = json.optString("iconPath", null);
            config.soundPath = json.optString("soundPath", null);
            // Integer division drops part minutes, so 90 minutes 40 seconds ahead gives 90. A
            // missing "time" key or a bad asset makes the whole result null.
            config.minutesLeft = (dueTime(context, json).getTimeInMillis() - System.currentTimeMillis()) / 60000;
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Marks the coming daily time as shown, so the count moves on to the next day's. */
    public static void onNotificationShown(Context context) {
        try {
            // Uses BGService's config path rather than a caller's path, and stores the day of the
            // due time computed before this mark.
            int day = day(dueTime(context, readAsset(context, BGService.getConfigPath())));
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(SHOWN_DAY, day).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String currentTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static JSONObject readAsset(Context context, String path) throws Exception {
        try (InputStream in = context.getAssets().open(path)) {
            // The \A delimiter makes the whole stream one token. An empty asset makes next()
            // throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static Calendar dueTime(Context context, JSONObject json) throws Exception {
        String[] time = json.getString("time").split(":");
        int shownDay = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(SHOWN_DAY, 0);
        Calendar now = Calendar.getInstance();
        Calendar due = (Calendar) now.clone();
        due.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        due.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed. With time 09:00 at 08:00 the result is today
        // 09:00; once today is marked shown, the same call moves on to tomorrow. Adding days rolls
        // over months and years.
        while (!due.after(now) || day(due) == shownDay) {
            due.add(Calendar.DAY_OF_MONTH, 1);
        }
        return due;
    }

    private static int day(Calendar c) {
        // MONTH is zero-based, hence the +1, so the 7th of March gives year*10000 + 307.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
