/*
 * Walks one expense through the NewExpense form and the category page: add, edit, swipe-delete to
 * the trash, and undo. Each step is followed by checks on stored expenses, the trash query and the
 * live budget total. The @Before method sets a random user, stores a budget with one Food category
 * of 100, and starts a SyncBudgetObject on that budget so home.getBudget().expenses follows each
 * change. Form input goes through type, which sets an EditText's text, and save, which selects the
 * save menu item and then idles. A second test checks that a form with no amount, and then a zero
 * amount, is refused.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport.ignore;
import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Adding, editing and deleting an expense through the expense form and the category's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class ExpenseFormTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Budget budget;
    private Category food;
    private SyncBudgetObject home;

    /**
     * Runs before each test; the random user keeps the trash query, which is keyed by user
     * identifier, from seeing other tests' expenses.
     */
    @Before
    public void budgetWithACategory() {
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(UUID.randomUUID().toString());
        budget = new Budget();
        budget.comment = "June";
        new FbBudget(db).write(budget, ignore());
        food = new Category();
        food.budget_gid = budget.gid;
        food.title = "Food";
        food.amount = 100;
        new FbCategory(db).write(food, ignore());
        idle();
        // the home page's view of the budget
        home = new SyncBudgetObject(RuntimeEnvironment.getApplication());
        // The callback ignores updates; the test reads the synced totals through getBudget
        // instead.
        home.startSync(budget.gid, (items, b, all) -> { });
        idle();
    }

    /**
     * Reads the expenses filed under Food; after undo, the restored expense must be found here
     * again.
     */
    private ArrayList<Expense> storedExpenses() {
        ArrayList<Expense> found = new ArrayList<>();
        new FbExpense(db).forCategory(food.gid, new OnListOfEntryRead<Expense>() {
            @Override public void onRead(ArrayList<Expense> list) { found.addAll(list); }
            @Override public void onError(ISAError error) { }
        });
        idle();
        return found;
    }

    /** The expenses the trash page lists for the user. */
    private ArrayList<String> trashed() {
        // getSoftDeletedExpense registers a listener rather than doing a single read. The method
        // collects what arrives during idle(), then removes the registration so no listener
        // outlives the call.
        ArrayList<String> gids = new ArrayList<>();
        ListenerRegistration registration = new FbExpense(db).getSoftDeletedExpense(
                new MyPreferences(RuntimeEnvironment.getApplication()).getUserIdentifier(), new OnEntryRead<Expense>() {
                    @Override public void onRead(Expense expense) { gids.add(expense.gid); }
                    @Override public void onDelete(Expense expense) { }
                    @Override public void onError(ISAError error) { }
                });
        idle();
        registration.remove();
        return gids;
    }

    /**
     * Takes key then value in pairs; an odd count would read past the end of the array and throw.
     */
    private static Bundle args(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return bundle;
    }

    private static void type(NewExpense form, int id, String text) {
        ((EditText) form.requireView().findViewById(id)).setText(text);
    }

    /**
     * Saving goes through the form's options menu item, then idle() lets the write and any pop
     * finish.
     */
    private static void save(NewExpense form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    @Test
    public void expenseAddedEditedDeletedAndRestoredMovesTheCategoryTotals() {
        // add, from the category's "add expense" button on the home page
        NewExpense add = NewExpense.newInstance(args("category", food.gid, "budgetGid", budget.gid));
        PageHost host = PageHost.show(add);
        assertEquals("Food", ((TextView) add.requireView().findViewById(R.id.pick_category)).getText().toString());
        // The split button must ask the host to open page 116 and nothing else.
        add.requireView().findViewById(R.id.split_expense).performClick();
        assertEquals(List.of(116), host.openedCodes);
        type(add, R.id.amount, "12.50");
        type(add, R.id.title, "Lunch");
        save(add);
        assertEquals(1, host.pops);
        ArrayList<Expense> stored = storedExpenses();
        assertEquals(1, stored.size());
        Expense lunch = stored.get(0);
        assertEquals("Lunch", lunch.title);
        assertEquals(12.5, lunch.amount, 0);
        assertEquals(budget.gid, lunch.budget_gid);
        assertEquals("Food", lunch.category_str);
        // The synced home budget shows the new 12.5 without another explicit read.
        assertEquals(12.5, home.getBudget().expenses, 0);

        // edit, as the category's page opens a tapped expense
        NewExpense edit = NewExpense.newInstance(args("expense", new Gson().toJson(lunch), "budgetGid", budget.gid));
        // For editing, the form receives the whole expense as JSON under "expense" rather than a
        // category gid.
        PageHost.show(edit);
        assertEquals("Lunch", ((EditText) edit.requireView().findViewById(R.id.title)).getText().toString());
        type(edit, R.id.amount, "20");
        save(edit);
        stored = storedExpenses();
        assertEquals(1, stored.size());
        // The unchanged gid shows the edit updated the existing expense instead of adding one, and
        // the total moves from 12.5 to 20.
        assertEquals(lunch.gid, stored.get(0).gid);
        assertEquals(20, stored.get(0).amount, 0);
        assertEquals(20, home.getBudget().expenses, 0);

        // the category's page lists it; a swipe and delete move it to the trash, undo brings it back
        Bundle page = new Bundle();
        page.putString("gid", food.gid);
        page.putString("budgetGid", budget.gid);
        BudgetSectionFragment section = BudgetSectionFragment.newInstance(page);
        PageHost sectionHost = PageHost.show(section);
        RecyclerView list = section.requireView().findViewById(R.id.listBudgetItems);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView spent = section.requireView().findViewById(R.id.budgetSpentLabel);
        // The label's text doubles as the failure message; it only needs to contain 20, whatever
        // the currency format.
        assertTrue(spent.getText().toString(), spent.getText().toString().contains("20"));

        View row = PageHost.swipeRow(list, 0);
        PageHost.tap(list, row.findViewById(R.id.txt_delete));
        // Deletion is soft: the expense appears in the trash, the home total drops to 0, and the
        // page's list empties.
        assertEquals(List.of(lunch.gid), trashed());
        assertEquals(0, home.getBudget().expenses, 0);
        assertEquals(0, list.getAdapter().getItemCount());

        // The undo action sits in the Snackbar shown in the host's window, found by the material
        // library's snackbar_action id.
        View undo = sectionHost.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(undo);
        undo.performClick();
        idle();
        // Undo must reverse all three effects: out of the trash, back under Food with its 20 in
        // the total, and listed on the page again.
        assertTrue(trashed().isEmpty());
        assertEquals(1, storedExpenses().size());
        assertEquals(20, home.getBudget().expenses, 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anExpenseNeedsAnAmountAndACategory() {
        // Only the budget is given, so the category field starts empty and must raise its own
        // error.
        NewExpense form = NewExpense.newInstance(args("budgetGid", budget.gid));
        PageHost host = PageHost.show(form);
        type(form, R.id.title, "Lunch");
        save(form);
        EditText amount = form.requireView().findViewById(R.id.amount);
        EditText category = form.requireView().findViewById(R.id.pick_category);
        assertNotNull(amount.getError());
        assertNotNull(category.getError());

        // A zero amount must still be refused once a category is chosen.
        type(form, R.id.amount, "0");
        category.performClick();
        idle();
        DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("picker");
        ListView choices = ((AlertDialog) picker.getDialog()).getListView();
        // The first entry is Food, the budget's only category, as the following assertion
        // confirms.
        choices.performItemClick(null, 0, 0);
        idle();
        assertEquals("Food", category.getText().toString());
        save(form);
        assertNotNull(amount.getError());
        // No pop and no stored expense show that the form stayed open and nothing was written.
        assertEquals(0, host.pops);
        assertTrue(storedExpenses().isEmpty());
    }
}
