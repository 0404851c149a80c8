package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

/** Drawer page 9: the user's stored schedules, opened in their form, deleted by a swipe. */
@RunWith(RobolectricTestRunner.class)
public class RecurringTransactionsFragmentTest {

    @Test
    public void storedScheduleIsListedOpensItsExpenseFormAndIsDeletedBySwipe() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String user = UUID.randomUUID().toString();
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(user);
        Expense expense = new Expense();
        expense.gid = UUID.randomUUID().toString();
        expense.title = "Rent";
        expense.amount = 800.0;
        Schedule schedule = new Schedule();
        schedule.user_gid = user;
        schedule.transaction_type = 1;
        schedule.transaction_gid = expense.gid;
        schedule.transaction_str = expense.toMap();
        String gid = new FbSchedule(db).write(schedule);
        PageHost.idle();

        PageHost host = PageHost.show(RecurringTransactionsFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.reminders_list);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rent", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date_time)).getText().toString().startsWith("Every 1 month(s); forever"));

        PageHost.tap(list, row.findViewById(R.id.name));
        assertEquals(List.of(3), host.openedCodes);
        Bundle args = host.openedArgs.get(0);
        assertTrue(args.getBoolean("recurring"));
        assertEquals("Rent", new Gson().fromJson(args.getString("scheduler"), Schedule.class).expense.title);

        PageHost.swipeRow(list, 0);
        PageHost.tap(list, row.findViewById(R.id.txt_delete));
        Task<DocumentSnapshot> read = db.collection(FbSchedule.SCHEDULES).document(gid).get();
        PageHost.idle();
        assertFalse(read.getResult().exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.empty_recyclerView).getVisibility());
    }
}
