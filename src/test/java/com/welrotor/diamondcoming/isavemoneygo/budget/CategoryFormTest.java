/*
 * Drives the category form under Robolectric against Firestore, then checks what the form stored
 * and what the synced budget reports. Before each test, setup sets a fresh user identifier, writes
 * one budget and starts the application's current-budget sync on that budget. This lets the tests
 * expect category saves to show up in that budget's planned total. Forms are shown in a PageHost,
 * typed into and saved through the save menu item, and storedCategories reads the results back.
 * Firestore calls and fragment work are followed by idle() because their results arrive as
 * main-looper tasks.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.UUID;

/** Creating and editing a category through the category form and its calculator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class CategoryFormTest {
    /**
     * One Firestore instance per test object, shared by the setup write, the category reads and
     * the FbBudget and FbCategory helpers.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Budget budget;
    private SyncBudgetObject home;

    @Before
    public void theCurrentBudget() {
        // A new random identifier each run means no two tests share a user.
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(UUID.randomUUID().toString());
        budget = new Budget();
        budget.comment = "June";
        // The budget's gid is used by every later step: the sync, the category query and the
        // budget_gid of written categories.
        new FbBudget(db).write(budget, BudgetsTestSupport.ignore());
        // Runs the write's queued callbacks before the sync starts reading the budget.
        idle();
        // the home page syncs the current budget into the application
        home = ((ISaveMoneyApplication) RuntimeEnvironment.getApplication()).getCurrentBudget();
        // The listener ignores updates, because the tests read the synced budget through
        // home.getBudget() instead.
        home.startSync(budget.gid, (items, b, all) -> { });
        idle();
    }

    @After
    public void stopSync() {
        // Detaches the sync started in setup, so it does not keep listening once the test is over.
        home.stopListening();
    }

    /**
     * Reads every category of the test budget. The listener fills found, and idle() lets the read
     * finish before the list is returned. Because onError does nothing, a failed read returns an
     * empty list.
     */
    private ArrayList<Category> storedCategories() {
        ArrayList<Category> found = new ArrayList<>();
        new FbCategory(db).getForBudget(budget.gid, new OnListOfEntryRead<Category>() {
            @Override public void onRead(ArrayList<Category> list) { found.addAll(list); }
            @Override public void onError(ISAError error) { }
        });
        idle();
        return found;
    }

    /**
     * requireView throws if the form has no view yet, so the form must already be shown in a host.
     */
    private static EditText field(NewCategory form, int id) {
        return form.requireView().findViewById(id);
    }

    /**
     * The save menu item is passed straight to onOptionsItemSelected, as a toolbar tap would pass
     * it. idle() then lets the write and its follow-ups complete.
     */
    private static void save(NewCategory form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    @Test
    public void categoryCreatedWithTheCalculatorThenEditedChangesThePlannedTotal() {
        NewCategory add = NewCategory.newInstance(new Bundle());
        PageHost host = PageHost.show(add);
        field(add, R.id.title).setText("Rent");
        // Opening the calculator adds a dialog fragment tagged "calculator" to the host's fragment
        // manager. It is found only after idle() has run the commit.
        add.requireView().findViewById(R.id.calculator).performClick();
        idle();
        DialogFragment calculator = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("calculator");
        AlertDialog dialog = (AlertDialog) calculator.getDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("450+50");
        // Confirming evaluates the typed expression. Here 450+50 is expected back in the amount
        // field as "500", with no decimal part.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("500", field(add, R.id.amount).getText().toString());
        save(add);
        ArrayList<Category> stored = storedCategories();
        assertEquals(1, stored.size());
        assertEquals("Rent", stored.get(0).title);
        assertEquals(500, stored.get(0).amount, 0);
        // With one category of 500, the synced budget's planned total is expected to be 500 too.
        assertEquals(500, home.getBudget().planned, 0);

        // edit, as the category's page opens it
        Bundle args = new Bundle();
        // A bundle holding the category's gid opens the form in edit mode, while an empty bundle,
        // as above, opens it for a new category.
        args.putString("gid", stored.get(0).gid);
        NewCategory edit = NewCategory.newInstance(args);
        PageHost.show(edit);
        assertEquals("Rent", field(edit, R.id.title).getText().toString());
        field(edit, R.id.amount).setText("650");
        save(edit);
        stored = storedCategories();
        // Still one stored category, so saving the edit replaces the entry rather than adding a
        // second. Planned then moves from 500 to 650.
        assertEquals(1, stored.size());
        assertEquals(650, stored.get(0).amount, 0);
        assertEquals(650, home.getBudget().planned, 0);
    }

    @Test
    public void anEditedCategoryKeepsTheDateItWasAdded() {
        Category rent = new Category();
        rent.budget_gid = budget.gid;
        rent.title = "Rent";
        rent.amount = 500;
        // insert_date is set by hand so the test can tell whether saving an edit rewrites it.
        rent.insert_date = 1750000000L;
        new FbCategory(db).write(rent, BudgetsTestSupport.ignore());
        idle();
        Bundle args = new Bundle();
        args.putString("gid", rent.gid);
        NewCategory edit = NewCategory.newInstance(args);
        PageHost.show(edit);
        field(edit, R.id.amount).setText("650");
        save(edit);
        // The edit changed only the amount, and the stored insert_date must still be the value
        // written above.
        assertEquals(1750000000L, storedCategories().get(0).insert_date);
    }

    @Test
    public void theCalculatorKeepsEveryDigitOfTheAmountAndDeletesOneAtATime() {
        NewCategory add = NewCategory.newInstance(new Bundle());
        PageHost host = PageHost.show(add);
        // Seven integer digits plus two decimals, so any rounding or cut-off when the calculator
        // loads the amount would show in the display.
        field(add, R.id.amount).setText("1234567.89");
        add.requireView().findViewById(R.id.calculator).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("calculator")).getDialog();
        EditText display = dialog.findViewById(R.id.editText1);
        assertEquals("1234567.89", display.getText().toString());
        // Moves the cursor to the end so the delete key acts on the last character.
        display.setSelection(display.length());
        // The delete key is pressed with a raw ACTION_DOWN event rather than performClick. One
        // press is expected to remove only the last digit, turning 1234567.89 into 1234567.8.
        dialog.findViewById(R.id.button_del).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("1234567.8", display.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1234567.8", field(add, R.id.amount).getText().toString());
    }

    @Test
    public void aCategoryNeedsAName() {
        NewCategory form = NewCategory.newInstance(new Bundle());
        PageHost host = PageHost.show(form);
        // Only an amount is filled in; the title stays empty.
        field(form, R.id.amount).setText("80");
        save(form);
        assertNotNull(field(form, R.id.title).getError());
        // pops counts popBackStack calls on the host, so 0 means the form stayed open after the
        // refused save.
        assertEquals(0, host.pops);
        assertTrue(storedCategories().isEmpty());
    }
}
