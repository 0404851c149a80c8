/*
 * Shows a form dialog that creates a payee with a name, telephone, address and creation date, and
 * writes it to Firestore through FbPayee. onCreateDialog creates preferences and Firestore,
 * inflates the views and wires the date label to DatePickerFragment, which updates the shared
 * calendar field. save requires a name and builds the Payee with the chosen date in seconds. On a
 * non-empty key, save sends action 62 with the key and name to interactionListener and passes the
 * payee to OnPayeeCreated, then closes the dialog.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;

public class FormPayee extends BaseForm {
    private EditText nameInput;
    private ConstraintLayout nameLayout;
    private EditText telephoneInput;
    private EditText addressInput;
    private TextView createdLabel;

    LinearLayout buttonGroup;

    Button saveButton;
    Button cancelButton;

    /**
     * Created in onCreateDialog rather than onCreate, so save depends on the dialog having been
     * built first.
     */
    MyPreferences preferences;

    public static FormPayee newInstance(Bundle arguments) {
        FormPayee fragment = new FormPayee();
        fragment.setArguments(arguments);
        return fragment;
    }
    AlertDialog.Builder dialogBuilder;
    FirebaseFirestore firestore;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        preferences=new MyPreferences(getGlobalApplication());
        dialogBuilder = new AlertDialog.Builder(getActivity(),3);

        firestore = FirebaseFirestore.getInstance();
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        LinearLayout content = (LinearLayout) inflater
                .inflate(R.layout.fragment_form_payee, null);

        nameInput = (EditText) content.findViewById(R.id.name);
        telephoneInput = (EditText) content.findViewById(R.id.telephone);
        addressInput = (EditText) content.findViewById(R.id.address);
        createdLabel = (TextView) content.findViewById(R.id.created);

        nameLayout=(ConstraintLayout)content.findViewById(R.id.nameLayout);

        buttonGroup = (LinearLayout) content.findViewById(R.id.group_buttons);
        saveButton = (Button) content.findViewById(R.id.save);
        cancelButton = (Button) content.findViewById(R.id.cancel);

        // The created field acts as a button: its cursor is hidden, and tapping it opens the date
        // picker instead of editing text.
        createdLabel.setCursorVisible(false);
        createdLabel.cancelLongPress();

        buttonGroup.setVisibility(View.VISIBLE);

        // calendar starts at now and is shared by the label, the picker callback and save, which
        // reads it for insert_date.
        calendar= Calendar.getInstance();
        createdLabel.setText(DateFormatterClass.formatInput(calendar.getTimeInMillis(),getGlobalApplication()));
        createdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle fragmentInput=new Bundle();
                fragmentInput.putInt("action",60);
                // Passes the current selection so the picker opens on the previously chosen date.
                fragmentInput.putLong("current_date",calendar.getTimeInMillis());
                DatePickerFragment datePickerFragment=DatePickerFragment.newInstance(fragmentInput);

                datePickerFragment.setListener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onSelected(Calendar selectedDate) {
                        // Copies the millis so the form keeps its own Calendar instead of the
                        // picker's object.
                        calendar.setTimeInMillis(selectedDate.getTimeInMillis());
                        createdLabel.setText(DateFormatterClass.formatInput(calendar.getTimeInMillis(),getGlobalApplication()));
                    }
                });
                datePickerFragment.show(getFragmentManager(), "date_picker");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormPayee.this.getDialog().cancel();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormPayee.this.save();
            }
        });
        dialogBuilder.setView(content);
        // Create the AlertDialog object and return it
        return dialogBuilder.create();
    }

    private void save() {
        int validate_errors=0;
        // Only the name is required. An empty telephone or address is saved as an empty string.
        if(nameInput.getText().toString().equals("")) {
            nameInput.setEnabled(true);
            nameInput.setError(getGlobalApplication().getString(R.string.payee_name_error));
            validate_errors++;
        }
        if(validate_errors>0){
            return;
        }
        if(validate_errors<=0) {
            Payee payee=new Payee();
            payee.user_gid=preferences.getUserIdentifier();
            payee.name=nameInput.getText().toString();
            payee.telephone=telephoneInput.getText().toString();
            payee.address=addressInput.getText().toString();
            // Whole seconds in an int, with milliseconds truncated; for example, 90,500 ms becomes
            // 90.
            payee.insert_date = (int)(calendar.getTimeInMillis()/1000);

            FbPayee fbPayee =new FbPayee(firestore);
            // An empty key counts as a failed write. Neither listener is told, but the dialog
            // still closes below.
            String key= fbPayee.write(payee);
            if(!key.equals("")){
                // The Bundle carries the new document key and the entered name so the receiver can
                // refer to the payee just created.
                Bundle fragmentInput = new Bundle();
                fragmentInput.putInt("action", 62);
                fragmentInput.putBoolean("create", false);
                fragmentInput.putBoolean("newEntry", true);
                fragmentInput.putString("key", key);
                fragmentInput.putString("value", nameInput.getText().toString());
                interactionListener.onFragmentInteraction(fragmentInput);
            }

            if(!key.equals(""))
                listener.OnCreate(payee);
            // Runs whether or not the write produced a key, so the form closes in both cases.
            this.getDialog().cancel();
        }
    }

    Calendar calendar;
    OnPayeeCreated listener;
    /**
     * Must be called before a save can succeed, because save calls listener.OnCreate directly once
     * the key is non-empty.
     */
    public void setListener(OnPayeeCreated listener){
        this.listener=listener;
    }
    /**
     * Receives the Payee that save filled in and wrote, with insert_date in seconds.
     */
    public interface OnPayeeCreated{
        void OnCreate(Payee payee);
    }
}
