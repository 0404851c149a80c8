package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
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
 * Form that adds an income to a budget, or edits one. Arguments: "budgetGid" (the current budget
 * when missing), "income" (an existing income as JSON, to edit it), "recurring" with "scheduler"
 * (a schedule as JSON whose income is edited).
 */
public class NewIncome extends BaseFragment {

    public static NewIncome newInstance(Bundle data) {
        NewIncome ns = new NewIncome();
        ns.setArguments(data);
        return ns;
    }

    FirebaseFirestore firestore;
    private String tagText = "NewIncome";
    private View view;
    MyPreferences preferences;

    EditText titleField;
    EditText amountField;
    EditText commentField;
    EditText payerPicker;
    EditText accountPicker;
    TextView createdLabel;
    ImageView calculatorButton;

    Income income;
    Schedule schedule;
    Calendar createdCalendar;
    String budgetGid;
    /**
     * Picked payer and account; empty gids mean nothing picked.
     */
    String payerGid = "", payerName = "";
    String accountGid = "", accountName = "";
    long minDate = 0, maxDate = 0;

    @Override
    public String getTagText() {
        return tagText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        preferences = new MyPreferences(getContext());
        firestore = FirebaseFirestore.getInstance();
        income = new Income();
        createdCalendar = Calendar.getInstance();
        budgetGid = preferences.getCurrentId();
        if (getArguments() != null) {
            budgetGid = getArguments().getString("budgetGid", budgetGid);
            String json = getArguments().getString("income");
            // A recurring transaction edits the income kept in its schedule.
            if (getArguments().getBoolean("recurring", false) && getArguments().getString("scheduler") != null) {
                schedule = new Gson().fromJson(getArguments().getString("scheduler"), Schedule.class);
                income = schedule.income != null ? schedule.income : new Income();
            } else if (json != null) {
                income = new Gson().fromJson(json, Income.class);
            }
        }
        if (Util.validString(income.budget_gid)) {
            budgetGid = income.budget_gid;
        }
        view = inflater.inflate(R.layout.fragment_new_income, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        boolean editing = schedule != null || Util.validString(income.gid);
        hostActivityInterface.setTitleForFragment(getStr(editing ? R.string.update_income_title : R.string.new_income_title), false);
        hostActivityInterface.setOptionButtons(new int[]{1});

        titleField = view.findViewById(R.id.title);
        amountField = view.findViewById(R.id.amount);
        commentField = view.findViewById(R.id.comment);
        payerPicker = view.findViewById(R.id.pick_payer);
        accountPicker = view.findViewById(R.id.pick_account);
        createdLabel = view.findViewById(R.id.created);
        calculatorButton = view.findViewById(R.id.calculator);

        // The budget's period bounds the date picker.
        ISaveMoneyApplication app = (ISaveMoneyApplication) getGlobalApplication();
        if (app.getCurrentBudget() != null && app.getCurrentBudget().getBudget() != null) {
            Budget budget = app.getCurrentBudget().getBudget();
            if (budget.gid != null && budget.gid.equals(budgetGid)) {
                minDate = budget.start_date * 1000L;
                maxDate = budget.end_date * 1000L;
            }
        }

        if (editing) {
            titleField.setText(income.title);
            amountField.setText(income.amount != null ? Double.toString(income.amount) : "");
            commentField.setText(income.comment);
            payerGid = income.payer_gid != null ? income.payer_gid : "";
            payerName = income.payer_str != null ? income.payer_str : "";
            accountGid = income.account_gid != null ? income.account_gid : "";
            accountName = income.account_str != null ? income.account_str : "";
            createdCalendar.setTimeInMillis(income.transaction_date * 1000L);
        } else if (minDate != 0 && createdCalendar.getTimeInMillis() < minDate) {
            createdCalendar.setTimeInMillis(minDate);
        } else if (maxDate != 0 && createdCalendar.getTimeInMillis() > maxDate) {
            createdCalendar.setTimeInMillis(maxDate);
        }
        payerPicker.setText(payerName);
        accountPicker.setText(accountName);
        createdLabel.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));

        // The pickers act as buttons, not as text inputs.
        payerPicker.setFocusable(false);
        accountPicker.setFocusable(false);
        payerPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(hostActivityInterface.getGlobalContext().getPayers(), 58, R.string.new_income_pick_payer);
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
            case 58:
                payerGid = bundle.getString("key");
                payerName = bundle.getString("value");
                payerPicker.setText(payerName);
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
            saveIncome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a description and an amount other than 0. A recurring income is saved into its
     * schedule, any other one is written or updated.
     */
    public void saveIncome() {
        closeKeyboard();
        int errors = 0;
        if (titleField.getText().toString().trim().equals("")) {
            titleField.setError(getStr(R.string.new_income_please_enter_title));
            errors++;
        }
        double amount = Util.getDoubleFromTextEdit(amountField.getText().toString());
        if (amount == 0) {
            amountField.setError(getStr(R.string.new_income_please_enter_amount));
            errors++;
        }
        if (errors > 0) {
            Toast.makeText(getActivity(), getStr(R.string.new_income_correct_error_please), Toast.LENGTH_LONG).show();
            return;
        }

        income.title = titleField.getText().toString().trim();
        income.amount = amount;
        income.comment = commentField.getText().toString();
        income.payer_gid = payerGid;
        income.payer_str = payerName;
        income.account_gid = accountGid;
        income.account_str = accountName;
        // Stored in whole seconds.
        income.transaction_date = createdCalendar.getTimeInMillis() / 1000;
        income.budget_gid = budgetGid;
        if (!Util.validString(income.user_gid)) {
            income.user_gid = preferences.getUserIdentifier();
        }

        OnEntryRead<Income> listener = new OnEntryRead<Income>() {
            @Override
            public void onRead(Income item) {
            }

            @Override
            public void onDelete(Income item) {
            }

            @Override
            public void onError(ISAError error) {
                if (getContext() != null)
                    Toast.makeText(getContext(), R.string.alert_error_save, Toast.LENGTH_SHORT).show();
            }
        };
        if (schedule != null) {
            schedule.transaction_str = income.toMap();
            schedule.transaction_title = income.title;
            schedule.income = income;
            new FbSchedule(firestore).update(schedule);
        } else if (Util.validString(income.gid)) {
            new FbIncome(firestore).update(income, listener);
        } else {
            income.active = 1;
            income.insert_date = Calendar.getInstance().getTimeInMillis() / 1000;
            new FbIncome(firestore).write(income, listener);
        }

        Toast.makeText(getContext(), R.string.alert_save_success, Toast.LENGTH_SHORT).show();
        hostActivityInterface.popBackStackToList();
    }

    @Override
    public boolean onBackPressed() {
        Log.v("iSaveMoney", "New income consuming back button ");
        closeKeyboard();
        return true;
    }
}
