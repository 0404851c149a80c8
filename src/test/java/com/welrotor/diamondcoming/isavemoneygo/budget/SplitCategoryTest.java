/*
 * Tests SplitCategoryFragment, which spreads one spending over rows, each with a category spinner,
 * a description and an amount. Setup writes a budget that runs from ten days before now to ten
 * days after, with Food (planned 100) and Fuel (planned 50). It then selects that budget and
 * starts the application's current SyncBudgetObject, whose totals the tests read. One test fills
 * two rows, with one amount coming from the calculator dialog, and checks one expense per
 * category, the totals and two back-steps on the host. The other leaves a row without a category
 * and checks that nothing at all is written.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.firestore.FirebaseFirestore;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.UUID;

/** Splitting one spending over several categories on the split page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class SplitCategoryTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Budget budget;
    private Category food, fuel;
    private SyncBudgetObject home;

    /**
     * A listener that ignores every outcome, typed for whatever model is written.
     */
    private static <T> OnEntryRead<T> ignore() {
        return new OnEntryRead<T>() {
            @Override public void onRead(T t) { }
            @Override public void onDelete(T t) { }
            @Override public void onError(ISAError e) { }
        };
    }

    /**
     * Writes a category for the test budget without waiting; the caller's later idle() lets all
     * the writes finish together.
     */
    private Category category(String title, double amount) {
        Category category = new Category();
        category.budget_gid = budget.gid;
        category.title = title;
        category.amount = amount;
        new FbCategory(db).write(category, ignore());
        return category;
    }

    @Before
    public void currentBudgetWithTwoCategories() {
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        preferences.setUserIdentifier(UUID.randomUUID().toString());
        budget = new Budget();
        budget.comment = "June";
        // Budget dates are in seconds: 86400 * 10 = 864000, so the budget covers ten days on each
        // side of now.
        long now = System.currentTimeMillis() / 1000;
        budget.start_date = now - 86400 * 10;
        budget.end_date = now + 86400 * 10;
        new FbBudget(db).write(budget, ignore());
        food = category("Food", 100);
        fuel = category("Fuel", 50);
        idle();
        // Selecting the budget before taking the application's current SyncBudgetObject makes the
        // split page and the totals refer to this budget.
        preferences.setSelectedBudget(budget.gid);
        home = ((ISaveMoneyApplication) RuntimeEnvironment.getApplication()).getCurrentBudget();
        home.startSync(budget.gid, (items, b, all) -> { });
        idle();
    }

    @After
    public void stopSync() {
        // Stops the sync started in setup, so its listener does not carry on after the test.
        home.stopListening();
    }

    /**
     * Reads back the expenses stored under one category; the list stays empty if the read fails.
     */
    private ArrayList<Expense> storedExpenses(Category category) {
        ArrayList<Expense> found = new ArrayList<>();
        new FbExpense(db).forCategory(category.gid, new OnListOfEntryRead<Expense>() {
            @Override public void onRead(ArrayList<Expense> list) { found.addAll(list); }
            @Override public void onError(ISAError error) { }
        });
        idle();
        return found;
    }

    /** Fills one split row: the category at this place in the list (0 is "select"), a text and an amount. */
    private static void fill(ViewGroup row, int category, String description, String amount) {
        ((Spinner) row.findViewById(R.id.spinnerCategory)).setSelection(category);
        ((EditText) row.findViewById(R.id.description)).setText(description);
        ((EditText) row.findViewById(R.id.tnx_amount)).setText(amount);
        idle();
    }

    @Test
    public void aSplitWritesOneExpensePerRowAndTheTotalsStayWhole() {
        SplitCategoryFragment split = SplitCategoryFragment.newInstance(null);
        PageHost host = PageHost.show(split);
        ViewGroup rows = split.requireView().findViewById(R.id.splitCategoriesContainer);
        // The page opens with three empty rows; deleting the third leaves two.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).findViewById(R.id.delete_row).performClick();
        assertEquals(2, rows.getChildCount());

        // Spinner position 1 is Food and position 2 is Fuel, as the stored expenses checked below
        // show.
        fill((ViewGroup) rows.getChildAt(0), 1, "Market", "30");
        // the second amount comes from the row's calculator
        fill((ViewGroup) rows.getChildAt(1), 2, "", "");
        // The calculator is opened only after the row has been filled with an empty amount, so the
        // amount comes from its result alone.
        rows.getChildAt(1).findViewById(R.id.calculator).performClick();
        idle();
        AlertDialog calculator = (AlertDialog) ((DialogFragment) split.getChildFragmentManager().findFragmentByTag("calculator")).getDialog();
        ((EditText) calculator.findViewById(R.id.calculator_display)).setText("10+10.5");
        calculator.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TextView sum = split.requireView().findViewById(R.id.sumOfCatgories);
        assertTrue(sum.getText().toString(), sum.getText().toString().contains("50.50"));

        split.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_split));
        idle();
        ArrayList<Expense> market = storedExpenses(food);
        assertEquals(1, market.size());
        assertEquals("Market", market.get(0).title);
        assertEquals(30, market.get(0).amount, 0);
        ArrayList<Expense> fill = storedExpenses(fuel);
        assertEquals(1, fill.size());
        // The second row's description was left empty, and the stored expense carries the category
        // title "Fuel" as its title.
        assertEquals("Fuel", fill.get(0).title);
        assertEquals(20.5, fill.get(0).amount, 0);
        // Spending grows by 30 + 20.5 = 50.5 in total, while planned stays at 100 + 50 = 150
        // because splitting adds no category.
        assertEquals(50.5, home.getBudget().expenses, 0);
        assertEquals(150, home.getBudget().planned, 0);
        // the split page and the expense form under it are left
        assertEquals(2, host.pops);
    }

    @Test
    public void aRowWithoutCategoryStopsTheWholeSplit() {
        SplitCategoryFragment split = SplitCategoryFragment.newInstance(null);
        PageHost host = PageHost.show(split);
        ViewGroup rows = split.requireView().findViewById(R.id.splitCategoriesContainer);
        fill((ViewGroup) rows.getChildAt(0), 1, "Market", "30");
        fill((ViewGroup) rows.getChildAt(1), 2, "Gas", "20");
        split.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_split));
        idle();
        // The third row's spinner is still on position 0 ("select"); the error is shown on the
        // text view inside its selected item.
        View third = ((Spinner) rows.getChildAt(2).findViewById(R.id.spinnerCategory)).getSelectedView();
        assertNotNull(((TextView) third.findViewById(R.id.dispName)).getError());
        // Even the two complete rows are not written, and the page is not left: one bad row stops
        // the whole split.
        assertTrue(storedExpenses(food).isEmpty());
        assertTrue(storedExpenses(fuel).isEmpty());
        assertEquals(0, host.pops);
    }
}
