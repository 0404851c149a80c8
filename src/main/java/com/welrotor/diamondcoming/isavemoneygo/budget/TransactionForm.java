/*
 * Holds the shared state and lifecycle of the expense and income forms; each subclass supplies the
 * entry type through abstract hooks. onCreateView reads the arguments, parses any schedule, then
 * calls readEntry and takes the budget from the entry when it has one. onViewCreated binds the
 * views, limits the date to the current budget's period, calls showEntry when editing, and wires
 * the pickers. The pickers report back through dialogResponse keyed by an action number. save runs
 * countErrors, then store, and then writes the optional repeat schedule and sets its reminder. The
 * entry, the schedule, the repeat, the picked gids, createdCalendar and budgetGid are shared by
 * all of these steps.
 */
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
import com.welrotor.diamondcoming.isavemoneygo.Dialog.SchedulePicker;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.recurringtransaction.ReminderManager;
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
 * What the expense and income forms share: title, amount, comment, payee (or payer) and account
 * fields, the date, calculator and repeat pickers, and saving. Arguments: "budgetGid" (the current budget
 * when missing), "recurring" with "scheduler" (a schedule as JSON whose entry is edited); the
 * subclass reads its own entry.
 */
abstract class TransactionForm<T> extends BaseFragment {

    private final String kind;
    /**
     * Resource ids given by the subclass constructor: the layout, the party picker view id, and
     * the strings for the new title, the update title and the error toast.
     */
    private final int layout, partyPickerId, newTitle, updateTitle, correctErrors;

    FirebaseFirestore firestore;
    MyPreferences preferences;

    EditText titleField;
    EditText amountField;
    EditText commentField;
    EditText partyPicker;
    EditText accountPicker;
    TextView createdLabel;
    TextView repeatLabel;
    ImageView calculatorButton;

    /**
     * Set in onCreateView and never null afterwards, since readEntry falls back to a new entry.
     */
    T entry;
    /**
     * Non-null only when "recurring" is true and "scheduler" holds JSON; it then makes the form an
     * edit.
     */
    Schedule schedule;
    /**
     * The repeat picked for a new entry, stored with it on save; null when it does not repeat.
     */
    Schedule repeat;
    /**
     * The transaction date and time; it starts at now and is overwritten by showEntry when
     * editing.
     */
    Calendar createdCalendar;
    String budgetGid;
    /**
     * Picked payee (or payer) and account; empty gids mean nothing picked.
     */
    String partyGid = "", partyName = "";
    String accountGid = "", accountName = "";
    /**
     * Bounds in milliseconds; 0 means there is no bound on that side.
     */
    long minDate = 0, maxDate = 0;

    TransactionForm(String kind, int layout, int partyPickerId, int newTitle, int updateTitle, int correctErrors) {
        this.kind = kind;
        this.layout = layout;
        this.partyPickerId = partyPickerId;
        this.newTitle = newTitle;
        this.updateTitle = updateTitle;
        this.correctErrors = correctErrors;
    }

    /**
     * The entry to edit: the schedule's when there is one, else the one the arguments hold, else a new one.
     */
    abstract T readEntry(Bundle args);

    abstract String entryGid(T entry);

    abstract String entryBudget(T entry);

    /**
     * Puts the edited entry into the fields.
     */
    abstract void showEntry();

    abstract void pickParty();

    /**
     * Marks the fields in error and returns how many there are.
     */
    abstract int countErrors(double amount);

    /**
     * Copies the fields into the entry, then saves it into its schedule, or updates or writes it.
     */
    abstract void store(double amount, OnEntryRead<T> listener);

    /**
     * Puts the entry, its title and its transaction type into the schedule.
     */
    abstract void putInto(Schedule schedule);

    @Override
    public String getTagText() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        preferences = new MyPreferences(getContext());
        firestore = FirebaseFirestore.getInstance();
        createdCalendar = Calendar.getInstance();
        // Missing arguments are treated as an empty bundle, so every lookup falls back to its
        // default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Defaults to the current budget id kept in preferences.
        budgetGid = args.getString("budgetGid", preferences.getCurrentId());
        // A recurring transaction edits the entry kept in its schedule.
        if (args.getBoolean("recurring", false) && args.getString("scheduler") != null) {
            schedule = new Gson().fromJson(args.getString("scheduler"), Schedule.class);
        }
        // Must come after schedule is set, because both subclasses return the schedule's entry
        // when schedule is non-null.
        entry = readEntry(args);
        // An edited entry keeps its own budget even when the argument named a different one.
        if (Util.validString(entryBudget(entry))) {
            budgetGid = entryBudget(entry);
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        boolean editing = isEditing();
        // The option buttons array holds a single id, 1.
        hostActivityInterface.setTitleForFragment(getStr(editing ? updateTitle : newTitle), false);
        hostActivityInterface.setOptionButtons(new int[]{1});

        titleField = view.findViewById(R.id.title);
        amountField = view.findViewById(R.id.amount);
        commentField = view.findViewById(R.id.comment);
        partyPicker = view.findViewById(partyPickerId);
        accountPicker = view.findViewById(R.id.pick_account);
        createdLabel = view.findViewById(R.id.created);
        calculatorButton = view.findViewById(R.id.calculator);
        repeatLabel = view.findViewById(R.id.repeat);

        // The budget's period bounds the date picker, as for the split rows.
        ISaveMoneyApplication app = (ISaveMoneyApplication) getGlobalApplication();
        // Bounds apply only when the application's current budget is the one this form uses;
        // otherwise both stay 0 and the date is free.
        if (app.getCurrentBudget() != null && app.getCurrentBudget().getBudget() != null) {
            Budget budget = app.getCurrentBudget().getBudget();
            if (budget.gid != null && budget.gid.equals(budgetGid)) {
                // The budget stores seconds; for example, start_date 1700000000 becomes
                // 1700000000000 ms.
                minDate = budget.start_date * 1000L;
                maxDate = budget.end_date * 1000L;
            }
        }

        // An edited entry keeps its stored date unclamped. A new entry starts at now and is moved
        // into the period; for example, if the budget ended before today, the date becomes
        // maxDate.
        if (editing) {
            showEntry();
        } else if (minDate != 0 && createdCalendar.getTimeInMillis() < minDate) {
            createdCalendar.setTimeInMillis(minDate);
        } else if (maxDate != 0 && createdCalendar.getTimeInMillis() > maxDate) {
            createdCalendar.setTimeInMillis(maxDate);
        }
        // Runs after showEntry, so an edited entry shows its payee or payer and account names.
        partyPicker.setText(partyName);
        accountPicker.setText(accountName);
        createdLabel.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));
        // Only a new entry gets a repeat.
        repeatLabel.setVisibility(editing ? View.GONE : View.VISIBLE);
        // The current repeat and date are passed to the picker; the callback keeps the chosen
        // schedule and shows its text. save uses it only when it is non-null.
        repeatLabel.setOnClickListener(v -> SchedulePicker.offer(this, repeat, createdCalendar, set -> {
            repeat = set;
            repeatLabel.setText(set.verboseSchedule(getContext()));
        }));

        // The pickers act as buttons, not as text inputs.
        partyPicker.setFocusable(false);
        accountPicker.setFocusable(false);
        partyPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickParty();
            }
        });
        accountPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 59 comes back to dialogResponse, which sets the account gid and name.
                showPicker(hostActivityInterface.getGlobalContext().getAccounts(), 59, R.string.new_expense_pick_account);
            }
        });
        createdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putLong("current_date", createdCalendar.getTimeInMillis());
                // Zero bounds are passed as they are when the budget did not match.
                args.putLong("min_date", minDate);
                args.putLong("max_date", maxDate);
                DatePickerFragment datePicker = DatePickerFragment.newInstance(args);
                datePicker.setListener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onSelected(Calendar date) {
                        // Only year, month and day change, so the time of day already in
                        // createdCalendar is kept.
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
                // The current amount becomes the calculator's starting value.
                bundle.putDouble("value", Util.getDoubleFromTextEdit(amountField.getText().toString()));
                Calculator.newInstance(bundle).show(getActivity().getSupportFragmentManager(), "calculator");
            }
        });
    }


    boolean isEditing() {
        // Editing means either a schedule was given or the entry already has a gid.
        return schedule != null || Util.validString(entryGid(entry));
    }

    void showPicker(ArrayList<ComboBoxItem> items, int action, int title) {
        // Sorts the caller's list in place, so a shared list such as the global payees stays
        // sorted afterwards. The choice comes back to dialogResponse with the same action.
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
        // Any other action, such as the expense form's 57, falls through unchanged.
        switch (bundle.getInt("action")) {
            case 58:
                partyGid = bundle.getString("key");
                partyName = bundle.getString("value");
                partyPicker.setText(partyName);
                break;
            case 59:
                accountGid = bundle.getString("key");
                accountName = bundle.getString("value");
                accountPicker.setText(accountName);
                break;
            case 75:
                // The calculator returns its value as a string, which is put into the field as is.
                amountField.setText(bundle.getString("value"));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the save item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void save() {
        closeKeyboard();
        // The amount is parsed once and passed to both countErrors and store, so the two see the
        // same value.
        double amount = Util.getDoubleFromTextEdit(amountField.getText().toString());
        if (countErrors(amount) > 0) {
            Toast.makeText(getActivity(), getStr(correctErrors), Toast.LENGTH_LONG).show();
            return;
        }
        // Errors reach only the listener's onError; success is not awaited, because the code below
        // toasts and leaves immediately.
        store(amount, new OnEntryRead<T>() {
            @Override
            public void onRead(T item) {
            }

            @Override
            public void onDelete(T item) {
            }

            @Override
            public void onError(ISAError error) {
                // The error can arrive after the form has left the screen, when there is no
                // context to show a toast.
                if (getContext() != null)
                    Toast.makeText(getContext(), R.string.alert_error_save, Toast.LENGTH_SHORT).show();
            }
        });
        // The repeat is linked to the entry just written; its alarm is set for its first date.
        if (repeat != null) {
            // Copies the saved entry into the repeat, then links it by gid. entryGid is read right
            // after store returns.
            putInto(repeat);
            repeat.user_gid = preferences.getUserIdentifier();
            repeat.transaction_gid = entryGid(entry);
            repeat.insert_date = Calendar.getInstance().getTimeInMillis() / 1000;
            // nextOccurred is in seconds and is turned into milliseconds for setLastOccurrence.
            repeat.setLastOccurrence(repeat.nextOccurred * 1000L);
            // write returns the new schedule's gid, which is kept before the reminder is set.
            repeat.gid = new FbSchedule(firestore).write(repeat);
            new ReminderManager(getContext()).setReminder(repeat);
        }
        Toast.makeText(getContext(), R.string.alert_save_success, Toast.LENGTH_SHORT).show();
        // Runs whenever validation passed, including when repeat is null.
        hostActivityInterface.popBackStackToList();
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true after logging and hiding the keyboard.
        Log.v("iSaveMoney", "New " + kind + " consuming back button ");
        closeKeyboard();
        return true;
    }
}
