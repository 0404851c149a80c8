/*
 * Checks an account's details screen end to end: an account and its transactions are written to
 * Firestore for a fresh user, the accounts list is shown in a PageHost, a tap on the account's row
 * yields the details activity, and its transaction list, balance and chart are read. Writes go
 * through the app's Fb writers, and PageHost.idle drains their callbacks before any screen loads.
 * The second test deletes a row by swiping it and checks the total stored on the account, not the
 * screen.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import static com.welrotor.diamondcoming.isavemoneygo.accounts.AccountsTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.AccountDetailsActivity;
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.AccDetailsFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** An account's details page, opened from the accounts list, lists its transactions and balance and charts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class AccountDetailsTest {

    @Test
    public void detailsListTheAccountsTransactionsAndItsBalance() {
        // A random user per test keeps documents that other tests left in the shared Firestore
        // instance out of this account's list.
        String user = freshUser();
        Account bank = account(user, "Bank", 100);
        Income salary = new Income();
        salary.user_gid = user;
        salary.account_gid = bank.gid;
        salary.title = "Salary";
        salary.amount = 50.0;
        // The salary is dated one day back and the rent two, so they fall on different days; that
        // fixes both the list order and the two chart points.
        salary.transaction_date = nowSeconds() - DAY;
        new FbIncome(db).write(salary, ignore());
        Expense rent = new Expense();
        rent.user_gid = user;
        rent.account_gid = bank.gid;
        rent.title = "Rent";
        rent.amount = 30.0;
        rent.transaction_date = nowSeconds() - 2 * DAY;
        new FbExpense(db).write(rent, ignore());
        PageHost.idle();

        // The list is shown only after the writes have been drained, so the Bank row exists when
        // openRow looks for it.
        AccountFragment list = AccountFragment.newInstance();
        PageHost host = PageHost.show(list);
        AccountDetailsActivity details = openRow(host, list.requireView().findViewById(R.id.list_accounts), "Bank", AccountDetailsActivity.class);

        // The details content is the fragment placed in frame_container.
        AccDetailsFragment page = (AccDetailsFragment) details.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        RecyclerView rows = page.requireView().findViewById(R.id.rev_transactions);
        assertEquals(2, rows.getAdapter().getItemCount());
        // newest first: the salary, then the rent
        assertEquals("Salary", text(rows.getChildAt(0), R.id.title));
        // Incomes show a plus sign and expenses a minus sign, both in the US currency format.
        assertEquals("+" + CurrencyFormat.format(50.0, Locale.US), text(rows.getChildAt(0), R.id.amount));
        assertEquals("-" + CurrencyFormat.format(30.0, Locale.US), text(rows.getChildAt(1), R.id.amount));
        // 100 opening balance + 50 in - 30 out
        assertEquals(CurrencyFormat.format(120.0, Locale.US), text(page.requireView(), R.id.balanceAvailable));

        // the chart tab: a running total of the amounts of the account's transactions, day by day
        assertArrayEquals(new float[]{30f, 80f}, chartTab(details, R.id.chart1), 0.001f);
    }

    @Test
    public void deletingATransactionLeavesTheOthersInTheAccountsStoredTotal() {
        String user = freshUser();
        Account bank = account(user, "Bank", 100);
        // Two incomes, 10 dated one day back and 20 dated two days back, so the 10 is the newest
        // and sits in row 0.
        for (int days = 1; days <= 2; days++) {
            Income income = new Income();
            income.user_gid = user;
            income.account_gid = bank.gid;
            income.title = "Income " + days;
            income.amount = 10.0 * days;
            income.transaction_date = nowSeconds() - days * DAY;
            new FbIncome(db).write(income, ignore());
        }
        PageHost.idle();
        AccountFragment list = AccountFragment.newInstance();
        AccountDetailsActivity details = openRow(PageHost.show(list), list.requireView().findViewById(R.id.list_accounts), "Bank", AccountDetailsActivity.class);
        AccDetailsFragment page = (AccDetailsFragment) details.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        RecyclerView rows = page.requireView().findViewById(R.id.rev_transactions);

        // Swiping row 0 reveals its delete control and the tap presses it; the check then reads
        // the account back from Firestore.
        PageHost.tap(rows, PageHost.swipeRow(rows, 0).findViewById(R.id.txt_delete));
        // the newest, 10, is gone; the 20 stays in the account's stored income total
        assertEquals(20, storedAccounts(user).get(0).incomes, 0.001);
    }
}
