package com.velritia.collage.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Holds one Toast across calls; it keeps the context of the first call, so passing an activity
 * context can keep that activity referenced.
 */
public class ToastUtils {
    private static Toast currentToast;

    // Reuses a single toast so consecutive messages replace each other.
    public static void showToast(Context context, String message, int duration) {
        // On later calls only the text changes; the duration and context from the first call stay
        // in effect.
        Toast toast = currentToast;
        if (toast == null) {
            currentToast = Toast.makeText(context, message, duration);
        } else {
            toast.setText(message);
        }
        currentToast.show();
    }

    // Intentionally does nothing.
    public static void ignoreToast(Context context, String message, boolean longDuration) {
    }
}
