package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.Calculator;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.ComboBoxExtendedFragment;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.DatePickerFragment;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.utils.ComboBoxComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Form that adds an expense to a budget, or edits one. Arguments: "budgetGid" (the current budget
 * when missing), "category" (gid of the category to preselect), "expense" (an existing expense as
 * JSON, to edit it), "recurring" with "scheduler" (a schedule as JSON whose expense is edited).
 */
public class NewExpense extends BaseFragment {

    public static NewExpense newInstance(Bundle data) {
        NewExpense ns = new NewExpense();
        ns.setArguments(data);
        return ns;
    }

    FirebaseFirestore firestore;
    private String tagText = "NewExpense";
    private View view;
    MyPreferences preferences;

    EditText titleField;
    EditText amountField;
    EditText commentField;
    EditText categoryPicker;
    EditText payeePicker;
    EditText accountPicker;
    TextView createdLabel;
    ImageView calculatorButton;
    Button splitButton;

    Expense expense;
    Schedule schedule;
    Calendar createdCalendar;
    String budgetGid;
    /**
     * Picked category, payee and account; empty gids mean nothing picked.
     */
    String categoryGid = "", categoryName = "";
    String payeeGid = "", payeeName = "";
    String accountGid = "", accountName = "";
    long minDate = 0, maxDate = 0;

    ArrayList<ComboBoxItem> categoryItems = new ArrayList<>();

    @Override
    public String getTagText() {
        return tagText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        preferences = new MyPreferences(getContext());
        firestore = FirebaseFirestore.getInstance();
        expense = new Expense();
        createdCalendar = Calendar.getInstance();
        budgetGid = preferences.getCurrentId();
        if (getArguments() != null) {
            budgetGid = getArguments().getString("budgetGid", budgetGid);
            categoryGid = getArguments().getString("category", "");
            String json = getArguments().getString("expense");
            // A recurring transaction edits the expense kept in its schedule.
            if (getArguments().getBoolean("recurring", false) && getArguments().getString("scheduler") != null) {
                schedule = new Gson().fromJson(getArguments().getString("scheduler"), Schedule.class);
                expense = schedule.expense != null ? schedule.expense : new Expense();
            } else if (json != null) {
                expense = new Gson().fromJson(json, Expense.class);
            }
        }
        if (Util.validString(expense.budget_gid)) {
            budgetGid = expense.budget_gid;
        }
        view = inflater.inflate(R.layout.fragment_new_expense, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        boolean editing = schedule != null || Util.validString(expense.gid);
        hostActivityInterface.setTitleForFragment(getStr(editing ? R.string.update_expense_title : R.string.new_expense_title), false);
        hostActivityInterface.setOptionButtons(new int[]{1});

        titleField = view.findViewById(R.id.title);
        amountField = view.findViewById(R.id.amount);
        commentField = view.findViewById(R.id.comment);
        categoryPicker = view.findViewById(R.id.pick_category);
        payeePicker = view.findViewById(R.id.pick_payee);
        accountPicker = view.findViewById(R.id.pick_account);
        createdLabel = view.findViewById(R.id.created);
        calculatorButton = view.findViewById(R.id.calculator);
        splitButton = view.findViewById(R.id.split_expense);

        // The budget's period bounds the date picker, as for the split rows.
        ISaveMoneyApplication app = (ISaveMoneyApplication) getGlobalApplication();
        if (app.getCurrentBudget() != null && app.getCurrentBudget().getBudget() != null) {
            Budget budget = app.getCurrentBudget().getBudget();
            if (budget.gid != null && budget.gid.equals(budgetGid)) {
                minDate = budget.start_date * 1000L;
                maxDate = budget.end_date * 1000L;
            }
        }

        if (editing) {
            titleField.setText(expense.title);
            amountField.setText(expense.amount != null ? Double.toString(expense.amount) : "");
            commentField.setText(expense.comment);
            categoryGid = expense.category_gid != null ? expense.category_gid : "";
            categoryName = expense.category_str != null ? expense.category_str : "";
            payeeGid = expense.payee_gid != null ? expense.payee_gid : "";
            payeeName = expense.payee_str != null ? expense.payee_str : "";
            accountGid = expense.account_gid != null ? expense.account_gid : "";
            accountName = expense.account_str != null ? expense.account_str : "";
            createdCalendar.setTimeInMillis(expense.transaction_date * 1000L);
            // Splitting makes new expenses, so it is offered only for a new one.
            splitButton.setVisibility(View.GONE);
        } else if (minDate != 0 && createdCalendar.getTimeInMillis() < minDate) {
            createdCalendar.setTimeInMillis(minDate);
        } else if (maxDate != 0 && createdCalendar.getTimeInMillis() > maxDate) {
            createdCalendar.setTimeInMillis(maxDate);
        }
        categoryPicker.setText(categoryName);
        payeePicker.setText(payeeName);
        accountPicker.setText(accountName);
        createdLabel.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));

        loadCategories();

        // The pickers act as buttons, not as text inputs.
        categoryPicker.setFocusable(false);
        payeePicker.setFocusable(false);
        accountPicker.setFocusable(false);
        categoryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(categoryItems, 57, R.string.new_expense_pick_category);
            }
        });
        payeePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(hostActivityInterface.getGlobalContext().getPayees(), 58, R.string.new_expense_pick_payee);
            }
        });
        accountPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(hostActivityInterface.getGlobalContext().getAccounts(), 59, R.string.new_expense_pick_account);
            }
        });
        createdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putLong("current_date", createdCalendar.getTimeInMillis());
                args.putLong("min_date", minDate);
                args.putLong("max_date", maxDate);
                DatePickerFragment datePicker = DatePickerFragment.newInstance(args);
                datePicker.setListener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onSelected(Calendar date) {
                        createdCalendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                        createdLabel.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));
                    }
                });
                datePicker.show(getChildFragmentManager(), "datePicker");
            }
        });
        calculatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Action 75 brings the result back to dialogResponse.
                bundle.putInt("action", 75);
                bundle.putDouble("value", Util.getDoubleFromTextEdit(amountField.getText().toString()));
                Calculator.newInstance(bundle).show(getActivity().getSupportFragmentManager(), "calculator");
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

    /**
     * Reads the budget's categories for the picker; the preselected category gets its name here.
     */
    private void loadCategories() {
        new FbCategory(firestore).getForBudget(budgetGid, new OnListOfEntryRead<Category>() {
            @Override
            public void onRead(ArrayList<Category> list) {
                categoryItems = new ArrayList<>();
                for (Category category : list) {
                    categoryItems.add(new ComboBoxItem(category.title, category.gid));
                    if (category.gid.equals(categoryGid) && categoryPicker != null) {
                        categoryName = category.title;
                        categoryPicker.setText(categoryName);
                    }
                }
            }

            @Override
            public void onError(ISAError error) {
                Log.v(tagText, "" + error.message);
            }
        });
    }

    private void showPicker(ArrayList<ComboBoxItem> items, int action, int title) {
        Collections.sort(items, new ComboBoxComparator());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("listItems", items);
        bundle.putInt("action", action);
        bundle.putString("title", getStr(title));
        bundle.putInt("cancelButton", R.string.cancel_text);
        ComboBoxExtendedFragment.newInstance(bundle).show(getActivity().getSupportFragmentManager(), "picker");
    }

    @Override
    public void dialogResponse(Bundle bundle) {
        switch (bundle.getInt("action")) {
            case 57:
                categoryGid = bundle.getString("key");
                categoryName = bundle.getString("value");
                categoryPicker.setText(categoryName);
                categoryPicker.setError(null);
                break;
            case 58:
                payeeGid = bundle.getString("key");
                payeeName = bundle.getString("value");
                payeePicker.setText(payeeName);
                break;
            case 59:
                accountGid = bundle.getString("key");
                accountName = bundle.getString("value");
                accountPicker.setText(accountName);
                break;
            case 75:
                amountField.setText(bundle.getString("value"));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveExpense();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a category and an amount other than 0; an empty description takes the category's name.
     * A recurring expense is saved into its schedule, any other one is written or updated.
     */
    public void saveExpense() {
        closeKeyboard();
        int errors = 0;
        double amount = Util.getDoubleFromTextEdit(amountField.getText().toString());
        if (amount == 0) {
            amountField.setError(getStr(R.string.new_expense_please_enter_amount));
            errors++;
        }
        if (!Util.validString(categoryGid)) {
            categoryPicker.setError(getStr(R.string.new_expense_please_pick_category));
            errors++;
        }
        if (errors > 0) {
            Toast.makeText(getActivity(), getStr(R.string.new_expense_correct_error_please), Toast.LENGTH_LONG).show();
            return;
        }

        String title = titleField.getText().toString().trim();
        expense.title = title.length() > 0 ? title : categoryName;
        expense.amount = amount;
        expense.comment = commentField.getText().toString();
        expense.category_gid = categoryGid;
        expense.category_str = categoryName;
        expense.payee_gid = payeeGid;
        expense.payee_str = payeeName;
        expense.account_gid = accountGid;
        expense.account_str = accountName;
        // Stored in whole seconds.
        expense.transaction_date = createdCalendar.getTimeInMillis() / 1000;
        expense.budget_gid = budgetGid;
        if (!Util.validString(expense.user_gid)) {
            expense.user_gid = preferences.getUserIdentifier();
        }

        OnEntryRead<Expense> listener = new OnEntryRead<Expense>() {
            @Override
            public void onRead(Expense item) {
            }

            @Override
            public void onDelete(Expense item) {
            }

            @Override
            public void onError(ISAError error) {
                if (getContext() != null)
                    Toast.makeText(getContext(), R.string.alert_error_save, Toast.LENGTH_SHORT).show();
            }
        };
        if (schedule != null) {
            schedule.transaction_str = expense.toMap();
            schedule.transaction_title = expense.title;
            schedule.expense = expense;
            new FbSchedule(firestore).update(schedule);
        } else if (Util.validString(expense.gid)) {
            new FbExpense(firestore).update(expense, listener);
        } else {
            expense.active = 1;
            expense.insert_date = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            new FbExpense(firestore).write(expense, listener);
        }

        Toast.makeText(getContext(), R.string.alert_save_success, Toast.LENGTH_SHORT).show();
        hostActivityInterface.popBackStackToList();
    }

    @Override
    public boolean onBackPressed() {
        Log.v("iSaveMoney", "New expense consuming back button ");
        closeKeyboard();
        return true;
    }
}
