package com.velritia.collage;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import vip.VipChecker;

/**
 * The application: gives the code its context and the device and user facts that the sizes depend on.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static boolean isVipUser() {
        return VipChecker.isVip(instance);
    }

    public static boolean isLargeScreen() {
        int size = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Low-memory devices get the light sizes. */
    public static boolean isLiteMode() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        VipChecker.init(this);
    }
}
