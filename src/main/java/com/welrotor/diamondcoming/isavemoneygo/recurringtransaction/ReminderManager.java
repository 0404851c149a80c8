package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;

/**
 * Schedules a one-shot wall-clock alarm for each schedule, which fires OnAlarmReceiver.
 */
public class  ReminderManager {
    private Context context;
    private String code = "ism044";
    private AlarmManager alarmManager;
    private static String TAG = "ReminderManager";

    public ReminderManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private void log(String message) {
        Log.v(ReminderManager.TAG, message);
    }

    public void setReminder(Schedule schedule) {
        //Create an intent to call the service after waking up
        Intent intent = new Intent(context, OnAlarmReceiver.class);
        //extra bundle to get the reminderId to cancel it
        intent.putExtra("reminder_gid", schedule.gid);

        //Build the structure of intent to call it without opening the app
        final PendingIntent pIntent = PendingIntent.getBroadcast(this.context, (int) schedule.insert_date, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // No alarm is set for a schedule that has never occurred or has a zero step.
        if (schedule.lastOccurred != 0 && schedule.step != 0) {
            log("Set up alarm for: " + DateFormatterClass.formatInput(schedule.getNextAlarm().getTimeInMillis(), context));
            // RTC does not wake the device; OnAlarmReceiver runs when the device is next awake.
            alarmManager.set(AlarmManager.RTC, schedule.getNextAlarm().getTimeInMillis(), pIntent);

        }


    }
}
