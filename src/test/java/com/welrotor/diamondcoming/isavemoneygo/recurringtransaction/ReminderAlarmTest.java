/*
 * Exercises the scheduler alarm by sending a boot broadcast and reading AlarmManager through its
 * Robolectric shadow. The fired alarm leads to a started service, which the test then runs by
 * hand. bootAndReadAlarm is the shared first step of both tests. peekNextScheduledAlarm returns
 * the earliest pending alarm without removing it. Robolectric records a started service's intent
 * without running the service, so the second test builds ReminderService and calls onHandleIntent
 * itself.
 */
package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/**
 * The scheduler alarm (identifier 126): set again after a boot broadcast; when it fires,
 * OnAlarmReceiver starts ReminderService, which books the next pass six hours ahead and posts the
 * daily reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduledAlarm bootAndReadAlarm() {
        // Robolectric delivers the broadcast to receivers registered for BOOT_COMPLETED, and idle
        // lets them run before the alarm is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    @Test
    public void bootBroadcastSetsTheSchedulerAlarmAgain() {
        // before is taken ahead of the broadcast, so the window from before to now brackets the
        // receiver's run; the test expects the alarm to be set for the current time, not later.
        long before = System.currentTimeMillis();
        ScheduledAlarm alarm = bootAndReadAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= System.currentTimeMillis());
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(OnAlarmReceiver.class.getName(), fires.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(126L, fires.getLongExtra("schedule_identifier", 0));
        // Handling the boot also stores the time of the scheduler's last run, no earlier than
        // before.
        assertTrue(new MyPreferences(app).getLastSchedulerRun() >= before);
    }

    @Test
    public void firedAlarmBooksTheNextPassAndPostsTheDailyReminder() {
        ScheduledAlarm alarm = bootAndReadAlarm();
        // fireAlarm sends the alarm's PendingIntent, and idle delivers it to OnAlarmReceiver.
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        List<Intent> services = shadowOf(app).getAllStartedServices();
        // The last recorded start is the one caused by this firing.
        Intent started = services.get(services.size() - 1);
        assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());

        long before = System.currentTimeMillis();
        // before is taken just ahead of the run, so the next pass must be at least 6 × 3600 × 1000
        // = 21,600,000 ms later.
        Robolectric.buildService(ReminderService.class, started).create().get().onHandleIntent(started);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // The last alarm in the list is the one just booked by the service.
        ScheduledAlarm next = scheduled.get(scheduled.size() - 1);
        assertTrue(next.getTriggerAtMs() >= before + 6 * 3600 * 1000L);
        assertEquals(126L, shadowOf(next.operation).getSavedIntent().getLongExtra("schedule_identifier", 0));

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification, the daily reminder, is expected from this pass.
        assertEquals(1, posted.size());
        assertEquals("Daily reminder", shadowOf(posted.get(0)).getContentTitle().toString());
    }
}
