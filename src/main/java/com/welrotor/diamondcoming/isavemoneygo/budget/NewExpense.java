/*
 * Runs the expense form on top of the shared transaction form and adds a category, which is
 * required, plus a split button that only new expenses show. The form picks its entry in
 * readEntry: the schedule's expense, an expense parsed from JSON, or a new one. showEntry copies
 * the entry into the fields and into the shared gid and name pairs. loadCategories fills the
 * category list in the background, dialogResponse takes the picker's choice, countErrors checks
 * the fields, and store copies everything back and saves it. The category gid and name are kept in
 * fields that readEntry, showEntry, loadCategories, dialogResponse and store all read or write.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Form that adds an expense to a budget, or edits one. Arguments, besides those of TransactionForm:
 * "category" (gid of the category to preselect), "expense" (an existing expense as JSON, to edit it).
 */
public class NewExpense extends TransactionForm<Expense> {

    public static NewExpense newInstance(Bundle data) {
        NewExpense ns = new NewExpense();
        ns.setArguments(data);
        return ns;
    }

    EditText categoryPicker;
    Button splitButton;
    /**
     * Picked category; an empty gid means nothing picked.
     */
    String categoryGid = "", categoryName = "";

    /**
     * Starts empty and is replaced once loadCategories returns, so a tap on the picker before then
     * opens an empty list.
     */
    ArrayList<ComboBoxItem> categoryItems = new ArrayList<>();

    public NewExpense() {
        super("expense", R.layout.fragment_new_expense, R.id.pick_payee, R.string.new_expense_title,
                R.string.update_expense_title, R.string.new_expense_correct_error_please);
    }

    @Override
    Expense readEntry(Bundle args) {
        // Preselects a category for a new expense; showEntry overwrites it when an existing
        // expense is edited. This runs from the base class's onCreateView, before any view exists.
        categoryGid = args.getString("category", "");
        String json = args.getString("expense");
        // The base class sets schedule before it calls readEntry, so a recurring expense always
        // wins over the "expense" argument.
        if (schedule != null) {
            return schedule.expense != null ? schedule.expense : new Expense();
        }
        // A missing "expense" argument gives a blank Expense with no gid, which makes the form
        // treat it as new.
        return json != null ? new Gson().fromJson(json, Expense.class) : new Expense();
    }

    @Override
    String entryGid(Expense expense) {
        return expense.gid;
    }

    @Override
    String entryBudget(Expense expense) {
        return expense.budget_gid;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Both views must be found before super.onViewCreated, because that call runs showEntry
        // when editing, and showEntry hides splitButton.
        categoryPicker = view.findViewById(R.id.pick_category);
        splitButton = view.findViewById(R.id.split_expense);
        super.onViewCreated(view, savedInstanceState);
        // Set after super.onViewCreated so that the name showEntry copied from an edited expense
        // is displayed.
        categoryPicker.setText(categoryName);

        loadCategories();

        categoryPicker.setFocusable(false);
        categoryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 57 sends the choice back to this class's dialogResponse, not to the base
                // switch.
                showPicker(categoryItems, 57, R.string.new_expense_pick_category);
            }
        });
        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("budgetGid", budgetGid);
                hostActivityInterface.gotoFragment(116, bundle);
            }
        });
    }

    @Override
    void showEntry() {
        titleField.setText(entry.title);
        // amount is a nullable Double; null shows as an empty field rather than "null".
        amountField.setText(entry.amount != null ? Double.toString(entry.amount) : "");
        commentField.setText(entry.comment);
        categoryGid = entry.category_gid != null ? entry.category_gid : "";
        categoryName = entry.category_str != null ? entry.category_str : "";
        partyGid = entry.payee_gid != null ? entry.payee_gid : "";
        partyName = entry.payee_str != null ? entry.payee_str : "";
        accountGid = entry.account_gid != null ? entry.account_gid : "";
        accountName = entry.account_str != null ? entry.account_str : "";
        // transaction_date is in seconds; for example, 1700000000 becomes 1700000000000 ms. The
        // 1000L keeps the product in long arithmetic.
        createdCalendar.setTimeInMillis(entry.transaction_date * 1000L);
        // Splitting makes new expenses, so it is offered only for a new one.
        splitButton.setVisibility(View.GONE);
    }

    /**
     * Reads the budget's categories for the picker; the preselected category gets its name here.
     */
    private void loadCategories() {
        // The callback runs later, and it replaces the list rather than appending, so a second
        // call does not duplicate items.
        new FbCategory(firestore).getForBudget(budgetGid, new OnListOfEntryRead<Category>() {
            @Override
            public void onRead(ArrayList<Category> list) {
                categoryItems = new ArrayList<>();
                for (Category category : list) {
                    categoryItems.add(new ComboBoxItem(category.title, category.gid));
                    // Names the category whose gid came from the arguments or from the edited
                    // expense. The null check covers a callback that runs after the view is gone.
                    if (category.gid.equals(categoryGid) && categoryPicker != null) {
                        categoryName = category.title;
                        categoryPicker.setText(categoryName);
                    }
                }
            }

            @Override
            public void onError(ISAError error) {
                // On error the list stays as it was, which is empty on first load, and only a log
                // line is written.
                Log.v(getTagText(), "" + error.message);
            }
        });
    }

    @Override
    void pickParty() {
        // Action 58 is handled by the base dialogResponse, which fills the party gid and name.
        showPicker(hostActivityInterface.getGlobalContext().getPayees(), 58, R.string.new_expense_pick_payee);
    }

    @Override
    public void dialogResponse(Bundle bundle) {
        // Category picks are handled here; every bundle still reaches super, which ignores action
        // 57. Clearing the error removes the mark that countErrors set.
        if (bundle.getInt("action") == 57) {
            categoryGid = bundle.getString("key");
            categoryName = bundle.getString("value");
            categoryPicker.setText(categoryName);
            categoryPicker.setError(null);
        }
        super.dialogResponse(bundle);
    }

    /**
     * Needs a category and an amount other than 0.
     */
    @Override
    int countErrors(double amount) {
        int errors = 0;
        // Only exactly 0 is rejected, so negative amounts pass.
        if (amount == 0) {
            amountField.setError(getStr(R.string.new_expense_please_enter_amount));
            errors++;
        }
        // An empty categoryGid means nothing was picked, because it starts as "" and showEntry
        // maps null to "".
        if (!Util.validString(categoryGid)) {
            categoryPicker.setError(getStr(R.string.new_expense_please_pick_category));
            errors++;
        }
        return errors;
    }

    /**
     * An empty description takes the category's name. A recurring expense is saved into its
     * schedule, any other one is written or updated.
     */
    @Override
    void store(double amount, OnEntryRead<Expense> listener) {
        String title = titleField.getText().toString().trim();
        // A blank description takes the category name; for example, a title of "   " trims to ""
        // and a category "Food" gives the title "Food".
        entry.title = title.length() > 0 ? title : categoryName;
        entry.amount = amount;
        entry.comment = commentField.getText().toString();
        entry.category_gid = categoryGid;
        entry.category_str = categoryName;
        entry.payee_gid = partyGid;
        entry.payee_str = partyName;
        entry.account_gid = accountGid;
        entry.account_str = accountName;
        // Stored in whole seconds.
        entry.transaction_date = createdCalendar.getTimeInMillis() / 1000;
        entry.budget_gid = budgetGid;
        // An edited expense keeps its owner; only an expense with no owner gets the current user.
        if (!Util.validString(entry.user_gid)) {
            entry.user_gid = preferences.getUserIdentifier();
        }
        // A schedule is updated as a whole with the entry inside it; the listener is not passed on
        // this path.
        if (schedule != null) {
            putInto(schedule);
            new FbSchedule(firestore).update(schedule);
        } else if (Util.validString(entry.gid)) {
            new FbExpense(firestore).update(entry, listener);
        } else {
            // Only a first write sets active and insert_date. insert_date is in seconds and cast
            // to int; for example, 1700000000000 ms becomes 1700000000.
            entry.active = 1;
            entry.insert_date = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            new FbExpense(firestore).write(entry, listener);
        }
    }

    @Override
    void putInto(Schedule schedule) {
        // The expense form sets type 1 and the income form sets 0. The entry is stored both as a
        // map and as the object.
        schedule.transaction_type = 1;
        schedule.transaction_str = entry.toMap();
        schedule.transaction_title = entry.title;
        schedule.expense = entry;
    }
}
