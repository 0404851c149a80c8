/*
 * Shows a dialog form for a payer's name, telephone, address and creation date, and writes the
 * result to Firestore through FbPayer. onCreateDialog inflates the layout, binds the views, starts
 * createdDate at the current time and wires the buttons and the date label. Tapping or focusing
 * the label opens a material date picker through DatePickTool, and onDateSet copies the chosen day
 * back into createdDate. save checks the name, builds a Payer and writes it. When the write
 * returns a non-empty key, save notifies the inherited interaction listener and then the
 * OnPayerCreated listener, so setListener must be called before a successful save.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayer;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class FormPayer extends BaseForm implements DatePickerDialog.OnDateSetListener {
    private ConstraintLayout nameLayout;
    private EditText nameInput;
    private EditText telephoneInput;
    private EditText addressInput;
    private TextView createdLabel;
    LinearLayout buttonGroup;
    Button saveButton;
    Button cancelButton;
    FirebaseFirestore mFirebaseFirestore;
    /**
     * Shared by onCreateDialog, onDateSet and save; the picker changes only year, month and day,
     * so the time of day stays as it was when the dialog opened.
     */
    Calendar createdDate;
    MyPreferences preferences;
    AlertDialog.Builder dialogBuilder;
    OnPayerCreated listener;
    /**
     * Set from the picker arguments in DatePickTool; the value 55 makes the picker reject days
     * before today.
     */
    int action;
    public FormPayer(){}
    public interface OnPayerCreated{
        void OnCreate(Payer payer);
    }
    /**
     * Arguments are attached before the fragment is shown, so they survive the fragment being
     * recreated.
     */
    public static FormPayer newInstance(Bundle args) {
        FormPayer fragment = new FormPayer();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The name is the only required field; telephone and address are saved as typed, even when
     * empty.
     */
    private void save(){
        int hasError = 0;
        // The text is not trimmed, so a name of only spaces passes this check.
        if (nameInput.getText().toString().equals("")) {
            hasError += 1;
            nameInput.setEnabled(true);
            nameInput.setError(getGlobalApplication().getString(R.string.payee_name_error));
        }
        if (hasError > 0) {
        }else{
            // Reached only when no validation error was counted.
            Payer payer = new Payer();
            payer.user_gid = preferences.getUserIdentifier();
            payer.name = nameInput.getText().toString();
            payer.telephone = telephoneInput.getText().toString();
            payer.address = addressInput.getText().toString();
            // Milliseconds are divided down to whole seconds and cast to int; for example
            // 1700000000123 ms becomes 1700000000.
            payer.insert_date = (int)(createdDate.getTimeInMillis() / 1000);
            FbPayer fbPayer = new FbPayer(mFirebaseFirestore);
            // An empty key is treated as "nothing written", and it suppresses both notifications
            // below.
            String key = fbPayer.write(payer);
            if (!key.equals("")) {
                // Tells the host the new entry's key and its name as the display value, with
                // create=false and newEntry=true.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 63);
                bundle.putBoolean("create", false);
                bundle.putBoolean("newEntry", true);
                bundle.putString("key", key);
                bundle.putString("value", nameInput.getText().toString());
                interactionListener.onFragmentInteraction(bundle);
            }
            if (!key.equals(""))
                listener.OnCreate(payer);
            // The dialog closes after any valid save, whether or not a key came back.
            getDialog().cancel();
        }
    }
    /**
     * Reads optional action, min_date, max_date and current_date from args; a date value of 0
     * means "not given".
     */
    public void DatePickTool(Bundle args) {
        action = args.getInt("action");
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dpd;
        long min_date = args.getLong("min_date", 0);
        long max_date = args.getLong("max_date", 0);
        long current_date = args.getLong("current_date", 0);
        // Without current_date the picker opens on today.
        if (current_date != 0) {
            calendar.setTimeInMillis(current_date);
        }
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog.newInstance expects.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar.getInstance();
        dpd = DatePickerDialog.newInstance(this, year, month, day);
        dpd.setAccentColor(ContextCompat.getColor(requireContext(), R.color.accent));
        // Each bound is applied only when it is non-zero, so either one can be set on its own.
        if (min_date != 0) {
            if (min_date > max_date) {
                Throwable th = new Throwable("Min date should be less or equal to Max date");
            }
            Calendar min = Calendar.getInstance();
            min.setTimeInMillis(min_date);
            dpd.setMinDate(min);
        }
        if (max_date != 0) {
            if (min_date > max_date) {
                Throwable th = new Throwable("Min date should be less or equal to Max date");
            }
            Calendar max = Calendar.getInstance();
            max.setTimeInMillis(max_date);
            dpd.setMaxDate(max);
        }
        // Applied after min_date, so for action 55 the minimum is now even when min_date was
        // passed.
        if(action == 55){
            dpd.setMinDate(Calendar.getInstance());
        }
        // onDateSet on this fragment receives the chosen day.
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every view and listener is created here, so save and onDateSet can run only after this
        // method.
        preferences = new MyPreferences(getGlobalApplication());
        dialogBuilder = new AlertDialog.Builder(getActivity(), (android.app.AlertDialog.THEME_HOLO_LIGHT));
        LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_form_payer, null);
        mFirebaseFirestore = FirebaseFirestore.getInstance();
        // Setup every input
        nameLayout = (ConstraintLayout)view.findViewById(R.id.nameLayout);
        nameInput = (EditText)view.findViewById(R.id.name);
        telephoneInput = (EditText)view.findViewById(R.id.telephone);
        addressInput = (EditText)view.findViewById(R.id.address);
        createdLabel = (TextView)view.findViewById(R.id.created);
        buttonGroup = (LinearLayout)view.findViewById(R.id.group_buttons);
        saveButton = (Button)view.findViewById(R.id.save);
        cancelButton = (Button)view.findViewById(R.id.cancel);
        createdLabel.setCursorVisible(false);
        createdLabel.cancelLongPress();
        // Set input group component
        buttonGroup.setVisibility(View.VISIBLE);
        // The form defaults to the current moment, and the label shows it formatted before any
        // pick.
        createdDate = Calendar.getInstance();
        createdLabel.setText(DateFormatterClass.formatInput(createdDate.getTimeInMillis(), getGlobalApplication()));
        // Action 60 gets no special handling in DatePickTool, so the picker has no bounds and
        // opens on the stored date.
        createdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putInt("action", 60);
                args.putLong("current_date", createdDate.getTimeInMillis());
                DatePickTool(args);
            }
        });
        // Focus also opens the picker, so reaching the label by keyboard shows the same picker as
        // a tap.
        createdLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Bundle args = new Bundle();
                    args.putInt("action", 60);
                    args.putLong("current_date", createdDate.getTimeInMillis());
                    DatePickTool(args);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        // Closing is left to save, because the dialog must stay open while the name error is
        // shown.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        dialogBuilder.setView(view);
        return dialogBuilder.create();
    }
    @Override
    public void onDateSet(DatePickerDialog view, int year_end, int monthOfYear, int dayOfMonth) {
        createdDate.set(Calendar.YEAR, year_end);
        createdDate.set(Calendar.MONTH, monthOfYear);
        createdDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        createdLabel
                .setText(DateFormatterClass.formatInput(createdDate.getTimeInMillis(), getGlobalApplication()));
    }
    /**
     * The listener receives the Payer only after a write that returned a non-empty key.
     */
    public void setListener(OnPayerCreated listener){
        this.listener = listener;
    }

}
