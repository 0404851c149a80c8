/*
 * Checks both ways of choosing the current budget: the SelectBudget dialog that the home page
 * opens when no budget is selected, and the BudgetPickerFragment page. Both paths must store the
 * picked gid as the current id and put it at the front of the recent-budget string. The dialog
 * path also sets the host's title; the page path leaves by popping once.
 */
package com.welrotor.diamondcoming.isavemoneygo.dashboard;

import static com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport.inRow;
import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetPickerFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Switching between two budgets, from the home page's picker dialog and from the picker page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class SwitchBudgetTest {

    @Test
    public void withNoBudgetSelectedTheHomePageAsksForOneAndShowsThePickedBudget() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        data.budget("June");
        Budget july = data.budget("July");

        // No budget is selected, so building the home page opens SelectBudget as a child fragment
        // of BudgetsFragment.
        PageHost host = HomePageTest.home();
        BudgetsFragment page = (BudgetsFragment) host.getSupportFragmentManager().findFragmentByTag("BudgetsFragment");
        SelectBudget dialog = (SelectBudget) page.getChildFragmentManager().findFragmentByTag("SelectBudget");
        RecyclerView list = dialog.getDialog().findViewById(R.id.list_budgets);
        // idle() runs before the tap so the list's rows are bound and inRow can find July.
        idle();
        PageHost.tap(list, inRow(list, "July", R.id.name));

        assertEquals(july.gid, data.preferences.getCurrentId());
        assertTrue(data.preferences.getRecentBudget().startsWith("July[ID]" + july.gid));
        assertEquals("July", host.getTitle().toString());
    }

    @Test
    public void pickingABudgetOnThePickerPageSelectsItAndGoesBack() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        Budget june = data.budget("June");
        data.budget("July");
        // August is selected first so the picker page has a current budget; June is then picked
        // from the three.
        data.preferences.setSelectedBudget(data.budget("August").gid);

        PageHost host = PageHost.show(BudgetPickerFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.list_budgets);
        idle();
        PageHost.tap(list, inRow(list, "June", R.id.name));

        assertEquals(june.gid, data.preferences.getCurrentId());
        assertTrue(data.preferences.getRecentBudget().startsWith("June[ID]" + june.gid));
        // pops counts the back-stack pops PageHost recorded; exactly one means the page went back
        // once after the pick.
        assertEquals(1, host.pops);
    }
}
