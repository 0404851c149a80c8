/*
 * Drives the income form and the transactions page under Robolectric, then checks two things: the
 * incomes stored for a budget, and the income total that a SyncBudgetObject standing in for the
 * home page keeps for that budget. Each test starts from a fresh random user identifier and a
 * newly written budget. The helpers open a NewIncome form with a single argument, type into its
 * fields, press its save menu item and read back what was stored. Each write, read and tap is
 * followed by idle() before anything is asserted.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.UUID;

/** Adding and editing an income through the income form; deleting it from the transactions page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class IncomeFormTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Budget budget;
    private SyncBudgetObject home;

    @Before
    public void aBudget() {
        // A new random identifier for every test keeps the budgets and incomes of one test apart
        // from those written by earlier ones.
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(UUID.randomUUID().toString());
        budget = new Budget();
        budget.comment = "June";
        new FbBudget(db).write(budget, new OnEntryRead<Budget>() {
            @Override public void onRead(Budget b) { }
            @Override public void onDelete(Budget b) { }
            @Override public void onError(ISAError e) { }
        });
        // The write reports back through its listener, so idle() has to run before the sync below
        // is started for budget.gid.
        idle();
        // the home page's view of the budget
        home = new SyncBudgetObject(RuntimeEnvironment.getApplication());
        // The empty callback is enough, because the tests read the running totals through
        // home.getBudget() rather than from the callback.
        home.startSync(budget.gid, (items, b, all) -> { });
        idle();
    }

    /**
     * Collects the incomes stored for the budget; the list is filled only by the onRead callback,
     * which is why idle() runs before it is returned, and on an error it comes back empty.
     */
    private ArrayList<Income> storedIncomes() {
        ArrayList<Income> found = new ArrayList<>();
        new FbIncome(db).forBudget(budget.gid, new OnListOfEntryRead<Income>() {
            @Override public void onRead(ArrayList<Income> list) { found.addAll(list); }
            @Override public void onError(ISAError error) { }
        });
        idle();
        return found;
    }

    /**
     * A "budgetGid" argument opens an empty form for a new income in that budget, while an
     * "income" argument holding the income as JSON opens it for editing.
     */
    private static NewIncome open(String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        NewIncome form = NewIncome.newInstance(args);
        PageHost.show(form);
        return form;
    }

    private static EditText field(NewIncome form, int id) {
        return form.requireView().findViewById(id);
    }

    /**
     * Presses the save action as the toolbar would; validation, the write and the total update all
     * happen from here.
     */
    private static void save(NewIncome form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    @Test
    public void incomeAddedEditedDeletedAndRestoredMovesTheBudgetsIncomeTotal() {
        NewIncome add = open("budgetGid", budget.gid);
        field(add, R.id.title).setText("Salary");
        field(add, R.id.amount).setText("2000");
        save(add);
        // After one save there is exactly one stored income, and the home page's total already
        // shows its 2000.
        ArrayList<Income> stored = storedIncomes();
        assertEquals(1, stored.size());
        assertEquals("Salary", stored.get(0).title);
        assertEquals(2000, stored.get(0).amount, 0);
        assertEquals(2000, home.getBudget().incomes, 0);

        // edit, as the home page opens a tapped income row
        NewIncome edit = open("income", new Gson().toJson(stored.get(0)));
        assertEquals("Salary", field(edit, R.id.title).getText().toString());
        field(edit, R.id.amount).setText("2500.5");
        save(edit);
        // Still one income after the edit, now at 2500.5, so saving an opened income changes it in
        // place instead of adding a second one; the total follows to 2500.5.
        stored = storedIncomes();
        assertEquals(1, stored.size());
        assertEquals(2500.5, stored.get(0).amount, 0);
        assertEquals(2500.5, home.getBudget().incomes, 0);

        // the transactions page lists it; a swipe and delete move it to the trash, undo brings it back
        PageHost page = PageHost.show(TransactionsFragment.newInstance());
        RecyclerView list = page.findViewById(R.id.listTransactions);
        PageHost.tap(list, PageHost.swipeRow(list, 0).findViewById(R.id.txt_delete));
        // Deleting the only income brings the budget's income total from 2500.5 down to 0.
        assertEquals(0, home.getBudget().incomes, 0);
        // The snackbar's action button is the undo; clicking it restores the income, and the total
        // goes back to 2500.5.
        page.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertEquals(2500.5, home.getBudget().incomes, 0);
    }

    @Test
    public void anIncomeNeedsADescriptionAndAnAmount() {
        NewIncome form = open("budgetGid", budget.gid);
        // The title is left empty and the amount is zero; the test expects both to be refused,
        // each field to show an error, and nothing to be stored or added to the total.
        field(form, R.id.amount).setText("0");
        save(form);
        assertNotNull(field(form, R.id.title).getError());
        assertNotNull(field(form, R.id.amount).getError());
        assertTrue(storedIncomes().isEmpty());
        assertEquals(0, home.getBudget().incomes, 0);
    }
}
