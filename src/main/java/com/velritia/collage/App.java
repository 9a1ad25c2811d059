package com.velritia.collage;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.library.localpush.BGService;
import com.library.localpush.LocalPushConfig;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collagemaker.R;
import vip.VipChecker;

/**
 * The application: gives the code its context and the device and user facts that the sizes depend on.
 */
public class App extends Application {
    /**
     * Set only in onCreate; every static accessor below dereferences it.
     */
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
        // The size constants rise with the screen size, so XLARGE also counts as large.
        int size = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Low-memory devices get the light sizes. */
    public static boolean isLiteMode() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not lite.
        return am != null && am.isLowRamDevice();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below, so any use of App's static accessors from them
        // finds it set.
        instance = this;
        // The daily local push opens the home; its two numbers are the large and small icon drawables.
        LocalPushConfig.configure(this, MainActivity.class, getString(R.string.app_name), R.drawable.ic_local_push, R.drawable.ic_local_push);
        BGService.startBackground(this);
        VipChecker.init(this);
        BackgroundGridsManager.getInstance().loadConfig();
        AdConfig.getInstance().fetchConfig();
    }
}
