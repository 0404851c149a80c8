/*
 * Shows the budgets fragment in a PageHost and checks either the selected budget's title, totals
 * and row amounts, or the empty state with its create button. The tall-screen qualifier gives the
 * RecyclerView room to lay out the rows the lookups search. The static helpers home and
 * budgetAction are also used by BudgetActionsTest to reach the budget actions.
 */
package com.welrotor.diamondcoming.isavemoneygo.dashboard;

import static com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport.inRow;
import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewBudgetActivity;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The home page: the current budget with its totals, or the empty state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class, qualifiers = "h1600dp")
public class HomePageTest {

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Advances the main looper by one simulated second after showing the fragment, so its loads
     * and list layout finish before callers inspect views.
     */
    static PageHost home() {
        PageHost host = PageHost.show(BudgetsFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return host;
    }

    /** Opens the home page's budget actions and picks one. */
    static void budgetAction(PageHost host, int button) {
        // The action dialog is found by the "BudgetActions" tag, and the chosen button is looked
        // up in that dialog's own views, not in the host's.
        host.findViewById(R.id.moreAction).performClick();
        idle();
        DialogFragment actions = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("BudgetActions");
        actions.getDialog().findViewById(button).performClick();
        idle();
    }

    @Test
    public void theCurrentBudgetShowsItsTitleTotalsCategoriesAndIncomes() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        // Sets the currency locale so amounts are formatted as US dollars with comma thousands
        // separators.
        data.preferences.setCurrency("en_US");
        Budget budget = data.budget("June");
        Category food = data.category(budget, "Food", 300);
        data.expense(food, "Market", 120);
        data.income(budget, "Salary", 1000);
        data.preferences.setSelectedBudget(budget.gid);

        PageHost host = home();
        assertEquals("June", host.getTitle().toString());
        RecyclerView list = host.findViewById(R.id.listBudgets);
        // Net income is the 1000 salary, the budgeted total is Food's 300, and spent is the 120
        // market expense.
        assertEquals("$1,000.00", text(list.findViewById(R.id.net_income_value)));
        assertEquals("$300.00", text(list.findViewById(R.id.total_budgeted_value)));
        assertEquals("$120.00", text(list.findViewById(R.id.spent_value)));
        // The Food row shows what is left: 300 budgeted minus 120 spent gives 180.
        assertEquals("$180.00", text(inRow(list, "Food", R.id.budgetValue)));
        assertEquals("$1,000.00", text(inRow(list, "Salary", R.id.budgetValue)));
    }

    @Test
    public void withoutABudgetTheEmptyStateLeadsToCreatingOne() {
        // Only the support object is created and no budget is added, so nothing is selected.
        new BudgetsTestSupport();
        PageHost host = home();
        assertEquals(View.VISIBLE, host.findViewById(R.id.empty_recyclerView).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.listBudgetsWrapper).getVisibility());

        host.findViewById(R.id.create_budget).performClick();
        // The create button starts NewBudgetActivity, read back as the host's next started
        // activity.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NewBudgetActivity.class.getName(), started.getComponent().getClassName());
    }
}
