/*
 * Edits one income row from a CSV import inside a dialog and returns the edited values as a Bundle
 * to an IncomeUpdateListener. onCreateDialog fills the title, amount and date label from the
 * arguments, then bindListeners wires save, skip, the date picker and watchers that clear field
 * errors. Unlike the expense editor, the amount keeps its sign in both directions and there is no
 * category. Position is passed back unchanged so the caller can match the result to its row.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

import java.util.Calendar;

public class ImportCSVIncomeEdit extends BaseForm {
    private TextView createdLabel;
    LinearLayout layout;
    Button saveButton;
    Button skipButton;
    String title = "";
    EditText titleInput;
    EditText amountInput;
    /**
     * The amount from the arguments; 0 leaves the amount field empty.
     */
    Double value = (double)0;
    Calendar date;
    /**
     * -1 when no position was given; echoed in the result bundle.
     */
    int position = -1;
    public ImportCSVIncomeEdit() {}
    public interface IncomeUpdateListener {
        void OnUpdated(Bundle bundle);
    }
    AlertDialog.Builder dialogBuilder;
    IncomeUpdateListener updateListener;
    public static ImportCSVIncomeEdit newInstance(Bundle args) {
        ImportCSVIncomeEdit detail = new ImportCSVIncomeEdit();
        detail.setArguments(args);
        return detail;
    }
    /**
     * Uses the views bound in onCreateDialog, so it must run after they are found.
     */
    private void bindListeners(){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is sent and the dialog closed only when validation passes.
                if (validateInput()){
                    Bundle bundle = new Bundle();
                    bundle.putString("title", titleInput.getText().toString().trim());
                    bundle.putInt("position", position);
                    bundle.putLong("date", date.getTimeInMillis());
                    // The amount is parsed from the trimmed text and sent unchanged, for example
                    // "80" gives 80.0.
                    bundle.putDouble("value", Util.getDoubleFromString(amountInput.getText().toString().trim()));
                    // With no listener the edits are dropped, but the dialog still closes.
                    if (updateListener != null)
                        updateListener.OnUpdated(bundle);
                    getDialog().cancel();
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        // The picker opens on the row's date, and the selection replaces date's whole time value
        // before the label is refreshed.
        createdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putLong("current_date", date.getTimeInMillis());
                DatePickerFragment dobFragment = DatePickerFragment.newInstance(args);
                dobFragment.setListener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onSelected(Calendar calendar) {
                        date.setTimeInMillis(calendar.getTimeInMillis());
                        createdLabel
                                .setText(DateFormatterClass.formatInput(date.getTimeInMillis(), getGlobalApplication()));
                    }
                });
                dobFragment.show(getChildFragmentManager(), "datePicker");
            }
        });
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error once non-blank text is typed; errors are set only by
                // validateInput.
                if (titleInput.getText().toString().trim().length() > 0)
                    titleInput.setError(null);
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (amountInput.getText().toString().trim().length() > 0)
                    amountInput.setError(null);
            }
        });
    }
    /**
     * Both fields are checked before returning, so every missing field is flagged at once,
     * followed by one toast.
     */
    private boolean validateInput(){
        int hasError = 0;
        // An exact empty-string check, so text of only spaces passes and is saved trimmed to
        // empty.
        if(titleInput.getText().toString().equals("")){
            titleInput.setError(getString(com.welrotor.diamondcoming.isavemoneygo.R.string.new_income_please_enter_title));
            hasError++;
        }

        if(amountInput.getText().toString().equals("")){
            amountInput.setError(getString(com.welrotor.diamondcoming.isavemoneygo.R.string.new_income_please_enter_amount));
            hasError++;
        }
        if (hasError > 0){
            Toast.makeText(getActivity(), getString(com.welrotor.diamondcoming.isavemoneygo.R.string.new_income_correct_error_please), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        layout = (LinearLayout) getActivity().getLayoutInflater().inflate(com.welrotor.diamondcoming.isavemoneygo.R.layout.import_csv_income_edit, null);
        // Setup every input
        titleInput = (EditText)layout.findViewById(com.welrotor.diamondcoming.isavemoneygo.R.id.title);
        amountInput = (EditText)layout.findViewById(com.welrotor.diamondcoming.isavemoneygo.R.id.amount);
        saveButton = (Button) layout.findViewById(com.welrotor.diamondcoming.isavemoneygo.R.id.btn_save);
        skipButton = (Button) layout.findViewById(com.welrotor.diamondcoming.isavemoneygo.R.id.btn_skip);
        createdLabel = (TextView)layout.findViewById(com.welrotor.diamondcoming.isavemoneygo.R.id.created);
        // Defaults to now; when arguments exist it is replaced by their date, which becomes 0 if
        // that key is missing.
        date = Calendar.getInstance();
        if (getArguments() != null){
            title = getArguments().getString("title", "");
            position = getArguments().getInt("position", -1);
            value = getArguments().getDouble("value", 0);
            long dateTime = getArguments().getLong("date", 0);
            date.setTimeInMillis(dateTime);
            createdLabel
                    .setText(DateFormatterClass.formatInput(dateTime, getGlobalApplication()));
        }
        titleInput.setText(title);
        // A zero amount shows an empty field rather than "0.0".
        amountInput.setText(value != 0 && value != 0 ? String.valueOf(value) : "");
        bindListeners();
        dialogBuilder.setView(layout);
        return dialogBuilder.create();
    }
    public void setIncomeUpdateListener(IncomeUpdateListener listener) {
        updateListener = listener;
    }
}
