/*
 * Schedules one-shot wake-up alarms that broadcast a schedule identifier to OnAlarmReceiver
 * through the AlarmManager fetched once in the constructor. reloadNextSchedule fires the alarm at
 * the current time and setNextSchedule fires it six hours ahead. Both build the same intent and a
 * pending intent whose request code is the identifier cast to an int.
 */
package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ScheduleManager {
    private String identifier = "ism049";
    private AlarmManager alarmManager;
    private Context context;

    public ScheduleManager(Context context) {
        this.context = context;
        Context class_context = context;
        alarmManager = (AlarmManager) class_context.getSystemService(Context.ALARM_SERVICE);
    }

    public void reloadNextSchedule(long scheduleIdentifier) {

        Intent intent = new Intent(context, OnAlarmReceiver.class);
        intent.putExtra("schedule_identifier", scheduleIdentifier);
        // a time-based action keeps each pending intent distinct
        intent.setAction(Long.toString(Calendar.getInstance().getTimeInMillis()));


        // FLAG_ONE_SHOT makes the pending intent usable for a single broadcast, so each alarm
        // delivers the identifier once.
        PendingIntent pending = PendingIntent.getBroadcast(context, (int) scheduleIdentifier,
                intent, PendingIntent.FLAG_ONE_SHOT);
        long at = Calendar.getInstance().getTimeInMillis();
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, pending);

    }

    public void setNextSchedule(long scheduleIdentifier) {

        Intent intent = new Intent(context, OnAlarmReceiver.class);
        intent.putExtra("schedule_identifier", scheduleIdentifier);
        // a time-based action keeps each pending intent distinct
        intent.setAction(Long.toString(Calendar.getInstance().getTimeInMillis()));


        PendingIntent pending = PendingIntent.getBroadcast(context, (int) scheduleIdentifier,
                intent, PendingIntent.FLAG_ONE_SHOT);
        // 6 * 60 * 60 * 1000 is 21,600,000 ms, six hours. The product fits in an int, so nothing
        // overflows before it is added to the long timestamp.
        long at = Calendar.getInstance().getTimeInMillis() + (6 * 60 * 60 * 1000);
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, pending);

    }
}
