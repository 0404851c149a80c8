/*
 * Robolectric tests that drive the NewExpense form through its repeat picker and its save action,
 * then read the stored expenses and schedules back from support.db and the alarms from the shadow
 * AlarmManager. Every test starts from the form that the @Before method shows for a Rent category.
 * A test makes the user premium by writing pref_user_premium to PreferenceStore before it taps
 * repeat. The helpers call idle() after each asynchronous step, so that Firestore callbacks and
 * posted work finish before anything is asserted. An alarm is tied to its schedule through the
 * reminder_gid extra of its PendingIntent.
 */
package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.pelrivel.checkoutmodule.PreferenceStore;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewExpense;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A repeat picked in the expense form: the upgrade dialog for an unpaid user; for a premium one the
 * stored schedule with its alarm, listed on the recurring transactions page (drawer 9); a due one
 * replayed into the budget holding its date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class RecurringExpenseTest {
    private final BudgetsTestSupport support = new BudgetsTestSupport();
    /**
     * The shadow of this service records every alarm set during a test, and alarmOf searches that
     * record.
     */
    private final AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
    private Category rent;
    private NewExpense form;

    /**
     * Runs before each test. It builds an 800 category in a budget named June and shows the form
     * with arguments naming that category and budget, so that a saved expense lands in rent's
     * category.
     */
    @Before
    public void expenseFormOfAJuneBudget() {
        rent = support.category(support.budget("June"), "Rent", 800);
        Bundle args = new Bundle();
        args.putString("category", rent.gid);
        args.putString("budgetGid", rent.budget_gid);
        form = NewExpense.newInstance(args);
        // The form must be attached to a host here, because view() calls requireView.
        PageHost.show(form);
    }

    private View view(int id) {
        return form.requireView().findViewById(id);
    }

    /**
     * Looks up a dialog fragment by its tag in the form's child fragment manager. If no fragment
     * has that tag, the null result is dereferenced and the call throws NullPointerException.
     */
    private Dialog pickerDialog(String tag) {
        return ((DialogFragment) form.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Precondition: the schedule picker is already open. Returns the single expense in the
     * category, and fails if there is none or more than one.
     */
    private Expense saveRentWithTheRepeat(String repeat) {
        ((EditText) view(R.id.amount)).setText("800");
        ((EditText) view(R.id.title)).setText("Rent");
        pickerDialog("schedulePicker").findViewById(R.id.positiveButton).performClick();
        // Lets the picker close and the repeat label update before the label is read.
        idle();
        assertEquals(repeat, ((TextView) view(R.id.repeat)).getText().toString());
        // Saves through the options-menu handler, the same path a tap on the toolbar save item
        // takes.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
        ArrayList<Expense> expenses = expenses();
        assertEquals(1, expenses.size());
        return expenses.get(0);
    }

    /**
     * Reads the category's expenses through FbExpense. The list is filled only once idle() drains
     * the looper, and errors are ignored, so a failed read shows up as an empty list.
     */
    private ArrayList<Expense> expenses() {
        ArrayList<Expense> found = new ArrayList<>();
        new FbExpense(support.db).forCategory(rent.gid, new OnListOfEntryRead<Expense>() {
            @Override public void onRead(ArrayList<Expense> list) { found.addAll(list); }
            @Override public void onError(ISAError error) { }
        });
        idle();
        return found;
    }

    /** The schedule the form stored for this expense. */
    private Schedule scheduleOf(Expense expense) {
        ArrayList<Schedule> found = new ArrayList<>();
        // Queries by the expense's gid. The following assertion fails if the expense has no
        // schedule or has more than one.
        new FbSchedule(support.db).forTransaction(expense.gid, new OnEntryRead<Schedule>() {
            @Override public void onRead(Schedule s) { found.add(s); }
            @Override public void onDelete(Schedule s) { }
            @Override public void onError(ISAError error) { }
        });
        idle();
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Reads the schedule document straight from the collection, bypassing FbSchedule.
     * Task.getResult throws if the read has not completed by the time idle() returns.
     */
    private Schedule storedSchedule(String gid) {
        Task<DocumentSnapshot> read = support.db.collection(FbSchedule.SCHEDULES).document(gid).get();
        idle();
        return read.getResult().toObject(Schedule.class);
    }

    /** The alarm set for this schedule. */
    private ScheduledAlarm alarmOf(String scheduleGid) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // If several alarms match, the last one in the list wins.
            if (scheduleGid.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("reminder_gid"))) found = alarm;
        }
        assertNotNull(found);
        return found;
    }

    @Test
    public void anUnpaidUserIsOfferedTheUpgradeInsteadOfTheRepeat() {
        // No premium preference is set, so tapping repeat shows the upgrade dialog and no schedule
        // picker.
        view(R.id.repeat).performClick();
        idle();
        assertNull(form.getChildFragmentManager().findFragmentByTag("schedulePicker"));
        assertEquals(form.getString(R.string.unlock_recurring_transaction),
                ((TextView) pickerDialog("askUpgradeDialog").findViewById(R.id.upgrade_message)).getText().toString());
    }

    @Test
    public void thePickerComesBackWhenTheScreenIsRecreated() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("pref_user_premium", true);
        // A second form is built from the same arguments and hosted by an ActivityController,
        // which lets the activity be recreated.
        ActivityController<PageHost> controller = PageHost.controlled(NewExpense.newInstance(form.getArguments()));
        controller.get().findViewById(R.id.repeat).performClick();
        idle();
        controller.recreate();
        idle();
        // Recreation replaces the fragment instance, so the new one is looked up again by its
        // container id.
        NewExpense again = (NewExpense) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        Dialog picker = ((DialogFragment) again.getChildFragmentManager().findFragmentByTag("schedulePicker")).getDialog();
        assertTrue(picker.isShowing());
        // The restored picker must show its step field as "1".
        assertEquals("1", ((EditText) picker.findViewById(R.id.number_step_picker)).getText().toString());
    }

    @Test
    public void aPremiumUserRepeatsAnExpenseMonthlyAndThePageListsOpensAndDeletesIt() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("pref_user_premium", true);
        view(R.id.repeat).performClick();
        idle();
        Expense expense = saveRentWithTheRepeat("Every 1 month(s); forever");
        Schedule schedule = scheduleOf(expense);
        // The schedule copies the user, title and amount. For the default monthly pick the test
        // expects type 2 and step 1.
        assertEquals(support.user, schedule.user_gid);
        assertEquals(1, schedule.transaction_type);
        assertEquals("Rent", schedule.transaction_title);
        // The amount sits in the transaction_str map as a Number, and is compared as a double so
        // that either an integer or a double value passes.
        assertEquals(800.0, ((Number) schedule.transaction_str.get("amount")).doubleValue(), 0);
        assertEquals(2, schedule.type);
        assertEquals(1, schedule.step);
        // it first goes off a month after the expense
        Calendar next = Calendar.getInstance();
        // transaction_date is in seconds. For example, 1,000,000 s becomes 1,000,000,000 ms; a
        // month is added, and dividing by 1000 gives the expected nextOccurred back in seconds.
        next.setTimeInMillis(expense.transaction_date * 1000L);
        next.add(Calendar.MONTH, 1);
        assertEquals(next.getTimeInMillis() / 1000, schedule.nextOccurred);
        // The alarm must trigger at exactly the millisecond that getNextAlarm reports.
        assertEquals(schedule.getNextAlarm().getTimeInMillis(), alarmOf(schedule.gid).getTriggerAtMs());

        PageHost host = PageHost.show(RecurringTransactionsFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.reminders_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Row 0 is the first child that the RecyclerView laid out, which here is the only
        // schedule.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Rent", ((TextView) row.findViewById(R.id.name)).getText().toString());
        String shown = ((TextView) row.findViewById(R.id.date_time)).getText().toString();
        // Only the prefix is checked, so any text after the formatted date is allowed.
        assertTrue(shown, shown.startsWith("Every 1 month(s); forever.\nNext: "
                + DateFormatterClass.formatInput(next.getTimeInMillis(), host)));

        // Tapping a row's name must open page code 3 with recurring set and the schedule as JSON;
        // the schedule embeds the expense, whose title is checked.
        PageHost.tap(list, row.findViewById(R.id.name));
        assertEquals(List.of(3), host.openedCodes);
        Bundle args = host.openedArgs.get(0);
        assertTrue(args.getBoolean("recurring"));
        assertEquals("Rent", new Gson().fromJson(args.getString("scheduler"), Schedule.class).expense.title);

        // The swipe exposes the row's delete control. Deleting must remove the document, empty the
        // adapter and show the empty view.
        PageHost.swipeRow(list, 0);
        PageHost.tap(list, row.findViewById(R.id.txt_delete));
        Task<DocumentSnapshot> read = support.db.collection(FbSchedule.SCHEDULES).document(schedule.gid).get();
        idle();
        assertFalse(read.getResult().exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.empty_recyclerView).getVisibility());
    }

    @Test
    public void aWeeklyRepeatFirstGoesOffAWeekAfterTheExpense() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("pref_user_premium", true);
        view(R.id.repeat).performClick();
        idle();
        pickerDialog("schedulePicker").findViewById(R.id.choice_week).performClick();
        Expense expense = saveRentWithTheRepeat("Every 1 week(s); forever");
        Schedule schedule = scheduleOf(expense);
        assertEquals(1, schedule.type);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(expense.transaction_date * 1000L);
        // WEEK_OF_YEAR moves the date on by seven days.
        next.add(Calendar.WEEK_OF_YEAR, 1);
        assertEquals(next.getTimeInMillis() / 1000, schedule.nextOccurred);
    }

    @Test
    public void aDueExpenseScheduleIsReplayedIntoTheBudgetHoldingItsDateWhenItsAlarmGoesOff() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("pref_user_premium", true);
        view(R.id.repeat).performClick();
        idle();
        // it first goes off on June 15, 2024, in the June budget's period
        pickerDialog("schedulePicker").findViewById(R.id.first_goes_off_date).performClick();
        idle();
        // The date picker is shown under the tag date_picker in the form's child fragment manager.
        DatePickerDialog date = (DatePickerDialog) pickerDialog("date_picker");
        date.updateDate(2024, Calendar.JUNE, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Schedule schedule = scheduleOf(saveRentWithTheRepeat("Every 1 month(s); forever"));
        // This Calendar is later moved on by a month and then serves as the expected time after
        // the replay.
        Calendar due = schedule.getNextAlarm();
        ScheduledAlarm alarm = alarmOf(schedule.gid);
        assertEquals(due.getTimeInMillis(), alarm.getTriggerAtMs());

        shadowOf(alarms).fireAlarm(alarm);
        idle();
        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // The last started service is taken, since other services may have been started earlier in
        // the test.
        Intent started = services.get(services.size() - 1);
        assertEquals(schedule.gid, started.getStringExtra("reminder_gid"));
        // The handler is called directly with the started intent, so the replay runs on the test
        // thread.
        Robolectric.buildService(ReminderService.class, started).create().get().onHandleIntent(started);
        idle();

        ArrayList<Expense> expenses = expenses();
        // Two expenses are expected: the one saved from the form and the replayed copy.
        assertEquals(2, expenses.size());
        // The replay is found by its transaction_date, which equals the due time in seconds. get()
        // throws if no expense matches.
        Expense replayed = expenses.stream().filter(e -> e.transaction_date == due.getTimeInMillis() / 1000).findFirst().get();
        assertEquals(rent.budget_gid, replayed.budget_gid);
        assertEquals("Rent", replayed.title);
        assertEquals(800, replayed.amount, 0);
        // the schedule moves on a month, and its alarm with it
        due.add(Calendar.MONTH, 1);
        // Re-reads the stored document to see the state the service persisted.
        Schedule moved = storedSchedule(schedule.gid);
        assertEquals(due.getTimeInMillis(), moved.getNextAlarm().getTimeInMillis());
        assertEquals(due.getTimeInMillis() / 1000, moved.nextOccurred);
        // alarmOf returns the last match, so the new trigger time is checked.
        assertEquals(due.getTimeInMillis(), alarmOf(schedule.gid).getTriggerAtMs());
    }
}
