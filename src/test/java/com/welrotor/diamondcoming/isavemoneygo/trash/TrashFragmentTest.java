/*
 * Tests the trash page, TrashFragment, against Firestore under Robolectric. Setup stores a fresh
 * user id in MyPreferences, initialises the Facebook SDK, and writes a budget with one category.
 * Each test puts an expense, a budget or an account into the trash by setting its status or
 * soft-delete value to 2, then shows the page with PageHost. It checks the row's title and kind,
 * swipes the first row, taps restore or delete and confirms the dialog. It then reads Firestore
 * back to see what was changed. PageHost.idle follows every asynchronous write or read, so later
 * steps see its result.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Drawer page 338: soft-deleted entries of the user, restored or deleted for good. */
@RunWith(RobolectricTestRunner.class)
public class TrashFragmentTest {
    /**
     * One instance serves both the writes made by the tests and the checks read back from the
     * store.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * JUnit builds a new instance for each test, so each test gets its own user id.
     */
    private final String user = UUID.randomUUID().toString();
    private Budget budget;
    private Category category;

    /**
     * Discards write callbacks; results are checked by reading the store afterwards instead.
     */
    private static class Ignore<T> implements OnEntryRead<T> {
        @Override public void onRead(T entry) { }
        @Override public void onDelete(T entry) { }
        @Override public void onError(ISAError error) { }
    }

    @Before
    public void signIn() {
        // Matches the user_gid and user id put on the entries below.
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(user);
        // The Facebook SDK needs an application id before sdkInitialize, or initialisation throws.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        budget = new Budget();
        new FbBudget(db).write(budget, new Ignore<>());
        category = new Category();
        // Links the category to the budget, and the trashed expenses to both.
        category.budget_gid = budget.gid;
        category.title = "Food";
        new FbCategory(db).write(category, new Ignore<>());
        PageHost.idle();
    }

    /** An expense of the user moved to the trash the way the lists do it (status 2). */
    private Expense trashedExpense(String title, double amount) {
        Expense expense = new Expense();
        expense.user_gid = user;
        expense.budget_gid = budget.gid;
        expense.category_gid = category.gid;
        expense.title = title;
        expense.amount = amount;
        // The expense is first written as an ordinary active entry; only the update below moves it
        // to the trash.
        expense.active = 1;
        FbExpense expenses = new FbExpense(db);
        expenses.write(expense, new Ignore<>());
        // Idles between the write and the update, so the update applies to a document that already
        // exists.
        PageHost.idle();
        // 2 marks the trash; a restored expense is expected back at status 1.
        expense.status = 2;
        expenses.update(expense, new Ignore<>());
        PageHost.idle();
        return expense;
    }

    private static RecyclerView list(PageHost host) {
        return host.findViewById(R.id.trashRv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Swipes the first row, taps the action and confirms the dialog. */
    private static void swipeTapAndConfirm(RecyclerView list, int actionId) {
        // swipeRow reveals the row's actions. The tap opens a confirmation dialog, and the action
        // runs only after its positive button is clicked.
        ViewGroup row = PageHost.swipeRow(list, 0);
        PageHost.tap(list, row.findViewById(actionId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PageHost.idle();
    }

    /**
     * get() returns a Task that is not yet complete; getResult throws IllegalStateException unless
     * the idle call has let it finish.
     */
    private DocumentSnapshot stored(String collection, String gid) {
        Task<DocumentSnapshot> read = db.collection(collection).document(gid).get();
        PageHost.idle();
        return read.getResult();
    }

    @Test
    public void restoredExpenseLeavesTheTrashAndCountsInItsBudgetAgain() {
        SyncBudgetObject sync = new SyncBudgetObject(RuntimeEnvironment.getApplication());
        // Sync starts before the expense is trashed, so the budget total is followed through
        // trashing and restoring. The callback is empty because only getBudget is read.
        sync.startSync(budget.gid, (items, b, all) -> { });
        Expense expense = trashedExpense("Lunch", 12.5);
        // A trashed expense adds nothing to its budget's expenses; the delta 0 makes the double
        // comparison exact.
        assertEquals(0, sync.getBudget().expenses, 0);

        PageHost host = PageHost.show(TrashFragment.Companion.newInstance(new Bundle()));
        RecyclerView list = list(host);
        // One trashed entry gives one laid-out row; the empty text stays hidden.
        assertEquals(1, list.getChildCount());
        assertEquals("Lunch", text(list.getChildAt(0), R.id.budgetItem));
        assertEquals("Expense", text(list.getChildAt(0), R.id.incomeStream));
        assertEquals(View.GONE, host.findViewById(R.id.noDataFound).getVisibility());

        swipeTapAndConfirm(list, R.id.txtRestore);
        assertEquals(1, stored(FbExpense.EXPENSES, expense.gid).toObject(Expense.class).status);
        // After restore the budget counts the 12.5 again.
        assertEquals(12.5, sync.getBudget().expenses, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.noDataFound).getVisibility());
        // Stops the listener so it does not outlive the test.
        sync.stopListening();
    }

    @Test
    public void expenseDeletedForGoodIsRemovedFromTheStore() {
        Expense expense = trashedExpense("Taxi", 30);
        PageHost host = PageHost.show(TrashFragment.Companion.newInstance(new Bundle()));
        RecyclerView list = list(host);
        assertEquals(1, list.getAdapter().getItemCount());

        swipeTapAndConfirm(list, R.id.txt_delete);
        // Deleting for good removes the document instead of changing its status.
        assertFalse(stored(FbExpense.EXPENSES, expense.gid).exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void budgetDeletedForGoodRemovesTheBudgetItLinksToAndLeavesTheTrash() {
        // The budget's comment is what its trash row shows as the title.
        budget.comment = "Holidays";
        new FbBudget(db).addBudgetForUSer(user, budget, 0, false);
        // The budget is marked as trashed with 2, the same value that trashes expenses and
        // accounts.
        new FbBudget(db).setSoftDelete(budget.gid, 2);
        PageHost.idle();

        PageHost host = PageHost.show(TrashFragment.Companion.newInstance(new Bundle()));
        RecyclerView list = list(host);
        assertEquals("Holidays", text(list.getChildAt(0), R.id.budgetItem));
        assertEquals("Budget", text(list.getChildAt(0), R.id.incomeStream));
        swipeTapAndConfirm(list, R.id.txt_delete);
        assertFalse(stored(FbBudget.BUDGETS, budget.gid).exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // The link between user and budget is looked up by budgetGid and must also be gone.
        Task<QuerySnapshot> links = db.collection(FbBudget.USER_OWN_BUDGETS).whereEqualTo("budgetGid", budget.gid).get();
        PageHost.idle();
        assertTrue(links.getResult().getDocuments().isEmpty());
    }

    @Test
    public void restoredAccountIsListedAgainWithItsBalance() {
        Account account = new Account();
        account.user_gid = user;
        account.name = "Wallet";
        account.balance = 40;
        FbAccount accounts = new FbAccount(db);
        // Written first, then marked with 2, so the restore must bring back the stored balance of
        // 40.
        accounts.write(account);
        PageHost.idle();
        accounts.updateSoftDeleted(account.gid, 2);
        PageHost.idle();

        PageHost host = PageHost.show(TrashFragment.Companion.newInstance(new Bundle()));
        RecyclerView list = list(host);
        assertEquals("Wallet", text(list.getChildAt(0), R.id.budgetItem));
        assertEquals("Account", text(list.getChildAt(0), R.id.incomeStream));
        swipeTapAndConfirm(list, R.id.txtRestore);
        assertEquals(0, list.getAdapter().getItemCount());
        List<Account> listed = new ArrayList<>();
        // Reads the user's accounts into a list; the idle call below lets the read finish before
        // the size is checked.
        accounts.getAll(user, new OnListOfEntryRead<Account>() {
            @Override public void onRead(ArrayList<Account> found) { listed.addAll(found); }
            @Override public void onError(ISAError error) { }
        });
        PageHost.idle();
        assertEquals(1, listed.size());
        assertEquals(40, listed.get(0).balance, 0);
    }

    @Test
    public void emptyTrashShowsTheEmptyText() {
        PageHost host = PageHost.show(TrashFragment.Companion.newInstance(new Bundle()));
        // Nothing was trashed in this test, so the list is empty.
        assertEquals(0, list(host).getAdapter().getItemCount());
        TextView empty = host.findViewById(R.id.noDataFound);
        // isShown is true only when the text view and all its ancestors are visible.
        assertTrue(empty.isShown());
        assertEquals("The trash is empty", empty.getText().toString());
    }
}
