/*
 * Handles the alarm and scheduler intents in the background. handleIntent branches on the
 * schedule_identifier extra. For 126 it sets the next scheduler run, may post the daily reminder
 * and replays due schedules. Any other value only replays them. Each due schedule goes to its own
 * ProcessRecurringTransaction with this service as the OnProcess listener. Success sets
 * lastOccurred and arms the next alarm, while failure posts a notification and sets a preference
 * flag. stopService is called right after the replay is started, while the Firestore read is still
 * outstanding.
 */
package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnProcess;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import app.crash.CrashReporter;

import java.util.Calendar;

/**
 * Background worker for the scheduler and the schedules' alarms, which replays the user's due
 * schedules; the wake lock comes from WakeReminderIntentService.
 */
public class ReminderService extends WakeReminderIntentService implements OnProcess {

    private String code = "ism045";
    long scheduleIdentifier;
    MyPreferences preferences;
    FirebaseFirestore firestore;


    public ReminderService() {
        super("ReminderService");
    }

    @Override
    void handleIntent(Intent intent) {
        // Set on every intent because the callbacks and the daily check read these fields.
        this.preferences = new MyPreferences(getApplicationContext());
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        this.firestore = firestore;
        // getLong returns 0 when the extra is missing, as for a schedule's own alarm.
        this.scheduleIdentifier = intent.getExtras().getLong("schedule_identifier");
        Log.v("ReminderService", "Doing work: " + scheduleIdentifier);
        // OnAlarmReceiver passes 0 when its own intent has no identifier, so a schedule's alarm
        // takes the else branch.
        if (this.scheduleIdentifier == 126L) {
            ScheduleManager manager = new ScheduleManager(this.getApplicationContext());
            // The next scheduler run is set before any other work, so the chain continues even if
            // a later step fails.
            manager.setNextSchedule(126L);
            checkDailyReminder();

        } else {
            replayDueSchedules(new FbSchedule(this.firestore));
            stopService();
        }


    }

    private void checkDailyReminder() {
        //Set the last reminder run to right now, to ensure we have a fixed time between the process and another reminder
        this.preferences.setLastSchedulerRun(Calendar.getInstance().getTimeInMillis());
        //Allow up to three hours of delay for a missed reminder
        final long previousTime = Calendar.getInstance().getTimeInMillis() + 10800000;
        // Worked example: the test is lastReminder + 86,400,000 <= now + 10,800,000, which means
        // lastReminder <= now - 21 hours. A reminder at 09:00 followed by a run at 06:00 the next
        // day, 21 hours later, posts again.
        final FbSchedule scheduleDb = new FbSchedule(this.firestore);
        //Calculate time between now and the last reminder. If it the difference is more than 1 day, reminders needs to run
        if ((this.preferences.getLastReminder() + 86400000) <= previousTime) {
            //Set the last on time limit
            this.preferences.setLastReminder(Calendar.getInstance().getTimeInMillis());
            userFriendlyReminder();
        }

        // Due schedules are replayed whether or not a reminder was posted.
        replayDueSchedules(scheduleDb);
        stopService();
    }

    /**
     * Each schedule of the user whose next alarm has come is replayed; only the first answer,
     * which holds all of them, is read.
     */
    private void replayDueSchedules(FbSchedule scheduleDb) {
        // Captured once, so a schedule is due only if its alarm is at or before this moment.
        final long now = Calendar.getInstance().getTimeInMillis();
        // An array so the anonymous class can reach the registration, which is assigned only after
        // forUser returns.
        final ListenerRegistration[] registration = new ListenerRegistration[1];
        registration[0] = scheduleDb.forUser(this.preferences.getUserIdentifier(), new OnEntryRead<Schedule>() {
            @Override
            public void onRead(Schedule schedule) {
                registration[0].remove();
                // Schedules with no next alarm are skipped.
                if (schedule.getNextAlarm() != null && schedule.getNextAlarm().getTimeInMillis() <= now) {
                    new ProcessRecurringTransaction(schedule, getApplicationContext()).setListener(ReminderService.this);
                }
            }

            @Override
            public void onDelete(Schedule schedule) {
            }

            @Override
            public void onError(ISAError error) {
            }
        });
    }

    /**
     * A replayed schedule gets its alarm for its next date.
     */
    @Override
    public void OnNotify(Schedule schedule, String message, String extra) {
        // A nonzero lastOccurred is one of setReminder's two conditions for arming the alarm. The
        // other is a nonzero step.
        if (schedule.getNextAlarm() != null) {
            schedule.lastOccurred = schedule.getNextAlarm().getTimeInMillis();
        }
        if (schedule.getNextAlarm() != null) {
            new ReminderManager(getApplicationContext()).setReminder(schedule);
        }
    }

    @Override
    public void OnNotifyFailed(String failureMessage, Schedule schedule) {
        failRunningTask(failureMessage, schedule);
    }


    public void userFriendlyReminder() {

        // The cancel flag suppresses the reminder before the on/off setting is checked.
        if (this.preferences.didCancelNextReminder()) {
            return;
        }

        Log.v("ReminderService", "Reminder on:" + this.preferences.isReminderOn());
        if (this.preferences.isReminderOn()) {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MainActivity.class);
            // Carries the current time in seconds as the gid.
            intent.putExtra("reminder_gid", Calendar.getInstance().getTimeInMillis() / 1000L);
            intent.putExtra("NOTIFICATION", "reminder");


            // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent keeps its identity and
            // gets this intent's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setContentTitle(getString(R.string.daily_reminder_title))
                    .setContentText(getString(R.string.daily_reminder_body))
                    .setSmallIcon(R.drawable.ic_attach_money_black_24dp)
                    .setLargeIcon(bm)
                    .setContentIntent(contentIntent);

            Notification notification = builder.build();

            notification.defaults |= Notification.DEFAULT_SOUND;
            // Dismiss the notification once the user taps it
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            //id is for updating the previous message
            mNotifyMgr.notify(-2, notification);
        }

    }

    /**
     * A failure to stop is reported, not thrown.
     */
    private void stopService() {
        try {
            this.stopSelf();
        } catch (Exception erro) {
            CrashReporter.logException(erro);
        }
    }


    /**
     * Adds a line for income (type 0) or expense (type 1), with no line for other types, then the
     * due date in seconds, falling back to now. For example: failure message, then the
     * cannot-save-expense line, then the formatted date.
     */
    public void failRunningTask(String message, Schedule schedule) {
        switch (schedule.transaction_type) {
            case 0:
                message = message + "\n" + getString(R.string.cant_save_income);
                break;
            case 1:
                message = message + "\n" + getString(R.string.cant_save_expense);
                break;
        }
        long date = Calendar.getInstance().getTimeInMillis() / 1000L;
        if (schedule.getNextAlarm() != null) {
            date = schedule.getNextAlarm().getTimeInMillis() / 1000L;
        }
        message = message + "\n" + DateFormatterClass.formatTransactionDate(date, getApplicationContext());

        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("NOTIFICATION", "recurring_transaction_fail");


        PendingIntent contentIntent = PendingIntent.getActivity(this.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext())
                .setContentTitle(this.getString(R.string.fail_processing_transaction))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_attach_money_black_24dp)
                .setLargeIcon(bm)
                .setContentIntent(contentIntent)
                .setStyle(new Notification.BigTextStyle().bigText(message));

        Notification notification = builder.build();

        notification.defaults |= Notification.DEFAULT_SOUND;
        // Dismiss the notification once the user taps it
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        //id is for updating the previous message
        mNotifyMgr.notify(0, notification);
        MyPreferences pref = new MyPreferences(getApplicationContext());
        // Set on every failure, whatever its cause.
        pref.setRemindMissingBudget(true);
    }

}
