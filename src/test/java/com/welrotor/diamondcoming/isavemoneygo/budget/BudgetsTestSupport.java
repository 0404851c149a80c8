/*
 * Builds test data for one fresh user. The constructor stores a random user id and clears the
 * selected and recent budget preferences. Each builder fills a model, writes it through the
 * matching Fb* class, and calls idle() so the write has settled before it returns. Readers gather
 * list results into a new ArrayList through a callback that only appends and drops errors, again
 * returning after idle(). inRow and rowShows locate a view inside a RecyclerView row by any text
 * the row shows, at any nesting depth.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.UUID;

/** A fresh user and budgets written through the app's own Fb* classes. */
public class BudgetsTestSupport {
    /**
     * One Firestore instance serves every write and read this helper makes.
     */
    public final FirebaseFirestore db = FirebaseFirestore.getInstance();
    public final MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
    /**
     * The random suffix keeps each test's data apart from that of other tests.
     */
    public final String user = "user-" + UUID.randomUUID();

    public BudgetsTestSupport() {
        preferences.setUserIdentifier(user);
        preferences.setSelectedBudget("");
        preferences.setRecentBudget("");
    }

    /**
     * A no-op callback for writes whose result the caller does not need; it is package-visible and
     * static so other tests in this package can import it.
     */
    static <T> OnEntryRead<T> ignore() {
        return new OnEntryRead<T>() {
            @Override public void onRead(T t) { }
            @Override public void onDelete(T t) { }
            @Override public void onError(ISAError e) { }
        };
    }

    /** A budget of this user for June 2024, with its own-budget entry. */
    public Budget budget(String name) {
        Budget budget = new Budget();
        budget.comment = name;
        budget.owner = user;
        // Starts at 1; BudgetsListTest expects archiving to change this to 2.
        budget.active = 1;
        budget.start_date = 1717200000L;   // 2024-06-01 00:00 UTC
        budget.end_date = 1719791999L;     // 2024-06-30 23:59:59 UTC
        new FbBudget(db).write(budget, ignore());
        idle();
        return budget;
    }

    public Category category(Budget budget, String title, double amount) {
        Category category = new Category();
        category.budget_gid = budget.gid;
        category.user_gid = user;
        category.title = title;
        // amount and originalAmount start equal, both set from the same argument.
        category.amount = category.originalAmount = amount;
        new FbCategory(db).write(category, ignore());
        idle();
        return category;
    }

    public Income income(Budget budget, String title, double amount) {
        Income income = new Income();
        income.budget_gid = budget.gid;
        income.user_gid = user;
        income.title = title;
        income.amount = amount;
        // Dated at the budget's start_date, so the income falls inside the budget's range.
        income.transaction_date = budget.start_date;
        new FbIncome(db).write(income, ignore());
        idle();
        return income;
    }

    public Expense expense(Category category, String title, double amount) {
        Expense expense = new Expense();
        expense.budget_gid = category.budget_gid;
        expense.category_gid = category.gid;
        expense.user_gid = user;
        expense.title = title;
        expense.amount = amount;
        expense.active = 1;
        // 1717300000 lies between the budget's start_date 1717200000 and end_date 1719791999.
        expense.transaction_date = 1717300000L;
        new FbExpense(db).write(expense, ignore());
        idle();
        return expense;
    }

    /**
     * Reads the user's budgets through getAllUserBudgets; ownBudgets below reads the per-user
     * entries that carry the active flag instead.
     */
    public ArrayList<Budget> budgets() {
        ArrayList<Budget> out = new ArrayList<>();
        new FbBudget(db).getAllUserBudgets(user, list(out));
        idle();
        return out;
    }

    public ArrayList<UserOwnBudget> ownBudgets() {
        ArrayList<UserOwnBudget> out = new ArrayList<>();
        new FbBudget(db).getAllBudget(user, list(out));
        idle();
        return out;
    }

    public ArrayList<Category> categories(String budgetGid) {
        ArrayList<Category> out = new ArrayList<>();
        new FbCategory(db).getForBudget(budgetGid, list(out));
        idle();
        return out;
    }

    public ArrayList<Income> incomes(String budgetGid) {
        ArrayList<Income> out = new ArrayList<>();
        new FbIncome(db).forBudget(budgetGid, list(out));
        idle();
        return out;
    }

    /**
     * Appends into the caller's list; errors are ignored, so a failed read looks the same as an
     * empty result.
     */
    private static <T> OnListOfEntryRead<T> list(ArrayList<T> out) {
        return new OnListOfEntryRead<T>() {
            @Override public void onRead(ArrayList<T> data) { out.addAll(data); }
            @Override public void onError(ISAError error) { }
        };
    }

    /** The view with this id in the list row showing this text. */
    public static View inRow(RecyclerView list, String text, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Returns the view with this id from the first row showing the text; findViewById
            // gives null if that row has no such id.
            if (rowShows(row, text)) return row.findViewById(id);
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Searches depth-first: a TextView matches on exactly equal text, and a ViewGroup matches if
     * any descendant does.
     */
    private static boolean rowShows(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (rowShows(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
