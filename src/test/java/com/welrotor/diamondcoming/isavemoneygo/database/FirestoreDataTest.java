/*
 * Exercises the Fb* stores and SyncBudgetObject against the Firestore instance the test runtime
 * provides. Store results arrive through callbacks run on the main looper, so each write or read
 * is followed by idle() before any check. Got collects every callback into lists plus the last
 * error, so one object serves single reads, list reads and deletes. The tests cover a label read
 * back by user, sync totals that move as an expense is added and deleted, and the errors for a
 * missing account and for updating an expense that was never written.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookSdk;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.UUID;

/** The Fb* stores and the budget sync layer over the in-memory Firestore. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreDataTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Collects what a store hands to its callback. */
    private static class Got<T> implements OnEntryRead<T>, OnListOfEntryRead<T> {
        final ArrayList<T> read = new ArrayList<>();
        final ArrayList<T> deleted = new ArrayList<>();
        /**
         * Holds only the latest error; a second onError replaces the first.
         */
        ISAError error;

        @Override public void onRead(T entry) { read.add(entry); }
        @Override public void onRead(ArrayList<T> list) { read.addAll(list); }
        @Override public void onDelete(T entry) { deleted.add(entry); }
        @Override public void onError(ISAError e) { error = e; }
    }

    @Test
    public void labelWrittenComesBackInTheUsersList() {
        String user = UUID.randomUUID().toString();
        FbLabel labels = new FbLabel(db);
        Label label = new Label();
        label.user_gid = user;
        label.title = "Groceries";
        // write returns the new document's gid, and the list read must carry that same gid back.
        String gid = labels.write(label);
        idle();

        Got<Label> got = new Got<>();
        labels.getList(user, got);
        idle();
        assertEquals(1, got.read.size());
        assertEquals(gid, got.read.get(0).gid);
        assertEquals("Groceries", got.read.get(0).title);
    }

    @Test
    public void expenseAddedAndDeletedMovesTheSyncedBudgetTotals() {
        // The Facebook SDK is initialised before SyncBudgetObject is created from the application.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Budget budget = new Budget();
        budget.comment = "May";
        new FbBudget(db).write(budget, new Got<>());
        Category category = new Category();
        // budget.gid is read after the budget's write and links the category to it; the sync below
        // starts from the same gid.
        category.budget_gid = budget.gid;
        category.title = "Food";
        category.amount = 100;
        new FbCategory(db).write(category, new Got<>());
        idle();

        SyncBudgetObject sync = new SyncBudgetObject(RuntimeEnvironment.getApplication());
        ArrayList<Budget> changes = new ArrayList<>();
        // The listener records each changed budget, while the sync keeps its own totals, read
        // through getBudget.
        sync.startSync(budget.gid, (items, b, all) -> changes.add(b));
        idle();
        assertEquals("May", sync.getBudget().comment);
        // planned equals the single category's amount, 100.
        assertEquals(100, sync.getBudget().planned, 0);

        Expense expense = new Expense();
        expense.budget_gid = budget.gid;
        expense.category_gid = category.gid;
        expense.amount = 25.5;
        expense.active = 1;
        FbExpense expenses = new FbExpense(db);
        expenses.write(expense, new Got<>());
        idle();
        // The one 25.5 expense becomes the budget's expense total and can be found by its own gid
        // together with its category's gid.
        assertEquals(25.5, sync.getBudget().expenses, 0);
        assertEquals(25.5, sync.getExpense(expense.gid, category.gid).amount, 0);

        // Deleting brings the total back to 0 and empties the sync's expense list; stopListening
        // then ends the sync's listening before the test finishes.
        expenses.delete(expense);
        idle();
        assertEquals(0, sync.getBudget().expenses, 0);
        assertTrue(sync.getAllExpenses().isEmpty());
        sync.stopListening();
    }

    @Test
    public void readingAMissingAccountReportsAnError() {
        Got<Account> got = new Got<>();
        new FbAccount(db).getAccount("no-such-account", got);
        idle();
        assertTrue(got.read.isEmpty());
        assertNotNull(got.error);
        // A read of a missing document reaches onError with the description No document and never
        // calls onRead.
        assertEquals("No document", got.error.description);
    }

    @Test
    public void updatingAnExpenseThatWasNeverWrittenFails() {
        Expense expense = new Expense();
        expense.gid = "never-written";
        Got<Expense> got = new Got<>();
        // Updating a gid that has no document fails with a message containing Update expense
        // failed, and must not create the document: the get that follows finds nothing and reports
        // no error either.
        new FbExpense(db).update(expense, got);
        idle();
        assertTrue(got.read.isEmpty());
        assertNotNull(got.error);
        assertTrue(got.error.message.contains("Update expense failed."));
        Got<Expense> read = new Got<>();
        new FbExpense(db).get("never-written", read);
        idle();
        assertTrue(read.read.isEmpty());
        assertNull(read.error);
    }
}
