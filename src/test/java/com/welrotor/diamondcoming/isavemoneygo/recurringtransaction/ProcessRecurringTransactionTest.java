/*
 * Stores a transfer and a schedule whose last occurrence is one month ago, runs
 * ProcessRecurringTransaction on that schedule, and then checks three things: the notice it
 * reports, the transfers now stored for the user and the schedule's updated dates. Each Firestore
 * write or read completes only when idle flushes the main looper, so every phase idles before the
 * next one reads. Transfer dates are compared in seconds and schedule times in milliseconds.
 */
package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnProcess;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/** A due recurring transfer is written again at its date, and its schedule moves to the next one. */
@RunWith(RobolectricTestRunner.class)
public class ProcessRecurringTransactionTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dueTransferIsWrittenAtItsDateAndTheScheduleMovesOneMonth() {
        // A random user id means getForUser returns only the transfers created in this test.
        String user = UUID.randomUUID().toString();
        Transfer transfer = new Transfer();
        transfer.user_gid = user;
        transfer.from_str = "Cash";
        transfer.to_str = "Bank";
        transfer.amount = 50;
        // write sets transfer.gid, which the schedule uses below to point at this transfer.
        new FbTransfer(db).write(transfer);
        Schedule schedule = new Schedule();
        schedule.user_gid = user;
        schedule.transaction_type = 4;
        schedule.transaction_gid = transfer.gid;
        // The assertions below expect this type and step to advance the schedule by one calendar
        // month.
        schedule.type = 2;
        schedule.step = 1;
        // With the last occurrence one month back, the next occurrence falls at about the current
        // time and is therefore due.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        schedule.lastOccurred = last.getTimeInMillis();
        schedule.gid = new FbSchedule(db).write(schedule);
        idle();
        // due is derived from last instead of being taken as now because Calendar clamps month
        // ends. For example, on 31 March, last becomes 28 February and due becomes 28 March.
        Calendar due = (Calendar) last.clone();
        due.add(Calendar.MONTH, 1);

        List<String> notices = new ArrayList<>();
        // The idle below delivers the outcome of the processing to this listener; failures are
        // recorded as well, so they also break the equality check.
        new ProcessRecurringTransaction(schedule, RuntimeEnvironment.getApplication()).setListener(new OnProcess() {
            @Override public void OnNotify(Schedule s, String message, String extra) { notices.add(message + " / " + extra); }
            @Override public void OnNotifyFailed(String failureMessage, Schedule s) { notices.add(failureMessage); }
        });
        idle();
        // Exactly one success notice is expected and no failure; the message joins the source and
        // target names.
        assertEquals(List.of("Cash ->> Bank / Transfer completed"), notices);

        List<Long> dates = new ArrayList<>();
        new FbTransfer(db).getForUser(user, new OnListOfEntryRead<Transfer>() {
            @Override public void onRead(ArrayList<Transfer> transfers) { for (Transfer t : transfers) dates.add(t.transaction_date); }
            @Override public void onError(ISAError error) { }
        });
        idle();
        // There should be two transfers: the original one and the copy written for the due date.
        assertEquals(2, dates.size());
        // transaction_date holds seconds, hence the division by 1000.
        assertTrue(dates.contains(due.getTimeInMillis() / 1000));

        Task<DocumentSnapshot> read = db.collection(FbSchedule.SCHEDULES).document(schedule.gid).get();
        idle();
        Schedule stored = read.getResult().toObject(Schedule.class);
        // lastOccurred moves to the due date in milliseconds, and the next alarm falls one month
        // after that.
        assertEquals(due.getTimeInMillis(), stored.lastOccurred);
        due.add(Calendar.MONTH, 1);
        assertEquals(due.getTimeInMillis(), stored.getNextAlarm().getTimeInMillis());
    }
}
