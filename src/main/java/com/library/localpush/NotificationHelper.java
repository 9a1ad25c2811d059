package com.library.localpush;

import android.app.Notification;
import android.content.Context;

/**
 * Last touches on the local push before it is posted, and the note that it was posted.
 */
public class NotificationHelper {

    public static void prepareNotification(Notification notification) {
        // Marks the push as a reminder for the system's notification handling.
        notification.category = Notification.CATEGORY_REMINDER;
    }

    public static void onNotificationPosted(Context context) {
        // Epoch milliseconds under "postedAt", in the file LocalPushHelper also uses.
        context.getSharedPreferences(LocalPushHelper.PREFS, Context.MODE_PRIVATE).edit()
                .putLong("postedAt", System.currentTimeMillis()).apply();
    }
}
