/*
 * Resolves which budget to edit in onViewCreated, turning the "current" default into the stored
 * current id and leaving the screen when none is set. It then reads that budget and fills the form
 * in showBudget. The period lives in startMillis and endMillis, which the date pickers change
 * through dialogResponse while keeping them about a week apart. saveBudget does nothing until a
 * budget has been read. After a successful update it copies the title, dates, balance and range
 * flag into each matching own-budget entry, refreshes the recent list and the drawer, and returns
 * to the list.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.Calculator;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Edits the settings of one budget: its name, period, initial balance and whether transactions
 * outside the period are allowed. "current" opens the selected budget.
 */
public class ConfigureBudgetFragment extends BaseFragment {

    private String tag = "ConfigureBudgetFragment";
    TextView startDateText;
    TextView endDateText;
    EditText budgetNameInput;
    EditText initialAmountInput;
    ImageButton calculatorButton;
    SwitchCompat switchOutRange;

    FirebaseFirestore firestore;
    MyPreferences preferences;
    /**
     * Stays null until the read in onViewCreated returns, so saveBudget does nothing before then.
     */
    Budget budget;
    /**
     * Period bounds in milliseconds. They stay 0 until showBudget runs, so a picker opened before
     * the read starts at that value.
     */
    long startMillis = 0;
    long endMillis = 0;

    public ConfigureBudgetFragment() {
    }

    public static ConfigureBudgetFragment newInstance(String budgetGid) {
        ConfigureBudgetFragment fragment = new ConfigureBudgetFragment();
        Bundle args = new Bundle();
        args.putString("budgetGid", budgetGid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTagText() {
        return tag;
    }

    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        firestore = FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getContext());
        View rootView = inflater.inflate(R.layout.fragment_configure_budget, container, false);
        startDateText = rootView.findViewById(R.id.startDate);
        endDateText = rootView.findViewById(R.id.endDate);
        budgetNameInput = rootView.findViewById(R.id.budgetName);
        initialAmountInput = rootView.findViewById(R.id.initialAmount);
        calculatorButton = rootView.findViewById(R.id.calculator);
        switchOutRange = rootView.findViewById(R.id.switchOutRange);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostActivityInterface.setTitleForFragment(getStr(R.string.configure_budget_title), false);
        hostActivityInterface.setOptionButtons(new int[]{1});
        startDateText.setOnClickListener(v -> {
            Bundle b = new Bundle();
            // Actions 99 and 100 come back through dialogResponse with a year, month and day.
            b.putInt("action", 99);
            b.putLong("current_date", startMillis);
            DatePickTool(b);
        });
        endDateText.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putInt("action", 100);
            b.putLong("current_date", endMillis);
            DatePickTool(b);
        });
        calculatorButton.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putInt("action", 64);
            // An empty field starts the calculator at 0. Its result returns as action 64, with the
            // value as a string.
            b.putDouble("value", initialAmountInput.getText().toString().length() > 0 ? Util.getDoubleFromTextEdit(initialAmountInput.getText().toString()) : 0);
            Calculator.newInstance(b).show(getActivity().getSupportFragmentManager(), "calculator");
        });

        // A missing argument or key falls back to "current", which is then swapped for the stored
        // current id.
        String budgetGid = getArguments() != null ? getArguments().getString("budgetGid", "current") : "current";
        if ("current".equals(budgetGid)) {
            budgetGid = preferences.getCurrentId();
        }
        // Without a budget there is nothing to configure.
        if (budgetGid == null || budgetGid.equals("")) {
            hostActivityInterface.popBackStack();
            return;
        }
        // The read is asynchronous; the form stays empty and budget stays null until showBudget
        // runs.
        new FbBudget(firestore).getByGid(budgetGid, readBudget -> showBudget(readBudget));
    }

    private void showBudget(Budget readBudget) {
        budget = readBudget;
        // Budget dates are in seconds. The long 1000L keeps the product from wrapping as an int,
        // so 1234567 seconds become 1234567000 ms.
        startMillis = budget.start_date * 1000L;
        endMillis = budget.end_date * 1000L;
        startDateText.setText(DateFormatterClass.formatInput(startMillis, getContext()));
        endDateText.setText(DateFormatterClass.formatInput(endMillis, getContext()));
        // The name shown and saved is the budget's comment field.
        budgetNameInput.setText(budget.comment);
        // A null balance or range flag leaves the field or switch as the layout set it.
        if (budget.initialBalance != null) {
            initialAmountInput.setText(String.valueOf(budget.initialBalance));
        }
        if (budget.allowOutRange != null) {
            switchOutRange.setChecked(budget.allowOutRange);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveBudget();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Action 99 is the start date, 100 the end date and 64 the calculator; a period shorter than
     * a week is stretched the way the new and copy budget forms do it.
     */
    @Override
    public void dialogResponse(Bundle response) {
        int action = response.getInt("action");
        // 86400 * 7 * 1000 = 604800000 ms is seven days; subtracting 5000 gives 604795000, five
        // seconds short of a full week.
        long week = 86400L * 7 * 1000 - 5000;
        if (action == 99 || action == 100) {
            Calendar c = Calendar.getInstance();
            // c.set changes only the date, so c keeps the time of day from Calendar.getInstance
            // until Util.getFirstHourOfDay or getLastHourOfDay is applied.
            c.set(response.getInt("year"), response.getInt("month"), response.getInt("day"));
            if (action == 99) {
                startMillis = Util.getFirstHourOfDay(c.getTimeInMillis());
                // A start within that gap of the end moves the end. A start on the 1st of a 30-day
                // month puts the end at getLastHourOfDay of the 30th; any other start puts the end
                // 604795000 ms later.
                if (startMillis + week >= endMillis) {
                    Toast.makeText(getActivity(), getString(R.string.new_monthly_budget_validate_range), Toast.LENGTH_LONG).show();
                    c.setTimeInMillis(startMillis);
                    if (c.get(Calendar.DAY_OF_MONTH) == c.getActualMinimum(Calendar.DAY_OF_MONTH)) {
                        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                        endMillis = Util.getLastHourOfDay(c.getTimeInMillis());
                    } else {
                        endMillis = startMillis + week;
                    }
                }
            } else {
                endMillis = Util.getLastHourOfDay(c.getTimeInMillis());
                // Mirrors the start case. An end on the last day of its month pulls the start back
                // to the first day of that month; otherwise the start goes 604795000 ms before the
                // end.
                if (endMillis - week <= startMillis) {
                    Toast.makeText(getActivity(), getString(R.string.new_monthly_budget_validate_range), Toast.LENGTH_LONG).show();
                    c.setTimeInMillis(endMillis);
                    if (c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                        startMillis = Util.getFirstHourOfDay(c.getTimeInMillis());
                    } else {
                        startMillis = endMillis - week;
                    }
                }
            }
            // Both labels are refreshed because either bound may have moved.
            startDateText.setText(DateFormatterClass.formatInput(startMillis, getContext()));
            endDateText.setText(DateFormatterClass.formatInput(endMillis, getContext()));
        }
        if (action == 64) {
            // The calculator's string goes into the field as given and is parsed only when saving.
            initialAmountInput.setText(response.getString("value"));
        }
    }

    /**
     * Writes the edited fields to the budget, then to the user's own-budget entries and the recent
     * list, which keep their own copy of the title and dates.
     */
    public void saveBudget() {
        if (budget == null) {
            return;
        }
        // Milliseconds go back to seconds and are cast to int for the budget fields, so 1234567000
        // ms becomes 1234567.
        budget.start_date = (int) (startMillis / 1000L);
        budget.end_date = (int) (endMillis / 1000L);
        // As in the new budget form, an empty name gives a title made from the period.
        budget.comment = DateFormatterClass.makeTitle(budget.start_date, budget.end_date, getContext());
        // trim makes a name of only spaces count as empty, so the made-up title is kept.
        if (!budgetNameInput.getText().toString().trim().isEmpty()) {
            budget.comment = budgetNameInput.getText().toString().trim();
        }
        // Reset first, so a cleared field saves 0 rather than the old balance.
        budget.initialBalance = 0.0;
        if (!initialAmountInput.getText().toString().isEmpty()) {
            budget.initialBalance = Util.getDoubleFromTextEdit(initialAmountInput.getText().toString());
        }
        budget.allowOutRange = switchOutRange.isChecked();
        final FbBudget fbBudget = new FbBudget(firestore);
        // Only a successful update moves on to the own-budget entries, the recent list and the
        // drawer. A failure shows the error and keeps the form open.
        fbBudget.update(budget, new OnEntryRead<Budget>() {
            @Override
            public void onRead(Budget saved) {
                updateUserBudgets(fbBudget, saved);
                // appendBudget receives the stored recent list with this budget's title and gid,
                // and its return value replaces the stored list.
                preferences.setRecentBudget(RecentBudgetsManager.Companion.appendBudget(saved.comment, saved.gid, preferences.getRecentBudget()));
                hostActivityInterface.notifyDrawer();
                Toast.makeText(getContext(), getStr(R.string.configure_budget_saved), Toast.LENGTH_SHORT).show();
                hostActivityInterface.popBackStackToList();
            }

            @Override
            public void onDelete(Budget deleted) {
            }

            @Override
            public void onError(ISAError error) {
                Toast.makeText(getActivity(), error.description, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateUserBudgets(FbBudget fbBudget, Budget saved) {
        // Finds the entries linking this user to the saved budget. Each one gets the same five
        // fields, and a failed lookup is ignored.
        fbBudget.lookUpBudgetForUser(preferences.getUserIdentifier(), saved.gid, new OnListOfEntryRead<UserOwnBudget>() {
            @Override
            public void onRead(ArrayList<UserOwnBudget> entries) {
                for (UserOwnBudget entry : entries) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("budgetTitle", saved.comment);
                    data.put("start_date", saved.start_date);
                    data.put("end_date", saved.end_date);
                    data.put("initialBalance", saved.initialBalance);
                    data.put("allowOutRange", saved.allowOutRange);
                    // Firestore's update changes only the keys in data and leaves the rest of each
                    // entry's document as it was.
                    firestore.collection(FbBudget.USER_OWN_BUDGETS).document(entry.gid).update(data);
                }
            }

            @Override
            public void onError(ISAError error) {
            }
        });
    }
}
