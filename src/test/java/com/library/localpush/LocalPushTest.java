/*
 * Covers the daily local push that the app schedules when it starts. The setup waits for the
 * periodic job and then clears any notification or preference state the start left behind. Each
 * job test shifts the default time zone so the configured time falls a chosen number of minutes
 * ahead. It then runs the job service and checks what was posted, and the zone is restored
 * afterwards.
 */
package com.library.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.velritia.collage.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The daily local push as the app starts it: scheduled at start, posted by the job when due, opening the home. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void awaitStart() throws Exception {
        // Scheduling happens as part of the app's start, so the test polls for up to 5 seconds
        // (500 × 10 ms) until the job exists.
        for (int i = 0; i < 500 && scheduler.getPendingJob(JobSchedulerHelper.JOB_ID) == null; i++) Thread.sleep(10);
        notifications.cancelAll();
        // the start itself shows the push when the configured time is a minute away: forget that
        app.getSharedPreferences(LocalPushHelper.PREFS, 0).edit().clear().commit();
    }

    @After
    public void restoreZone() {
        // runJobWithMinutesLeft replaces the default zone, and later tests need the real one back.
        TimeZone.setDefault(zone);
    }

    @Test
    public void startSchedulesThePeriodicJob() {
        JobInfo job = scheduler.getPendingJob(JobSchedulerHelper.JOB_ID);
        assertEquals(BGJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
    }

    @Test
    public void jobPostsTheConfiguredNotificationWhenDue() throws Exception {
        PushConfig config = runJobWithMinutesLeft(10);
        Notification n = shadowOf(notifications).getNotification(12306);
        assertEquals(config.title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(config.message, n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notifications.getNotificationChannel(n.getChannelId()));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("LocalPush", false));
        // An immutable content intent is checked alongside the target activity and the LocalPush
        // extra.
        assertTrue(n.contentIntent.isImmutable());
    }

    @Test
    public void jobPostsNothingWhenFar() throws Exception {
        runJobWithMinutesLeft(60);
        // At 60 minutes away the job must post nothing.
        assertEquals(0, shadowOf(notifications).size());
    }

    /** Moves the local clock (through the time zone) so the configured time is that many minutes away, then runs the job. */
    private PushConfig runJobWithMinutesLeft(long minutes) throws Exception {
        PushConfig config = LocalPushHelper.loadPushConfig(app, BGService.getConfigPath());
        long day = 24 * 3600_000L;
        // The zone is shifted by (minutesLeft - minutes) so that the configured time lands that
        // many minutes ahead. With offset 0, minutesLeft 30 and minutes 10, the offset is +20
        // minutes. floorMod keeps the result within one day, whatever the sign.
        long offset = Math.floorMod(zone.getOffset(System.currentTimeMillis()) + (config.minutesLeft - minutes) * 60_000, day);
        // Offsets of 12 hours or more are folded to negative ones, so 23 h becomes -1 h and the
        // zone offset stays within half a day either way.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "Test"));
        BGJobService service = Robolectric.setupService(BGJobService.class);
        service.onStartJob(null);
        // The job finishes on its own time, so the test waits up to 5 seconds for it to report
        // that it is done.
        for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) Thread.sleep(10);
        return config;
    }
}
