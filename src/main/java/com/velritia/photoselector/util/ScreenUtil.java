/*
 * Converts between pixels, dp and sp using the context's display metrics, reports screen size,
 * checks for a Chinese default language and loads images from assets.
 */
package com.velritia.photoselector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeightDp(Context context) {
        return pxToDp(context, getScreenHeight(context));
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel; at density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // scaledDensity includes the user's font scale, so text sizes grow with that setting,
        // unlike dpToPx.
        return Math.round(sp * metrics.scaledDensity);
    }

    public static boolean isChinese() {
        // Only the language code is compared, so any region or script of Chinese counts.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Null when the asset is missing or not an image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        // try-with-resources closes the stream on every path; a failure to open returns null, and
        // decodeStream itself gives null for data it cannot decode.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
