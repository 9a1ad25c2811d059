/*
 * Display-metric conversions from the system resources, the default locale name, opening a link in
 * another app and a version check against this build.
 */
package com.velritia.collage.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.velritia.collagemaker.AppBuildConfig;

import java.util.Locale;

public class DensityUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 2.75
        // is 27.5, plus 0.5 gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    // e.g. "zh_CN"
    public static String getLocaleName() {
        return Locale.getDefault().toString();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // An item that needs a newer app version than this build is not supported.
    public static boolean isVersionSupported(int versionCode) {
        return versionCode <= AppBuildConfig.VERSION_CODE;
    }
}
