/*
 * Opens the copy, configure and delete actions from the home page's action dialog and checks what
 * each one leaves in storage and preferences. Each test builds a June budget with one category and
 * one income, marks it as selected and recent, opens the home page through the HomePageTest
 * helpers, and picks an action. The copy and configure screens are then shown directly in a
 * PageHost and saved through their options menu, while delete is confirmed through its dialog.
 * Results are read back from BudgetsTestSupport after idling.
 */
package com.welrotor.diamondcoming.isavemoneygo.dashboard;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport;
import com.welrotor.diamondcoming.isavemoneygo.budget.ConfigureBudgetFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.CopyBudgetFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** Copy, configure and delete, opened from the home page's budget actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class BudgetActionsTest {

    /**
     * Builds the fixture shared by all tests: June, with Food budgeted at 300 and Salary at 1000.
     * June is stored as the selected budget, and the recent entry is written as the name, "[ID]"
     * and the gid.
     */
    private Budget june(BudgetsTestSupport data) {
        Budget june = data.budget("June");
        data.category(june, "Food", 300);
        data.income(june, "Salary", 1000);
        data.preferences.setSelectedBudget(june.gid);
        data.preferences.setRecentBudget("June[ID]" + june.gid);
        return june;
    }

    /**
     * Finds the copy without depending on list order by returning the first budget with a
     * different gid; fails the test if there is none.
     */
    private static Budget other(List<Budget> budgets, Budget than) {
        for (Budget b : budgets) if (!b.gid.equals(than.gid)) return b;
        throw new AssertionError("no other budget");
    }

    @Test
    public void aCopyHoldsTheSameCategoriesAndIncomesUnderTheNewNameAndTheNextPeriod() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        Budget june = june(data);
        PageHost home = HomePageTest.home();
        HomePageTest.budgetAction(home, R.id.clone_budget);
        // The copy action is identified by the last value in openedCodes.
        assertEquals(Integer.valueOf(7), home.openedCodes.get(home.openedCodes.size() - 1));

        // Instead of following the action, the test shows the copy screen directly, built for the
        // current budget id.
        CopyBudgetFragment copy = CopyBudgetFragment.newInstance(data.preferences.getCurrentId());
        PageHost page = PageHost.show(copy);
        assertEquals("June", ((TextView) page.findViewById(R.id.sourceBudget)).getText().toString());
        ((EditText) page.findViewById(R.id.budgetName)).setText("July");
        // Saving goes through the options-menu handler with a fake item, the same path a toolbar
        // tap takes.
        copy.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();

        ArrayList<Budget> budgets = data.budgets();
        assertEquals(2, budgets.size());
        Budget july = other(budgets, june);
        assertEquals("July", july.comment);
        // The copy covers a later period, so its start must come after June's end.
        assertTrue(july.start_date > june.end_date);
        // whole days: from the first moment of the first day to the last moment of the last
        assertEquals("00:00", String.format("%tR", july.start_date * 1000L));
        assertEquals("23:59", String.format("%tR", july.end_date * 1000L));
        List<Category> categories = data.categories(july.gid);
        assertEquals(1, categories.size());
        assertEquals("Food", categories.get(0).title);
        // The amounts are compared with a delta of 0, so the copied values must match exactly.
        assertEquals(300, categories.get(0).amount, 0);
        List<Income> incomes = data.incomes(july.gid);
        assertEquals(1, incomes.size());
        assertEquals(1000, incomes.get(0).amount, 0);
        // After saving, the copy becomes the current budget and the screen closes by popping once.
        assertEquals(july.gid, data.preferences.getCurrentId());
        assertEquals(1, page.pops);
    }

    @Test
    public void configuringRenamesTheBudgetAndTheHomePageShowsTheNewName() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        Budget june = june(data);
        PageHost home = HomePageTest.home();
        HomePageTest.budgetAction(home, R.id.settings_budget);
        // The settings action is identified by the last value in openedCodes.
        assertEquals(Integer.valueOf(102), home.openedCodes.get(home.openedCodes.size() - 1));

        ConfigureBudgetFragment configure = ConfigureBudgetFragment.newInstance("current");
        PageHost page = PageHost.show(configure);
        EditText name = page.findViewById(R.id.budgetName);
        assertEquals("June", name.getText().toString());
        name.setText("Holidays");
        ((EditText) page.findViewById(R.id.initialAmount)).setText("50");
        // Saves the new name and an initial amount of 50 through the options menu.
        configure.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();

        // Only one budget exists, so the first stored one is the renamed June, and its start date
        // must be unchanged.
        Budget stored = data.budgets().get(0);
        assertEquals("Holidays", stored.comment);
        assertEquals(50, stored.initialBalance, 0);
        assertEquals(june.start_date, stored.start_date);
        // Renaming also updates the title in the user's own-budget entry and the name part of the
        // recent entry, while the gid stays the same.
        assertEquals("Holidays", data.ownBudgets().get(0).budgetTitle);
        assertTrue(data.preferences.getRecentBudget().startsWith("Holidays[ID]" + june.gid));
        assertEquals(1, page.pops);
        // A freshly built home page shows the new name as its title.
        assertEquals("Holidays", HomePageTest.home().getTitle().toString());
    }

    @Test
    public void deletingAfterConfirmationRemovesTheBudgetAndItsRecentEntry() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        Budget june = june(data);
        PageHost home = HomePageTest.home();
        HomePageTest.budgetAction(home, R.id.delete_budget);
        // The confirmation dialog is found by its tag; clicking its positive button performs the
        // delete.
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteBudget");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(data.budgets().isEmpty());
        // Once the only budget is gone, the current id is empty and the recent entry no longer
        // mentions June.
        assertEquals("", data.preferences.getCurrentId());
        assertFalse(data.preferences.getRecentBudget().contains(june.gid));
        // The home page switches to its empty state after the deletion.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_recyclerView).getVisibility());
    }
}
