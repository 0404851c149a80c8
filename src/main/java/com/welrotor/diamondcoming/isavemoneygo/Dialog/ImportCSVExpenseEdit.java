/*
 * Edits one expense row from a CSV import inside a dialog and returns the edited values as a
 * Bundle to an ExpenseUpdateListener. onCreateDialog reads title, category, position, value and
 * date from the arguments into the inputs, then bindListeners wires save, skip, the date label,
 * the category picker and watchers that clear field errors. Amounts come in and go out negative
 * but are shown positive: an argument of -25.5 shows "25.5", and saving "25.5" sends -25.5. Skip
 * only closes the dialog. Position is passed back unchanged, so the caller can tell which row was
 * edited.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class ImportCSVExpenseEdit extends BaseForm {
    private TextView createdLabel;
    LinearLayout layout;
    Button saveButton;
    Button skipButton;
    String title = "";
    ImageView suggestionButton;
    String category = "";
    EditText titleInput;
    EditText categoryInput;
    EditText amountInput;
    /**
     * Holds the sign-flipped amount from the arguments; 0 leaves the amount field empty.
     */
    Double value = (double)0;
    Calendar date;
    /**
     * -1 when no position was given; echoed in the result bundle.
     */
    int position = -1;
    AlertDialog.Builder dialogBuilder;
    ExpenseUpdateListener updateListener;
    public ImportCSVExpenseEdit() {}
    /**
     * Supplies both the receiver of the edited row and the category list for the picker.
     */
    public interface ExpenseUpdateListener {
        void OnUpdated(Bundle bundle);
        ArrayList<ComboBoxItem> getListCategories();
    }
    public static ImportCSVExpenseEdit newInstance(Bundle args) {
        ImportCSVExpenseEdit detail = new ImportCSVExpenseEdit();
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
                // The result is built only from valid input; otherwise the dialog stays open with
                // errors shown.
                if (validateInput()){
                    Bundle bundle = new Bundle();
                    // Title and category are trimmed on output; whitespace-only input therefore
                    // passes validation but is saved as an empty string.
                    bundle.putString("title", titleInput.getText().toString().trim());
                    bundle.putString("category", categoryInput.getText().toString().trim());
                    bundle.putInt("position", position);
                    bundle.putLong("date", date.getTimeInMillis());
                    // The typed positive amount is turned negative again, for example "12.3"
                    // becomes -12.3.
                    bundle.putDouble("value", Util.getDoubleFromString(amountInput.getText().toString().trim())* -1);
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
        // The picker opens on the row's current date, and the selection replaces date's whole time
        // value before the label is refreshed.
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
                // Shown on the child fragment manager, so it is tied to this dialog's lifecycle.
                dobFragment.show(getChildFragmentManager(), "date_picker");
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
        suggestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // Without a listener there is no category list, so the tap does nothing.
                if (updateListener == null)
                    return;
                // The picker is given the listener's categories, a title and a cancel label
                // through these argument keys.
                args.putParcelableArrayList("listItems", updateListener.getListCategories());
                args.putString("title", getString(R.string.import_csv_edit_pick_category));
                args.putInt("cancelButton", R.string.cancel_text);
                ComboBoxExtendedFragment charFrag = ComboBoxExtendedFragment.newInstance(args);

                charFrag.setOnItemSelectListener(new OnItemSelectListener() {
                    @Override
                    public void onSelected(Bundle args) {
                        // The chosen item's "value" string replaces whatever category was typed.
                        categoryInput.setText(args.getString("value"));
                    }
                });

                charFrag.show(getFragmentManager(), "character_set");
            }
        });
    }
    /**
     * Each empty field gets its own error; both are checked before returning, so all problems show
     * at once.
     */
    private boolean validateInput(){
        int hasError = 0;
        // An exact empty-string check, so text of only spaces counts as filled.
        if(titleInput.getText().toString().equals("")){
            titleInput.setError(getString(R.string.new_income_please_enter_title));
            hasError++;
        }

        if(amountInput.getText().toString().equals("")){
            amountInput.setError(getString(R.string.new_income_please_enter_amount));
            hasError++;
        }
        // One toast is shown however many fields failed.
        if (hasError > 0){
            Toast.makeText(getActivity(), getString(R.string.new_income_correct_error_please), Toast.LENGTH_LONG).show();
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
        layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.import_csv_expense_edit, null);
        // Setup every input
        titleInput = (EditText)layout.findViewById(R.id.title);
        amountInput = (EditText)layout.findViewById(R.id.amount);
        saveButton = (Button) layout.findViewById(R.id.btn_save);
        skipButton = (Button) layout.findViewById(R.id.btn_skip);
        createdLabel = (TextView)layout.findViewById(R.id.created);
        categoryInput = (EditText)layout.findViewById(R.id.category);
        suggestionButton = layout.findViewById(R.id.suggestion_item);
        // Defaults to now; when arguments exist it is replaced by their date, which becomes 0 if
        // that key is missing.
        date = Calendar.getInstance();
        if (getArguments() != null){
            title = getArguments().getString("title", "");
            category = getArguments().getString("category", "");
            position = getArguments().getInt("position", -1);
            // Negated for display, for example -40.0 becomes 40.0.
            value = getArguments().getDouble("value", 0)*-1;
            long dateTime = getArguments().getLong("date", 0);
            date.setTimeInMillis(dateTime);
            // The label is filled only when arguments exist; otherwise it keeps the text from the
            // layout.
            createdLabel
                    .setText(DateFormatterClass.formatInput(dateTime, getGlobalApplication()));
        }
        titleInput.setText(title);
        categoryInput.setText(category);
        // A zero value shows an empty field rather than "0.0".
        amountInput.setText(value != 0 && value != 0 ? String.valueOf(value) : "");
        bindListeners();
        dialogBuilder.setView(layout);
        return dialogBuilder.create();
    }
    /**
     * Needed for both saving and the category picker; without it those actions do nothing useful.
     */
    public void setExpenseUpdateListener(ExpenseUpdateListener listener) {
        updateListener = listener;
    }
}
