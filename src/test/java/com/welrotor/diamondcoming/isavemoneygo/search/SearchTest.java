/*
 * Creates a signed-in user with two expenses and one income, then drives the search page and the
 * results page inside PageHost. The first test types a query and checks several effects. The
 * search page should pass the keyword to the results page through the started intent, add the
 * query to the local recent list and mark the user's legacy data as synced. The test then opens
 * the results for that keyword and taps the only match. The second test opens the results directly
 * with a keyword that matches nothing. RecyclerView rows exist only after layout has measured and
 * placed the list.
 */
package com.welrotor.diamondcoming.isavemoneygo.search;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnDocRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.LocalSearchDataBase;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Pages 5101 (search) and 5102 (its results), answered by the searchTransactionCall function. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String uid;
    private String groceriesGid;

    @Before
    public void signedInUserWithTransactions() {
        // The new account becomes the current user; its uid serves as the stored identifier and as
        // the owner of every document written below.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret123");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(uid);
        User user = new User();
        user.gid = uid;
        new FbUser(db).write(user);
        // The groceries gid is kept so the argument passed on the tap can be matched to this
        // expense.
        groceriesGid = expense("Weekly groceries");
        expense("Rent");
        Income income = new Income();
        income.user_gid = uid;
        income.title = "Salary";
        income.amount = 900.0;
        // Ignore discards the write callbacks, and the idle that follows completes every write
        // queued in this setup.
        new FbIncome(db).write(income, new Ignore<>());
        idle();
    }

    @Test
    public void searchFindsATransactionAndOpensIt() {
        PageHost host = PageHost.show(SearchFragment.Companion.newInstance(null));
        ((EditText) host.findViewById(R.id.searchItem)).setText("GROCER");
        // The keyword is upper case and only part of a word, so the single row expected below
        // shows that the search ignores case and matches inside titles.
        host.findViewById(R.id.pressedSearch).performClick();
        idle();

        // The search page starts the results with startActivityForResult, so the intent is read
        // from the for-result record.
        Intent opened = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(5102, opened.getIntExtra("PAGE_TO_OPEN", -1));
        // The first entry of the recent list is the query just run.
        assertEquals("GROCER", new LocalSearchDataBase(host).getRecent().get(0).getSearchText());
        assertTrue(legacyDataSynced());

        PageHost results = showResults(opened.getStringExtra("SEARCH_RESULTS_KEYWORD"));
        RecyclerView list = results.findViewById(R.id.rvSearch);
        // Without a layout pass the RecyclerView creates no children and getChildCount would be 0.
        layout(list);
        // Only "Weekly groceries" contains "GROCER"; "Rent" and "Salary" do not, so one row is
        // shown.
        assertEquals(1, list.getChildCount());
        assertEquals("Weekly groceries", ((TextView) list.getChildAt(0).findViewById(R.id.budgetItem)).getText().toString());
        assertEquals(View.GONE, results.findViewById(R.id.noResultTv).getVisibility());

        list.getChildAt(0).performClick();
        idle();
        // openedCodes and openedArgs record the pages that the results page asked PageHost to
        // open, in order; the expense argument is a string that includes the expense's gid.
        assertEquals(3, (int) results.openedCodes.get(0));
        assertTrue(results.openedArgs.get(0).getString("expense").contains(groceriesGid));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyState() {
        PageHost results = showResults("holiday");

        RecyclerView list = results.findViewById(R.id.rvSearch);
        layout(list);
        // A keyword matching nothing produces no rows, and the empty-state text is shown instead.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, results.findViewById(R.id.noResultTv).getVisibility());
    }

    /** Opens the results page as DashboardActivity does for code 5102. */
    private static PageHost showResults(String keyword) {
        Bundle args = new Bundle();
        args.putString("SEARCH_RESULTS_KEYWORD", keyword);
        PageHost host = PageHost.show(SearchResultsFragment.Companion.newInstance(args));
        idle();
        return host;
    }

    private static void layout(RecyclerView list) {
        // Exact specs of 1080 by 4000 px give the list a fixed size, so rows that fit in that area
        // are created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private String expense(String title) {
        Expense expense = new Expense();
        expense.user_gid = uid;
        expense.title = title;
        expense.amount = 25.0;
        // Every expense gets the same amount and status, so only the title tells them apart in the
        // search.
        expense.status = 1;
        // Returns the gid that the write generates.
        return new FbExpense(db).write(expense, new Ignore<>());
    }

    private boolean legacyDataSynced() {
        // The one-element array lets the anonymous listener pass out a value; it stays false when
        // the read errors or its callback does not run before idle returns.
        boolean[] synced = new boolean[1];
        new FbUser(db).get(uid, new OnDocRead<User>() {
            @Override public void onRead(User user) { synced[0] = user.getLegacyDataSynced(); }
            @Override public void onError(ISAError e) { }
        });
        idle();
        return synced[0];
    }

    /**
     * A callback that does nothing, for writes whose outcome the tests check by reading back
     * instead.
     */
    private static class Ignore<T> implements OnEntryRead<T> {
        @Override public void onRead(T entry) { }
        @Override public void onDelete(T entry) { }
        @Override public void onError(ISAError error) { }
    }
}
