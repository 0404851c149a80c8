/*
 * Walks through NewBudgetActivity under Robolectric. It names a budget, picks a Salary income and
 * a Housing category from the template list, and saves each one through its own dialog. The
 * category dialog first gets an empty title, which must be refused before "Rent" is accepted.
 * After done, BudgetsTestSupport reads back the stored budget, its category and its income,
 * together with the preferences that mark the new budget as current and recent.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport.inRow;
import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Creating a budget from the basic template. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class NewBudgetTest {

    /**
     * idle() comes first so that the dialog fragment opened by the previous tap has been added
     * before it is looked up by tag.
     */
    private static Dialog form(NewBudgetActivity activity, String tag) {
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void theBudgetIsStoredWithThePickedIncomesAndCategoriesAndAnUnnamedCategoryIsRefused() {
        // Created before the activity; its budgets(), categories(), incomes() and preferences are
        // used at the end to see what the activity stored.
        BudgetsTestSupport data = new BudgetsTestSupport();
        NewBudgetActivity activity = Robolectric.buildActivity(NewBudgetActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.budgetName)).setText("Home");
        activity.findViewById(R.id.next).performClick();
        // Moving on from the name screen needs the main looper advanced by a second of time, not
        // just idled, before the template list under listBudgetItem can be used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.listBudgetItem);

        // inRow finds the add button in the row whose text is "Salary", so the test does not
        // depend on where the row sits in the list.
        PageHost.tap(list, inRow(list, "Salary", R.id.btn_add));
        Dialog income = form(activity, "CreateBudgetIncomeFrom");
        ((EditText) income.findViewById(R.id.amount)).setText("2500");
        income.findViewById(R.id.btn_save).performClick();
        idle();

        PageHost.tap(list, inRow(list, "Housing", R.id.btn_add));
        Dialog category = form(activity, "CreateBudgetCategoryFrom");
        EditText title = category.findViewById(R.id.titleCategory);
        // The title is cleared on purpose so the first save goes through the empty-name check.
        title.setText("");
        ((EditText) category.findViewById(R.id.amountCategory)).setText("800");
        category.findViewById(R.id.btn_saveCategory).performClick();
        idle();
        assertNotNull(title.getError());
        assertTrue(category.isShowing());
        title.setText("Rent");
        category.findViewById(R.id.btn_saveCategory).performClick();
        idle();
        // The counters count what was picked: one income and one category, with the refused
        // attempt not counted.
        assertEquals("1 incomes", ((TextView) activity.findViewById(R.id.numberIncomes)).getText().toString());
        assertEquals("1 categories", ((TextView) activity.findViewById(R.id.numberCategory)).getText().toString());

        activity.findViewById(R.id.done).performClick();
        idle();
        assertTrue(activity.isFinishing());
        List<Budget> budgets = data.budgets();
        assertEquals(1, budgets.size());
        Budget budget = budgets.get(0);
        assertEquals("Home", budget.comment);
        List<Category> categories = data.categories(budget.gid);
        assertEquals(1, categories.size());
        assertEquals("Rent", categories.get(0).title);
        assertEquals(800, categories.get(0).amount, 0);
        List<Income> incomes = data.incomes(budget.gid);
        assertEquals(1, incomes.size());
        assertEquals("Salary", incomes.get(0).title);
        assertEquals(2500, incomes.get(0).amount, 0);
        // The finished budget becomes the current one, and the recent-budget string starts with
        // its name, "[ID]" and its gid.
        assertEquals(budget.gid, data.preferences.getCurrentId());
        assertTrue(data.preferences.getRecentBudget().startsWith("Home[ID]" + budget.gid));
    }
}
