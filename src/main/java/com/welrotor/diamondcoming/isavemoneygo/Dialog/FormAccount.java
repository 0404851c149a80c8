/*
 * Shows a form dialog that creates an account with a type, name, opening balance and creation
 * date, and writes it to Firestore through FbAccount. onCreate loads preferences and the currency
 * before onCreateDialog builds the views. The date label opens DatePickerFragment and updates the
 * shared calendar field, which save later converts to seconds for insert_date. save validates the
 * name, builds the Account and writes it. When a non-empty key comes back, save notifies both
 * interactionListener and the OnAccountCreated listener, then closes the dialog.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

import app.crash.CrashReporter;

import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

public class FormAccount extends BaseForm {
    private EditText typeInput;
    private EditText nameInput;
    private EditText balanceInput;
    private ConstraintLayout typeLayout;
    private ConstraintLayout nameLayout;
    private ConstraintLayout balanceLayout;
    private TextView createdLabel;
    private TextView currencyLabel;

    LinearLayout buttonGroup;
    LinearLayout typeGroupLayout;

    Button saveButton;
    Button cancelButton;

    MyPreferences preferences;
    /**
     * Derived from the stored currency preference in onCreate. The symbol label in onCreateDialog
     * computes its own Currency separately from the same preference.
     */
    Locale currency;

    public ArrayAdapter<String> myAdapter;
    String[] searchHints = new String[]{"Please search..."};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new MyPreferences(getGlobalApplication());
        currency = CCurrency.getCurrencyCode(preferences.getCurrency());

        // Loaded from the same array resource that the spinner adapter uses, so a spinner position
        // indexes this array directly.
        entityTypes=getGlobalApplication().getResources().getStringArray(R.array.entities_types);
    }

    public static FormAccount newInstance(Bundle arguments) {
        FormAccount fragment = new FormAccount();
        fragment.setArguments(arguments);
        return fragment;
    }
    AlertDialog.Builder dialogBuilder;
    FirebaseFirestore firestore;
    Spinner typeSpinner;
    String[] entityTypes;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        dialogBuilder = new AlertDialog.Builder(getActivity(),3);
        // Kept in a field so save can hand the same instance to FbAccount.
        firestore = FirebaseFirestore.getInstance();
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        LinearLayout content = (LinearLayout) inflater
                .inflate(R.layout.fragment_form_account, null);

        typeLayout=(ConstraintLayout)content.findViewById(R.id.typeLayout);
        typeInput = (EditText) content.findViewById(R.id.type);
        typeSpinner = (Spinner) content.findViewById(R.id.type_spinner);

        nameLayout=(ConstraintLayout)content.findViewById(R.id.nameLayout);
        nameInput = (EditText) content.findViewById(R.id.name);
        balanceLayout=(ConstraintLayout)content.findViewById(R.id.balanceLayout);
        balanceInput = (EditText) content.findViewById(R.id.balance);
        createdLabel = (TextView) content.findViewById(R.id.created);

        buttonGroup = (LinearLayout) content.findViewById(R.id.group_buttons);
        typeGroupLayout = (LinearLayout) content.findViewById(R.id.typeGroupLayout);

        saveButton = (Button) content.findViewById(R.id.save);
        cancelButton = (Button) content.findViewById(R.id.cancel);
        currencyLabel=(TextView) content.findViewById(R.id.currencyLabel);
        // The preference must hold a language and a country joined by an underscore. For example,
        // "en_US" splits into ["en","US"]. A value without an underscore leaves c with one
        // element, and c[1] then throws.
        String currencyIn=preferences.getCurrency();
        String [] c=currencyIn.split("_");
        Locale localeIn=new Locale(c[0],c[1]);
        Currency currency=Currency.getInstance(localeIn);
        currencyLabel.setText(currency.getSymbol());

        createdLabel.setCursorVisible(false);
        createdLabel.cancelLongPress();

        // The free-text type field is hidden and the spinner group is shown instead, so the
        // account type comes only from the spinner.
        typeLayout.setVisibility(View.GONE);
        typeGroupLayout.setVisibility(View.VISIBLE);
        buttonGroup.setVisibility(View.VISIBLE);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getGlobalApplication(),
                R.array.entities_types, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        typeSpinner.setAdapter(adapter);
        // Preselects the entry at index 5 of entities_types as the default account type.
        typeSpinner.setSelection(5);

        // calendar starts at now and is shared by the label, the picker callback and save. It must
        // be set here before any click or save reads it.
        calendar= Calendar.getInstance();
        createdLabel.setText(DateFormatterClass.formatInput(calendar.getTimeInMillis(),getGlobalApplication()));
        createdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle fragmentInput=new Bundle();
                fragmentInput.putInt("action",60);
                // Passes the current selection so the picker opens on the previously chosen date
                // rather than on today.
                fragmentInput.putLong("current_date",calendar.getTimeInMillis());
                DatePickerFragment datePickerFragment=DatePickerFragment.newInstance(fragmentInput);

                datePickerFragment.setListener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onSelected(Calendar selectedDate) {
                        // Copies the millis instead of keeping selectedDate, so the form keeps its
                        // own Calendar instance.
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
                FormAccount.this.getDialog().cancel();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        dialogBuilder.setView(content);
        // Create the AlertDialog object and return it
        return dialogBuilder.create();
    }
    OnAccountCreated listener;
    public void save(){
        // Only the name is checked. An empty name marks the field with an error and returns, which
        // leaves the dialog open for correction.
        int validate_errors=0;
        if(nameInput.getText().toString().equals("")) {
            nameInput.setEnabled(true);
            nameInput.setError(getGlobalApplication().getString(R.string.account_name_error));
            validate_errors++;
        }
        if(validate_errors>0){
            return;
        }
        if(validate_errors<=0) {
            Account account = new Account();
            account.user_gid=preferences.getUserIdentifier();
            // For an ArrayAdapter the item id equals the position, so type stores the index into
            // entities_types.
            account.type = (int) typeSpinner.getSelectedItemId();
            account.name = nameInput.getText().toString();
            // Balance defaults to 0. An empty field keeps 0. Text that Util.getDoubleFromTextEdit
            // rejects is logged through CrashReporter and also keeps 0, instead of blocking the
            // save.
            account.balance=0;
            try{
                if(!balanceInput.getText().toString().equals(""))
                    account.balance=Util.getDoubleFromTextEdit(balanceInput.getText().toString());
            }catch (Exception ex){
                CrashReporter.logException(ex);
                CrashReporter.logThrowable(new Throwable("(FormAccount)Error while checking "+balanceInput.getText().toString()));
            }
            // Stored as whole seconds in an int, so the milliseconds are truncated; for example,
            // 90,500 ms becomes 90.
            account.insert_date = (int) (calendar.getTimeInMillis()/1000);
            FbAccount fbAccount=new FbAccount(firestore);
            // An empty key counts as a failed write. In that case neither listener is told, but
            // the dialog still closes below.
            String key= fbAccount.write(account);
            //save account in firebase
            if(!key.equals("")){
                Bundle fragmentInput = new Bundle();
                // The Bundle carries the new document key and the entered name so the receiver can
                // refer to the account that was just created.
                fragmentInput.putInt("action", 61);
                fragmentInput.putBoolean("create", false);
                fragmentInput.putBoolean("newEntry", true);
                fragmentInput.putString("key", key);
                fragmentInput.putString("value", nameInput.getText().toString());
                interactionListener.onFragmentInteraction(fragmentInput);
            }
            if(!key.equals(""))
                listener.OnCreate(account);
            this.getDialog().cancel();
        }
    }
    Calendar calendar;
    /**
     * Must be called before a save can succeed, because save calls listener.OnCreate directly once
     * the key is non-empty.
     */
    public void setListener(OnAccountCreated listener){
        this.listener=listener;
    }
    /**
     * Receives the Account that save filled in and wrote, including its type index, balance and
     * insert_date in seconds.
     */
    public interface OnAccountCreated{
        void OnCreate(Account account);
    }

}
