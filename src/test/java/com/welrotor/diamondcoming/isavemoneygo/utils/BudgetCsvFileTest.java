/*
 * Robolectric tests of GenerateEmailFromBudget. BudgetsTestSupport builds a budget with categories
 * and expenses and selects it, and the generator hands its CSV file path or its text body to
 * ShareListDialog.send. Because that output arrives asynchronously, each test polls up to 100
 * times, 10 ms apart, draining the looper each time, and then matches the output with regular
 * expressions.
 */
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
        // With en_US the amounts are formatted with a dollar sign and comma grouping.
        data.preferences.setCurrency("en_US");
        Budget budget = data.budget("June");
        data.income(budget, "Salary", 2000);
        Category food = data.category(budget, "Food", 300);
        data.expense(food, "Groceries", 45.5);
        data.expense(data.category(budget, "Rent", 800), "Landlord", 800);
        // The selected budget decides which budget is exported.
        data.preferences.setSelectedBudget(budget.gid);

        String[] path = {null};
        new GenerateEmailFromBudget(RuntimeEnvironment.getApplication(), new ShareListDialog() {
            @Override public void send(String file) { path[0] = file; }
        }).generateBudgetCSV();
        // Waits about one second at most, and stops as soon as send has delivered a path.
        for (int i = 0; i < 100 && path[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }

        assertNotNull(path[0]);
        String csv = new String(Files.readAllBytes(Paths.get(path[0])), StandardCharsets.UTF_8);
        // (?s) lets . match newlines, so the pattern searches the whole file; \W+ accepts any
        // separators, such as tabs, between the name and the two amounts.
        assertTrue(csv, csv.matches("(?s).*Salary\\W+\\$2,000\\.00\\W+\\$2,000\\.00.*"));
        assertTrue(csv, csv.matches("(?s).*Food\\W+\\$300\\.00.*"));
        assertTrue(csv, csv.matches("(?s).*-- Groceries\\W+\\$45\\.50.*"));
        // each category's expenses come right under it, then the running totals
        assertTrue(csv, csv.matches("(?s).*\nFood\t[^\n]*\n-- Groceries\t[^\n]*\n\t\t\t\t-\n.*"));
        assertTrue(csv, csv.matches("(?s).*\nRent\t[^\n]*\n-- Landlord\t[^\n]*\n\t\t\t\t-\n.*"));
    }

    @Test
    public void theTextReportListsEachCategoryWithItsExpensesThenTheTotals() throws Exception {
        BudgetsTestSupport data = new BudgetsTestSupport();
        data.preferences.setCurrency("en_US");
        Budget budget = data.budget("June");
        data.expense(data.category(budget, "Food", 300), "Groceries", 45.5);
        data.expense(data.category(budget, "Rent", 800), "Landlord", 800);
        data.preferences.setSelectedBudget(budget.gid);

        String[] text = {null};
        new GenerateEmailFromBudget(RuntimeEnvironment.getApplication(), new ShareListDialog() {
            @Override public void send(String body) { text[0] = body; }
        }).getTextFormat();
        for (int i = 0; i < 100 && text[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }

        assertNotNull(text[0]);
        assertTrue(text[0], text[0].matches("(?s).*<br/>-Food / [^<]*<br/>---Groceries / .*"));
        assertTrue(text[0], text[0].matches("(?s).*<br/>-Rent / [^<]*<br/>---Landlord / .*"));
        // The total is the sum of the category amounts: 300 + 800 = $1,100.00. It follows a rule
        // of dashes after the last expense line.
        assertTrue(text[0], text[0].matches("(?s).*(Groceries|Landlord) / [^<]*<br/><br/>-+<br/><br/>[^<]* / \\$1,100\\.00 / .*"));
    }
}
