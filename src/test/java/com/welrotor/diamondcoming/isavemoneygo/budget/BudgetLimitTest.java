/*
 * Checks the free-plan limit on budgets through MainActivity. mainWith stores the given number of
 * budgets for a fresh user, starts the activity, and drains every activity the start itself
 * opened, so the next started activity seen is one the test triggered. At three budgets, drawer
 * page 346 and page 7 through gotoFragment must both show the dialog tagged askUpgradeDialog and
 * start nothing. At two budgets, the drawer page starts NewBudgetActivity.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The free plan keeps three budgets: a fourth, new or copied, opens the upgrade dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class BudgetLimitTest {

    private static MainActivity mainWith(int budgets) {
        BudgetsTestSupport data = new BudgetsTestSupport();
        // Budget names run from "Budget 1" up to the count, each written and idled by
        // BudgetsTestSupport.
        for (int i = 1; i <= budgets; i++) data.budget("Budget " + i);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Each call pops one recorded start, and the loop stops at the first null, leaving the
        // queue empty for the test's own assertions.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened is not part of the test
        }
        return main;
    }

    @Test
    public void aFourthNewBudgetShowsTheUpgradeDialogInsteadOfTheForm() {
        MainActivity main = mainWith(3);
        main.onNavigationDrawerItemSelected(346, new Bundle());
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("askUpgradeDialog"));
        // A null start here shows that the form activity was not opened, only the dialog.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void belowTheLimitTheNewBudgetFormOpens() {
        MainActivity main = mainWith(2);
        main.onNavigationDrawerItemSelected(346, new Bundle());
        idle();
        assertEquals(NewBudgetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFourthBudgetByCopyIsStoppedToo() {
        MainActivity main = mainWith(3);
        main.gotoFragment(7, new Bundle());
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("askUpgradeDialog"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
