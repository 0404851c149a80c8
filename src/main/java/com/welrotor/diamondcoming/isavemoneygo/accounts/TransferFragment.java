/*
 * Builds its state in onCreateView from the arguments: either a parcelled Transfer to edit, or,
 * when "recurring" is set, a Gson-decoded Schedule whose embedded transfer is edited instead.
 * onViewCreated decides between editing and a new transfer from that state, copies an edited
 * transfer into the form, and wires the fields to pickers. The pickers return their results
 * through dialogResponse under action codes, and loadAccounts fills the account choices
 * asynchronously. saveTransfer validates the picks and the amount, then writes the transfer into
 * its schedule, updates it, or inserts it as new. When a repeat was picked, it also stores a
 * schedule and sets a reminder.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.ComboBoxExtendedFragment;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.SchedulePicker;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.welrotor.diamondcoming.isavemoneygo.recurringtransaction.ReminderManager;
import com.welrotor.diamondcoming.isavemoneygo.utils.ComboBoxComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import app.log.analytics.AnalyticsEvents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Form that moves an amount from one account to another, or edits the transfer given as the
 * "transfer" argument. The transfer is stored in "transfers"; the balance of its "from" account
 * counts it as money out and the balance of its "to" account as money in.
 */
public class TransferFragment extends BaseFragment {

    /**
     * Serves as the log tag and as the screen tag passed to the analytics calls in onStart and
     * onStop.
     */
    private String screenTag = "TransferFragment";
    FirebaseFirestore firestore;
    MyPreferences preferences;
    /**
     * Starts as a blank Transfer in onCreateView and is replaced by the argument or the schedule's
     * copy; saveTransfer writes the form into it.
     */
    Transfer transfer;
    /**
     * Holds the transfer date in milliseconds, set to now by default. The date picker changes only
     * its year, month and day, and saving stores it in seconds.
     */
    Calendar createdCalendar;
    /**
     * The repeat picked for a new transfer, stored with it on save; null when it does not repeat.
     */
    Schedule repeat;
    /**
     * The schedule whose transfer is edited ("recurring" with "scheduler"); null for a plain transfer.
     */
    Schedule schedule;

    private EditText fromInput;
    private EditText toInput;
    private EditText amountInput;
    private EditText commentInput;
    private TextView createdLabel;
    private TextView repeatLabel;

    /**
     * Replaced with a new list each time loadAccounts reads. Until then it is empty, so a picker
     * opened early offers no accounts.
     */
    ArrayList<ComboBoxItem> accountItems = new ArrayList<>();
    /**
     * Picked accounts; empty gids mean nothing picked.
     */
    String fromGid = "", fromName = "";
    String toGid = "", toName = "";

    public static TransferFragment newInstance(Bundle args) {
        TransferFragment fragment = new TransferFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs both accounts, two different ones, and an amount above 0; any error keeps the form
     * open.
     */
    private void saveTransfer() {
        closeKeyboard();
        int errors = 0;
        double amount = Util.getDoubleFromTextEdit(amountInput.getText().toString());
        if (amount <= 0) {
            amountInput.setError(getStr(R.string.enter_valid_amount));
            errors++;
        }
        // Each failed check sets an error on its own field and adds to the count, so one save can
        // flag the amount and both accounts together.
        if (!Util.validString(fromGid)) {
            fromInput.setError(getStr(R.string.transfer_pick_account_error));
            errors++;
        }
        if (!Util.validString(toGid)) {
            toInput.setError(getStr(R.string.transfer_pick_account_error));
            errors++;
        } else if (toGid.equals(fromGid)) {
            toInput.setError(getStr(R.string.transfer_same_account_error));
            errors++;
        }
        if (errors > 0) {
            Toast.makeText(getActivity(), getStr(R.string.transfer_correct_error), Toast.LENGTH_LONG).show();
            return;
        }

        transfer.user_gid = preferences.getUserIdentifier();
        transfer.from = fromGid;
        transfer.from_str = fromName;
        transfer.to = toGid;
        transfer.to_str = toName;
        transfer.amount = amount;
        transfer.comment = commentInput.getText().toString();
        // Stored in whole seconds.
        transfer.transaction_date = createdCalendar.getTimeInMillis() / 1000;
        transfer.last_update = Calendar.getInstance().getTimeInMillis() / 1000;

        FbTransfer fbTransfer = new FbTransfer(firestore);
        // Exactly one of three writes happens. A schedule being edited gets the transfer copied
        // into it and is updated, with no separate transfer record touched. A transfer with a gid
        // is updated. Anything else is marked active, stamped with its insert date and written as
        // new.
        if (schedule != null) {
            schedule.transaction_str = transfer.toMap();
            schedule.transaction_title = fromName + " -> " + toName;
            schedule.transfer = transfer;
            new FbSchedule(firestore).update(schedule);
        } else if (Util.validString(transfer.gid)) {
            fbTransfer.update(transfer);
        } else {
            transfer.active = 1;
            transfer.insert_date = transfer.last_update;
            fbTransfer.write(transfer);
        }
        // repeat can be set only through repeatLabel, which is hidden when editing. So this branch
        // follows the insert branch above and copies whatever gid the transfer then holds.
        if (repeat != null) {
            repeat.user_gid = transfer.user_gid;
            repeat.transaction_gid = transfer.gid;
            repeat.transaction_type = 4;
            repeat.transaction_title = fromName + " -> " + toName;
            repeat.transaction_str = transfer.toMap();
            repeat.insert_date = transfer.last_update;
            // Multiplying by the long 1000L makes the product a long, so 2000000000 gives
            // 2000000000000 instead of wrapping as int arithmetic would.
            repeat.setLastOccurrence(repeat.nextOccurred * 1000L);
            // The gid returned by the schedule write is stored before the reminder is set from the
            // same object.
            repeat.gid = new FbSchedule(firestore).write(repeat);
            new ReminderManager(getContext()).setReminder(repeat);
        }
        Toast.makeText(getActivity(), R.string.alert_save_success, Toast.LENGTH_LONG).show();
        hostActivityInterface.popBackStackToList();
    }


    /**
     * Reads the user's accounts for the two pickers.
     */
    private void loadAccounts() {
        // Reads asynchronously. On an error the message is only logged, and accountItems keeps its
        // previous contents.
        new FbAccount(firestore).getAll(preferences.getUserIdentifier(), new OnListOfEntryRead<Account>() {
            @Override
            public void onRead(ArrayList<Account> entries) {
                accountItems = new ArrayList<>();
                for (Account account : entries) {
                    accountItems.add(new ComboBoxItem(account.name, account.gid));
                }
            }

            @Override
            public void onError(ISAError error) {
                Log.v(screenTag, "" + error.message);
            }
        });
    }

    private void showPicker(int action, int title) {
        // Sorts the shared list in place before each showing, since loadAccounts may have replaced
        // it since the last one.
        Collections.sort(accountItems, new ComboBoxComparator());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("listItems", accountItems);
        bundle.putInt("action", action);
        bundle.putString("title", getStr(title));
        bundle.putInt("cancelButton", R.string.cancel_text);
        // The chosen item comes back through dialogResponse with the action passed here, the
        // picked gid under "key" and the name under "value".
        ComboBoxExtendedFragment.newInstance(bundle).show(getActivity().getSupportFragmentManager(), "accountPicker");
    }

    @Override
    public void dialogResponse(Bundle bundle) {
        // 61 and 62 are the account pickers, 98 the date picker.
        switch (bundle.getInt("action")) {
            case 61:
                fromGid = bundle.getString("key");
                fromName = bundle.getString("value");
                fromInput.setText(fromName);
                // Clears the mark that saveTransfer set when this field was missing.
                fromInput.setError(null);
                break;
            case 62:
                toGid = bundle.getString("key");
                toName = bundle.getString("value");
                toInput.setText(toName);
                toInput.setError(null);
                break;
            case 98:
                // Only the date parts change, so the time of day already in createdCalendar is
                // kept.
                createdCalendar.set(Calendar.YEAR, bundle.getInt("year"));
                createdCalendar.set(Calendar.MONTH, bundle.getInt("month"));
                createdCalendar.set(Calendar.DAY_OF_MONTH, bundle.getInt("day"));
                createdLabel.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));
                break;
        }
    }

    @Override
    public String getTagText() {
        return screenTag;
    }

    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        closeKeyboard();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other screens, then inflates R.menu.import_csv, whose action_save
        // item onOptionsItemSelected routes to saveTransfer.
        menu.clear();
        inflater.inflate(R.menu.import_csv, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = new MyPreferences(getContext());
        firestore = FirebaseFirestore.getInstance();
        createdCalendar = Calendar.getInstance();
        transfer = new Transfer();
        if (getArguments() != null && getArguments().getParcelable("transfer") != null) {
            transfer = getArguments().getParcelable("transfer");
        }
        // A recurring transfer edits the transfer kept in its schedule.
        if (getArguments() != null && getArguments().getBoolean("recurring", false) && getArguments().getString("scheduler") != null) {
            schedule = new Gson().fromJson(getArguments().getString("scheduler"), Schedule.class);
            transfer = schedule.transfer != null ? schedule.transfer : new Transfer();
        }

        View rootView = inflater.inflate(R.layout.fragment_transfer, container, false);
        fromInput = rootView.findViewById(R.id.transfer_from);
        toInput = rootView.findViewById(R.id.transfer_to);
        amountInput = rootView.findViewById(R.id.amount);
        commentInput = rootView.findViewById(R.id.comment);
        createdLabel = rootView.findViewById(R.id.created);
        repeatLabel = rootView.findViewById(R.id.repeat);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveTransfer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.logScreenView("DashboardActivity", screenTag, requireContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.logScreenExit("DashboardActivity", screenTag, requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // A schedule or a transfer with a gid counts as editing. This choice sets the title,
        // prefills the form and hides the repeat option.
        boolean editing = schedule != null || Util.validString(transfer.gid);
        hostActivityInterface.setTitleForFragment(getStr(editing ? R.string.update_transfer_title : R.string.new_transfer_title), false);
        hostActivityInterface.setOptionButtons(new int[]{1});

        if (editing) {
            // Null fields become empty strings, so the checks in saveTransfer treat them as not
            // picked.
            fromGid = transfer.from != null ? transfer.from : "";
            fromName = transfer.from_str != null ? transfer.from_str : "";
            toGid = transfer.to != null ? transfer.to : "";
            toName = transfer.to_str != null ? transfer.to_str : "";
            // Double.toString always shows a decimal part, so an amount of 100 appears as 100.0.
            amountInput.setText(Double.toString(transfer.amount));
            commentInput.setText(transfer.comment);
            createdCalendar.setTimeInMillis(transfer.transaction_date * 1000L);
        }
        fromInput.setText(fromName);
        toInput.setText(toName);
        createdLabel.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));
        // Only a new transfer gets a repeat.
        repeatLabel.setVisibility(editing ? View.GONE : View.VISIBLE);
        // SchedulePicker receives the current repeat and date. Its callback stores the chosen
        // schedule and shows it in words on the label.
        repeatLabel.setOnClickListener(v -> SchedulePicker.offer(this, repeat, createdCalendar, set -> {
            repeat = set;
            repeatLabel.setText(set.verboseSchedule(getContext()));
        }));

        // Runs on every view creation, so returning to this form reloads the accounts.
        loadAccounts();

        // The account and date fields act as buttons that open pickers, not as text inputs.
        fromInput.setFocusable(false);
        toInput.setFocusable(false);
        fromInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(61, R.string.transfer_from_label);
            }
        });
        toInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(62, R.string.transfer_to);
            }
        });
        createdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker at the current transfer date; its answer comes back as
                // action 98.
                Bundle args = new Bundle();
                args.putInt("action", 98);
                args.putLong("current_date", createdCalendar.getTimeInMillis());
                DatePickTool(args);
            }
        });
    }
}
