/*
 * Job-scheduler version of the BGService loop. Each run loads the local-push config on a worker
 * thread and posts the notification when it is close enough to due. It then ends the job without
 * asking for a retry.
 */
package com.library.localpush;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import analytics.Analytics;

@RequiresApi(api = 21)
public class BGJobService extends JobService {

    private static final String TAG = "BGJobService";


    @Override
    public boolean onStartJob(final JobParameters params) {
        // onStartJob is called on the main thread, so loading the file and posting move to a
        // worker thread; returning true tells the scheduler the work goes on until jobFinished is
        // called.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = showNotificationIfNeeded();
                String log = "generateNotificationIfNeeded: " + result;

                // false asks the scheduler not to retry this job, whatever the result above was.
                jobFinished(params, false);
            }
        });
        thread.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // If the system stops the job early, returning false means it is not rescheduled.
        return false;
    }


    private boolean showNotificationIfNeeded() {
        // returns false once a notification has been shown
        try {
            PushConfig pushConfig = LocalPushHelper.loadPushConfig(getApplicationContext(), BGService.getConfigPath());
            if (pushConfig != null) {
                long minutes = pushConfig.minutesLeft;
                // Threshold in minutes: 5 below API 24, 17 from API 24 on. Example: minutesLeft 10
                // posts on API 24 or later but not on API 23.
                long compareminutes = 5;
                if (Build.VERSION.SDK_INT >= 24) {
                    compareminutes = 17;
                }
                String log = "generateNotificationIfNeeded minutes = " + minutes;
                if (minutes < compareminutes) {
                    Analytics.logEvent("ShowLocalPush");

                    NotificationMaker notificationMaker = new NotificationMaker(getApplicationContext());
                    notificationMaker.showNotification(pushConfig.iconPath, pushConfig.title, pushConfig.message, pushConfig.soundPath);
                    LocalPushHelper.onNotificationShown(getApplicationContext());

                    return false;
                }
            }

        } catch (Exception ex) {
            // Any failure, including one while posting, is printed and sent to Crashlytics, and
            // the method then returns true, the same as the not-due case.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return true;
    }


}
