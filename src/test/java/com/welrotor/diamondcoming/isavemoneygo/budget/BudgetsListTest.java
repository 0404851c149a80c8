/*
 * Exercises the budgets list fragment by swiping a row and tapping one of its revealed actions,
 * then checks both the list and the stored data. rowOf finds a row by the text of its title view
 * among the currently attached children, so it only sees rows the RecyclerView has laid out.
 * Archiving is checked against the stored own-budget entries and the current-budget preference.
 * Deleting is checked against the stored budgets and the recent-budget preference.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The active and archived budgets list (drawer page 4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class BudgetsListTest {

    /**
     * Returns the child index, not an adapter position; if no row matches, an AssertionError names
     * the missing title.
     */
    private static int rowOf(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())) return i;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * idle() after the tap lets the resulting writes and list refresh finish before the caller
     * asserts.
     */
    private static void swipeAndTap(RecyclerView list, String title, int action) {
        ViewGroup row = PageHost.swipeRow(list, rowOf(list, title));
        PageHost.tap(list, row.findViewById(action));
        idle();
    }

    @Test
    public void archivingMovesABudgetToTheArchivedList() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        Budget june = data.budget("June");
        data.budget("July");
        data.preferences.setSelectedBudget(june.gid);
        PageHost host = PageHost.show(BudgetsActiveFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.budgets_list);
        assertEquals(2, list.getAdapter().getItemCount());

        swipeAndTap(list, "June", R.id.txt_archive);
        assertEquals(1, list.getAdapter().getItemCount());
        // After archiving, June's own-budget entry must carry active 2 while July's keeps 1.
        for (UserOwnBudget own : data.ownBudgets()) assertEquals(own.budgetGid.equals(june.gid) ? 2 : 1, own.active);
        // June was the selected budget, so archiving it must clear the current id to an empty
        // string.
        assertEquals("", data.preferences.getCurrentId());

        // The archive_only control switches the list to archived budgets, where June is then the
        // first and only row.
        host.findViewById(R.id.archive_only).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, rowOf(list, "June"));
    }

    @Test
    public void deletingFromTheListTrashesTheBudgetAndItsRecentEntry() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        Budget june = data.budget("June");
        data.preferences.setSelectedBudget(june.gid);
        // The recent entry is built as name, "[ID]", then gid; after the delete, the recent entry
        // must no longer contain June's gid.
        data.preferences.setRecentBudget("June[ID]" + june.gid);
        PageHost host = PageHost.show(BudgetsActiveFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.budgets_list);

        swipeAndTap(list, "June", R.id.txt_delete);
        assertTrue(data.budgets().isEmpty());
        assertEquals("", data.preferences.getCurrentId());
        assertFalse(data.preferences.getRecentBudget().contains(june.gid));
    }
}
