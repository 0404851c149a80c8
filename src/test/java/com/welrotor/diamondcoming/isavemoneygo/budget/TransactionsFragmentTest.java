/*
 * Shows the TransactionsFragment over expenses and incomes that all belong to one random user and
 * budget, then reads the titles of the rows it lays out. Dates are stored in seconds, built from
 * noonToday so that day offsets stay clear of midnight. The tests cover the default range and its
 * newest-first order, a filter to incomes sorted by amount, a start date picked on the page, and
 * an entry early on the first day of the range.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/** Page 223: the user's expenses and incomes of the last seven days, with the filter dialog. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsFragmentTest {
    /**
     * One day in seconds, 86400, to match transaction dates that are stored in seconds.
     */
    private static final long DAY = 24 * 3600L;
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final String user = UUID.randomUUID().toString();
    private final String budget = UUID.randomUUID().toString();
    private long noonToday;

    @Before
    public void setUp() {
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(user);
        // getFirstHourOfDay works in milliseconds; its result is turned into seconds, and twelve
        // hours are added to reach noon today.
        noonToday = Util.getFirstHourOfDay(System.currentTimeMillis()) / 1000 + 12 * 3600;
    }

    /**
     * Writes one expense for the test user and budget with status 1; the test idles once after all
     * its writes.
     */
    private void expense(String title, double amount, long date) {
        Expense expense = new Expense();
        expense.user_gid = user;
        expense.budget_gid = budget;
        expense.title = title;
        expense.amount = amount;
        expense.transaction_date = date;
        expense.status = 1;
        new FbExpense(db).write(expense, new SoftDeleteExpenseListener());
    }

    private void income(String title, double amount, long date) {
        Income income = new Income();
        income.user_gid = user;
        income.budget_gid = budget;
        income.title = title;
        income.amount = amount;
        income.transaction_date = date;
        income.status = 1;
        new FbIncome(db).write(income, new SoftDeleteIncomeListener());
    }

    /** The titles of the rows the list shows, top to bottom. */
    static List<String> titles(RecyclerView list) {
        // The list has to be measured and laid out at a fixed 1080 by 4000 size, or it would have
        // no child views to read; rows beyond that height would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsExpensesAndIncomesNewestFirst() {
        expense("Groceries", 42.5, noonToday - DAY);
        income("Salary", 1000, noonToday - 3 * DAY);
        expense("Rent", 700, noonToday - 20 * DAY);
        idle();

        PageHost host = PageHost.show(TransactionsFragment.newInstance());

        // Groceries from one day ago comes before Salary from three days ago, and Rent from twenty
        // days ago is outside the default range.
        assertEquals(Arrays.asList("Groceries", "Salary"), titles(host.findViewById(R.id.listTransactions)));
        assertEquals("Transactions", host.getTitle().toString());
    }

    @Test
    public void filterShowsOnlyIncomesSortedByAmount() {
        expense("Groceries", 42.5, noonToday);
        income("Salary", 1000, noonToday - DAY);
        income("Refund", 15, noonToday - 2 * DAY);
        income("Gift", 50, noonToday - 3 * DAY);
        idle();
        PageHost host = PageHost.show(TransactionsFragment.newInstance());

        host.findViewById(R.id.filterTransactions).performClick();
        idle();
        // The page is found under the tag "Transactions", and its filter dialog lives in the
        // page's child fragment manager.
        TransactionsFragment page = (TransactionsFragment) host.getSupportFragmentManager().findFragmentByTag("Transactions");
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("TransactionsFilterDg");
        dialog.requireView().findViewById(R.id.incomeOnly).performClick();
        dialog.requireView().findViewById(R.id.amount).performClick();
        dialog.requireView().findViewById(R.id.descending).performClick();
        dialog.requireView().findViewById(R.id.applyView).performClick();
        idle();

        // With only incomes kept and amounts sorted high to low, the order is Salary 1000, Gift
        // 50, Refund 15; Groceries drops out.
        assertEquals(Arrays.asList("Salary", "Gift", "Refund"), titles(host.findViewById(R.id.listTransactions)));
    }

    @Test
    public void anEarlierStartDatePickedOnThePageWidensTheList() {
        expense("Groceries", 42.5, noonToday - DAY);
        expense("Rent", 700, noonToday - 20 * DAY);
        idle();
        PageHost host = PageHost.show(TransactionsFragment.newInstance());

        host.findViewById(R.id.start_date).performClick();
        idle();
        TransactionsFragment page = (TransactionsFragment) host.getSupportFragmentManager().findFragmentByTag("Transactions");
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("date_picker")).getDialog();
        Calendar start = Calendar.getInstance();
        // Thirty days before noon today, converted to milliseconds for the Calendar; only its
        // year, month and day go to the picker.
        start.setTimeInMillis((noonToday - 30 * DAY) * 1000);
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // With the start moved 30 days back, Rent from twenty days ago joins Groceries.
        assertEquals(Arrays.asList("Groceries", "Rent"), titles(host.findViewById(R.id.listTransactions)));
    }

    @Test
    public void entryEarlyOnTheFirstDayOfTheRangeIsListed() {
        // One in the morning, seven days before today: the start of that day plus 3600 seconds,
        // checking that the range starts at the beginning of that day and not at this hour.
        long sevenDaysAgoMorning = Util.getFirstHourOfDay((noonToday - 7 * DAY) * 1000) / 1000 + 3600;
        expense("Breakfast", 8, sevenDaysAgoMorning);
        idle();

        PageHost host = PageHost.show(TransactionsFragment.newInstance());

        assertEquals(Arrays.asList("Breakfast"), titles(host.findViewById(R.id.listTransactions)));
    }
}
