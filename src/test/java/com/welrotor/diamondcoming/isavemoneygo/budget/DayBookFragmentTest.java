/*
 * Stores a budget spanning twenty days on either side of today's noon and selects it. Two
 * transactions are dated today and one yesterday, and the day book page is shown with the budget's
 * range in milliseconds. The first tab must list today's Lunch and Salary with the day's In and
 * Out totals. Selecting the tab at index 1 must switch the list and totals to yesterday's Taxi
 * alone. Expected totals use the locale derived from the stored currency preference, formatted
 * through CurrencyFormat.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static com.welrotor.diamondcoming.isavemoneygo.budget.TransactionsFragmentTest.titles;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

/** Page 115: the current budget's transactions of one day (today, yesterday) with the day's totals. */
@RunWith(RobolectricTestRunner.class)
public class DayBookFragmentTest {
    /**
     * Seconds in one day; every transaction and budget date in this test is in seconds.
     */
    private static final long DAY = 24 * 3600L;
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Test
    public void groupsTheBudgetsTransactionsByDayWithDayTotals() {
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        // getFirstHourOfDay works in milliseconds, so the result is divided by 1000 and 12 hours
        // is added. Salary at noon minus an hour stays today, and Taxi at noon minus DAY falls on
        // yesterday.
        long noonToday = Util.getFirstHourOfDay(System.currentTimeMillis()) / 1000 + 12 * 3600;
        Budget budget = new Budget();
        budget.start_date = noonToday - 20 * DAY;
        budget.end_date = noonToday + 20 * DAY;
        new FbBudget(db).write(budget, new OnEntryRead<Budget>() {
            @Override public void onRead(Budget entry) { }
            @Override public void onDelete(Budget entry) { }
            @Override public void onError(ISAError error) { }
        });
        preferences.setSelectedBudget(budget.gid);
        expense(budget.gid, "Lunch", 12.5, noonToday);
        income(budget.gid, "Salary", 1000, noonToday - 3600);
        expense(budget.gid, "Taxi", 30, noonToday - DAY);
        // The writes above are not idled one by one; this single idle() lets all of them finish
        // before the page is shown.
        idle();
        Bundle args = new Bundle();
        // The page's arguments carry only the date range, in milliseconds, so the stored second
        // values are multiplied by 1000.
        args.putLong("startDate", budget.start_date * 1000L);
        args.putLong("endDate", budget.end_date * 1000L);

        PageHost host = PageHost.show(DayBookFragment.newInstance(args));

        Locale locale = CCurrency.getCurrencyCode(preferences.getCurrency());
        // Today lists Lunch at noon and Salary an hour earlier; Taxi, a day back, must not appear.
        assertEquals(Arrays.asList("Lunch", "Salary"), titles(host.findViewById(R.id.listTransactions)));
        assertEquals("In: " + CurrencyFormat.format(1000, locale), ((TextView) host.findViewById(R.id.income)).getText().toString());
        assertEquals("Out: " + CurrencyFormat.format(12.5, locale), ((TextView) host.findViewById(R.id.expense)).getText().toString());

        ((TabLayout) host.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();

        assertEquals(Arrays.asList("Taxi"), titles(host.findViewById(R.id.listTransactions)));
        assertEquals("In: " + CurrencyFormat.format(0, locale), ((TextView) host.findViewById(R.id.income)).getText().toString());
        // Yesterday has no income, so In shows a formatted zero, while Out is Taxi's 30.
        assertEquals("Out: " + CurrencyFormat.format(30, locale), ((TextView) host.findViewById(R.id.expense)).getText().toString());
    }

    private void expense(String budget, String title, double amount, long date) {
        Expense expense = new Expense();
        expense.budget_gid = budget;
        expense.title = title;
        expense.amount = amount;
        expense.transaction_date = date;
        expense.status = 1;
        new FbExpense(db).write(expense, new SoftDeleteExpenseListener());
    }

    private void income(String budget, String title, double amount, long date) {
        Income income = new Income();
        income.budget_gid = budget;
        income.title = title;
        income.amount = amount;
        income.transaction_date = date;
        new FbIncome(db).write(income, new SoftDeleteIncomeListener());
    }
}
