package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import android.content.Context;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnProcess;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import app.crash.CrashReporter;

import java.util.Calendar;

/**
 * Replays one recurring schedule; only transfers (type 4) are handled here, and the other types go
 * to getUserBudgets, which is empty.
 */
public class ProcessRecurringTransaction {


    OnProcess listener;
    Context context;
    Schedule schedule;
    MyPreferences preferences;
    FirebaseFirestore firestore;
    String[] months, entityTypes;
    private String cycleCode = "ism041";
    long nextRunTime;

    public ProcessRecurringTransaction(Schedule schedule, Context context) {
        this.schedule = schedule;
        this.context = context;
        preferences = new MyPreferences(this.context);
        firestore = FirebaseFirestore.getInstance();
    }

    public void getUserBudgets() {
    }

    /**
     * Setting the listener starts the processing, so the listener has to be in place first because
     * the transfer callback calls it.
     */
    public void setListener(final OnProcess listener) {
        this.listener = listener;

        //load the preferences
        this.preferences = new MyPreferences(this.context);
        final FbSchedule scheduleDb = new FbSchedule(firestore);
        months = context.getResources().getStringArray(R.array.months_array);
        scheduleDb.fire(schedule);
        //the transaction runs at the next alarm time when one is set, otherwise now
        nextRunTime = Calendar.getInstance().getTimeInMillis();

        // schedule is checked for null here, but the fire call above and the type check below
        // already dereference it.
        if (schedule != null && schedule.getNextAlarm() != null) {
            nextRunTime = schedule.getNextAlarm().getTimeInMillis();
        }
        // 4 is a transfer
        if (schedule.transaction_type == 4) {
            try {
                entityTypes = this.context.getResources().getStringArray(R.array.entities_types);
                final FbTransfer transferDb = new FbTransfer(firestore);
                final FbAccount accountDb = new FbAccount(firestore);
                transferDb.get(schedule.transaction_gid, new OnEntryRead<Transfer>() {
                    @Override
                    public void onRead(Transfer transfer) {
                        if (transfer != null) {
                            // Seconds since the epoch as int; for example, 1700000000000 ms
                            // becomes 1700000000.
                            transfer.transaction_date = (int) (nextRunTime / 1000L);
                            transfer.insert_date = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
                            transferDb.write(transfer);
                            String step1 = transfer.from_str + " ->> " + transfer.to_str;
                            // step1 reads "from ->> to" and becomes the notification text for the
                            // listener.
                            ProcessRecurringTransaction.this.listener.OnNotify(schedule, step1, context.getResources().getString(R.string.transfer_completed));
                        } else {
                            //the transfer no longer exists, drop its schedule
                            scheduleDb.delete(schedule);
                        }
                    }

                    @Override
                    public void onDelete(Transfer o) {
                        //Nothing to do
                    }

                    @Override
                    public void onError(ISAError error) {
                        //Nothing to do
                    }
                });
            } catch (Exception e) {
                // Only synchronous failures land here; errors from the read arrive in onError,
                // which ignores them.
                CrashReporter.logException(e);
                android.util.Log.v("ReminderService", e.getMessage());
            }
        } else {

            getUserBudgets();
        }

    }

}
