/*
 * Cancels and re-registers a periodic JobScheduler job that runs BGJobService, after loading the
 * push config on a new thread. When the config has one minute or less left, the notification is
 * shown and logged before the job is scheduled again. The config comes from
 * BGService.getConfigPath() through LocalPushHelper, and the same JOB_ID is used to cancel and to
 * schedule.
 */
package com.library.localpush;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import analytics.Analytics;

import java.util.concurrent.TimeUnit;

public class JobSchedulerHelper {

private static final String TAG = "JobSchedulerTool";

public static final int JOB_ID = 13146;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public static void rescheduleJob(final Context context) {
	JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
	if (jobScheduler == null) {
		return;
	}
	// The cancel happens before the thread starts, so if the config is missing or loading throws,
	// no job stays scheduled.
	jobScheduler.cancel(JOB_ID);
	
	// 先检查本地推送
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				PushConfig config = LocalPushHelper.loadPushConfig(context, BGService.getConfigPath());
				if (config == null) {
					return;
				}
				// Example: 30 minutes left gives a 10-minute interval and 5 gives 1. At 1 or less
				// the notification is shown and the default of 10 is kept.
				long intervalMins = 10;
				if (config.minutesLeft > 10) {
					// 10分钟响一次
					intervalMins = 10;
				} else {
					if (config.minutesLeft > 1) {
						// 1分钟响一次
						intervalMins = 1;
					} else {
						// 展示出来
						new NotificationMaker(context).showNotification(config.iconPath, config.title, config.message, config.soundPath);
						LocalPushHelper.onNotificationShown(context);
						Analytics.logEvent("ShowLocalPush");
					}
				}
				
				// 调用JobScheduler
				JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, BGJobService.class));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// From Android N the chosen interval is not used: a fixed 16-minute period
					// with a 5-minute flex applies, above the platform's 15-minute minimum for
					// periodic jobs.
					builder.setPeriodic(TimeUnit.MINUTES.toMillis(16), TimeUnit.MINUTES.toMillis(5));
				} else {
					// Before N the interval is converted to milliseconds, e.g. 10 minutes gives
					// 600000 ms.
					builder.setPeriodic(intervalMins * 60 * 1000);
				}
				int result = jobScheduler.schedule(builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}).start();
}
}
