package com.velritia.collage.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    // e.g. "2024-01-05"
    public static String formatTime(long millis) {
        // A new formatter is made per call, so concurrent calls share no state. The date is in the
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(millis);
    }

    // Calendar days from the day of time2 to the day of time1; 0 on the same local day.
    public static int compareDays(long time1, long time2) {
        // Rounding absorbs 23- or 25-hour daylight-saving days: 23h / 24h = 0.96 rounds to 1. The
        // result is negative when time1 is on an earlier day.
        return (int) Math.round((startOfDay(time1) - startOfDay(time2)) / 86400000.0);
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
