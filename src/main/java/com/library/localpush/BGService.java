/*
 * Polls the local-push config on its own thread in an endless loop and posts the notification once
 * minutesLeft reaches zero or below. startBackground picks how to start the work: from API 26 on
 * it asks JobSchedulerHelper to reschedule the job, and below that it starts this service. The
 * loop runs while running is true, and onDestroy asks for a restart before it clears that flag.
 */
package com.library.localpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.File;

public class BGService extends Service {
    /**
     * Loop condition for the polling thread; the loop re-checks it only after checkAndNotify
     * returns, which can be as much as ten minutes later.
     */
    boolean running = false;


    public static void startBackground(Context context) {
        try {
            Intent intent = new Intent(context, BGService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 background apps can't freely start services, so the work goes
                // through the job scheduler instead.
                JobSchedulerHelper.rescheduleJob(context);
            } else {
                context.startService(intent);
            }
        } catch (Throwable throwable) {
            // Any failure to start is printed and swallowed, so callers such as onDestroy and the
            // broadcast receiver never see it.
            throwable.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound and is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each branch of checkAndNotify that returns normally sleeps at least one minute,
                // which paces the loop; a Throwable is printed and the loop calls again at once.
                while (running) {


                    try {
                        checkAndNotify();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        th.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service and redeliver the last intent if its process is
        // killed.
        return START_REDELIVER_INTENT;
    }

    private void checkAndNotify() {
        String filePath = getConfigPath();

        PushConfig pushConfig = LocalPushHelper.loadPushConfig(getApplicationContext(), filePath);
        if (pushConfig != null) {
            long minutes = pushConfig.minutesLeft;
            // Example: minutesLeft 25 sleeps 10 minutes, minutesLeft 4 sleeps 1 minute so the post
            // lands within about a minute of zero, and 0 or less posts now.
            if (minutes > 10) {
                sleepMinutes(10);
            } else if (minutes >= 1) {
                sleepMinutes(1);
            } else {
                NotificationMaker notificationMaker = new NotificationMaker(getApplicationContext());
                notificationMaker.showNotification(pushConfig.iconPath, pushConfig.title, pushConfig.message, pushConfig.soundPath);
                // Same bookkeeping step that BGJobService runs after posting.
                LocalPushHelper.onNotificationShown(getApplicationContext());
                sleepMinutes(10);
            }

        } else {
            sleepMinutes(10);
        }

    }

    private void sleepMinutes(int minutes) {
        try {
            // int arithmetic: 10 minutes gives 600000 ms, and 1 gives 60000.
            Thread.sleep(minutes * 60 * 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Relative path shared with BGJobService, so both load the same config through
     * LocalPushHelper.
     */
    public static String getConfigPath() {
        String filePath = "localpush/localPush.json";
        return filePath;
    }

    @Override
    public void onDestroy() {
        // Asks for a new start before tearing down, so the work resumes after the system destroys
        // the service; running is cleared last, which ends this instance's loop after its current
        // sleep.
        startBackground(this);
        super.onDestroy();
        running = false;

    }


    private String getOnlineStrategyPath() {
        File externalFileDir = getExternalFilesDir(null);
        if (externalFileDir != null && externalFileDir.exists()) {
            String filePath = externalFileDir.getAbsolutePath() + "/online_strategy.json";
            return filePath;
        }
        return null;
    }
}
