/*
 * Restarts the scheduling chain after the phone boots. The action is checked first, then the
 * scheduler run is set up again under identifier 126 and the current time is stored as the last
 * scheduler run.
 */
package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;

public class OnBootReceiver extends BroadcastReceiver {
    private static final String tag = ComponentInfo.class.getCanonicalName();
    DatabaseReference databaseReference;
    MyPreferences preferences;
    private String bootCode = "ism036";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(tag, "Received boot up  OnBootReceiver.");
        new ReminderManager(context);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        preferences = new MyPreferences(context);

        //Reset / reschedule the alarm to go off - since the user rebooted the phone
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // 126 is the identifier that ReminderService tests for its daily pass, which sets the
            // next scheduler run and may post the daily reminder.
            new ScheduleManager(context).reloadNextSchedule(126L);
            preferences.setLastSchedulerRun(Calendar.getInstance().getTimeInMillis());

        }
    }
}
