/*
 * Opens a category's page in BudgetSectionFragment, picks another category from the picker dialog,
 * and saves an amount in the transfer dialog. Both categories are then read back from Firestore.
 * The local category helper writes without idling, and a single idle() after both writes settles
 * them. storedAmount reads one category's amount through a one-element array the callback fills.
 * The test first tries an amount above Food's 100 and expects an error with nothing moved, then
 * moves 30.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Moving budgeted money from a category's page to another category. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class CategoryPageTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    private static <T> OnEntryRead<T> ignore() {
        return new OnEntryRead<T>() {
            @Override public void onRead(T t) { }
            @Override public void onDelete(T t) { }
            @Override public void onError(ISAError e) { }
        };
    }

    /**
     * Unlike BudgetsTestSupport.category, this sets no user and no originalAmount and does not
     * idle; the caller idles once after writing both categories.
     */
    private Category category(Budget budget, String title, double amount) {
        Category category = new Category();
        category.budget_gid = budget.gid;
        category.title = title;
        category.amount = amount;
        new FbCategory(db).write(category, ignore());
        return category;
    }

    private double storedAmount(Category category) {
        // The array lets the anonymous callback set a value the method can return; it stays 0 if
        // no read arrives.
        double[] amount = new double[1];
        new FbCategory(db).get(category.gid, new OnEntryRead<Category>() {
            @Override public void onRead(Category c) { amount[0] = c.amount; }
            @Override public void onDelete(Category c) { }
            @Override public void onError(ISAError e) { }
        });
        idle();
        return amount[0];
    }

    @Test
    public void aTransferMovesBudgetedMoneyButNotMoreThanWhatRemains() {
        Budget budget = new Budget();
        new FbBudget(db).write(budget, ignore());
        Category food = category(budget, "Food", 100);
        Category fuel = category(budget, "Fuel", 40);
        idle();
        Bundle args = new Bundle();
        // The page reads its category from "gid" and its budget from "budgetGid".
        args.putString("gid", food.gid);
        args.putString("budgetGid", budget.gid);
        BudgetSectionFragment page = BudgetSectionFragment.newInstance(args);
        PageHost host = PageHost.show(page);
        assertEquals("Food", ((TextView) page.requireView().findViewById(R.id.title)).getText().toString());

        page.requireView().findViewById(R.id.transferTo).performClick();
        idle();
        DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("categoryPicker");
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, 0, 0);
        // Index 0 of the picker is Fuel, the only other category, as the title assertion on the
        // next dialog confirms.
        idle();
        Dialog transfer = ShadowDialog.getLatestDialog();
        assertEquals("Fuel", ((TextView) transfer.findViewById(R.id.title)).getText().toString());
        TextView amount = transfer.findViewById(R.id.amount);

        // 150 exceeds Food's 100, so the save must be refused: the field shows an error, the
        // dialog stays open, and Food keeps 100.
        amount.setText("150");
        transfer.findViewById(R.id.save).performClick();
        idle();
        assertNotNull(amount.getError());
        assertTrue(transfer.isShowing());
        assertEquals(100, storedAmount(food), 0);

        amount.setText("30");
        transfer.findViewById(R.id.save).performClick();
        idle();
        // Moving 30 leaves Food with 100 − 30 = 70 and gives Fuel 40 + 30 = 70.
        assertEquals(70, storedAmount(food), 0);
        assertEquals(70, storedAmount(fuel), 0);
    }
}
