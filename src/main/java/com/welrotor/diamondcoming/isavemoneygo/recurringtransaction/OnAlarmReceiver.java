package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;

/**
 * Wakes the device for an alarm that ReminderManager scheduled and hands the reminder gid to
 * ReminderService.
 */
public class OnAlarmReceiver extends BroadcastReceiver {
    private static final String tag = ComponentInfo.class.getCanonicalName();
    private String alarmCode = "ism035";


    @Override
    public void onReceive(Context context, Intent intent) {

        // getExtras() is null when the intent carries no extras, and this line then throws.
        String reminderGid = intent.getExtras().getString("reminder_gid");
        //Don't let the phone go to sleep we are running an alarm, so acquire partial WAKE LOCK
        WakeReminderIntentService.acquireStaticLock(context);
        //Build the intent to call the service
        Intent service = new Intent(context, ReminderService.class);
        //Add reminder gid
        service.putExtra("reminder_gid", reminderGid);
        service.putExtra("schedule_identifier", intent.getLongExtra("schedule_identifier", 0L));
        //Start the service, the reminderService will do the processing;
        context.startService(service);
    }
}
