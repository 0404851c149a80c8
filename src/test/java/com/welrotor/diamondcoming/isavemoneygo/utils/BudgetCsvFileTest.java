package com.welrotor.diamondcoming.isavemoneygo.utils;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.ShareListDialog;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The on-device CSV export writes a row for each income, category and expense of the current budget. */
@RunWith(RobolectricTestRunner.class)
public class BudgetCsvFileTest {

    @Test
    public void theCsvFileHoldsTheBudgetsRows() throws Exception {
        BudgetsTestSupport data = new BudgetsTestSupport();
        // The CSV amounts are matched in US dollar form ($2,000.00), so the currency locale is set
        // before the rows are added.
        data.preferences.setCurrency("en_US");
        Budget budget = data.budget("June");
        data.income(budget, "Salary", 2000);
        Category food = data.category(budget, "Food", 300);
        data.expense(food, "Groceries", 45.5);
        data.preferences.setSelectedBudget(budget.gid);

        // A one-element array carries the path out of the anonymous listener, which can only
        // capture effectively final locals.
        String[] path = {null};
        new GenerateEmailFromBudget(RuntimeEnvironment.getApplication(), new ShareListDialog() {
            @Override public void send(String file) { path[0] = file; }
        }).generateBudgetCSV();
        // send() is called later, so this waits at most 100 rounds of 10 ms and runs idle() each
        // round; if send never ran, the assertNotNull below fails.
        for (int i = 0; i < 100 && path[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }

        assertNotNull(path[0]);
        String csv = new String(Files.readAllBytes(Paths.get(path[0])), StandardCharsets.UTF_8);
        // \W+ lets any separators or quotes stand between cells; the income row holds its amount
        // twice.
        assertTrue(csv, csv.matches("(?s).*Salary\\W+\\$2,000\\.00\\W+\\$2,000\\.00.*"));
        assertTrue(csv, csv.matches("(?s).*Food\\W+\\$300\\.00.*"));
        assertTrue(csv, csv.matches("(?s).*-- Groceries\\W+\\$45\\.50.*"));
    }
}
