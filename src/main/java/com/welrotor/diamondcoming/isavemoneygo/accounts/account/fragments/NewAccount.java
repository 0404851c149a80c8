/*
 * A form fragment that creates or edits an account; a non-empty "gid" argument selects edit mode.
 * onCreateView reads preferences and the type list and binds the views. onViewCreated then sets
 * the title, the pickers and the defaults, and in edit mode starts an asynchronous Firestore read
 * through FbAccount that fills the form. Picker results return through dialogResponse, and the
 * save menu item runs saveAccount, which validates the input, writes or updates the account, then
 * asks the host to go back to the list.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments;

import android.content.Context;
import android.os.Bundle;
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
import androidx.constraintlayout.widget.ConstraintLayout;

import app.crash.CrashReporter;
import app.log.TaggedLogger;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.ComboBoxFragment;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

public class NewAccount extends BaseFragment {
    TaggedLogger logger = new TaggedLogger("NewAccount");
    private View rootView;
    Calendar createdCalendar;
    MyPreferences preferences;
    private TextView createdLabel;
    FirebaseFirestore firestore;
    private String fixedCode = "ism029";
    String[] entityTypes;
    /**
     * Index into entityTypes, stored as the account's type; its default of 5 needs an array of at
     * least six entries.
     */
    int typeIndex;
    private TextView currencyLabel;
    Locale currencyLocale;
    private EditText typeInput;
    private ConstraintLayout typeLayout;
    private EditText balanceInput;
    private ConstraintLayout balanceLayout;
    private EditText nameInput;
    private ConstraintLayout nameLayout;
    private Bundle pickerArgs;
    /**
     * Null until the Firestore read delivers an account; an edit-mode save is refused while it is
     * null.
     */
    Account editingAccount;
    /**
     * Empty means create mode. getString with a default also turns a null "gid" (such as a missing
     * payee id) into "".
     */
    private String accountGid = "";
    public static NewAccount newInstance(final Bundle args) {
        NewAccount fragment = new NewAccount();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks run in this order. An empty name is flagged and stops the save with a toast. An empty
     * balance sets a field error and returns with no toast. An unparsable balance is flagged and
     * reported. Nothing is written until all of these pass.
     */
    private void saveAccount(){
        closeKeyboard();
        int errors = 0;
        // Only an exactly empty name is rejected; spaces pass.
        if(nameInput.getText().toString().equals("")){
            nameInput.setEnabled(true);
            nameInput.setError(getStr(R.string.account_name_error));
            errors+=1;
        }
        if(errors>0){
            Toast.makeText(getActivity(), getStr(R.string.account_correct_error), Toast.LENGTH_LONG).show();
        }else {
            FbAccount entities = new FbAccount(firestore);
            Account account = new Account();
            account.user_gid = preferences.getUserIdentifier();
            account.type = typeIndex;
            account.name = nameInput.getText().toString();
            account.balance = 0d;
            try {
                if(balanceInput.getText().toString().equals("")){
                    balanceInput.setError(getString(R.string.enter_valid_amount));
                    return;
                }
                account.balance = Util.getDoubleFromTextEdit(balanceInput.getText().toString());
                logThis("BALANCE:  " + account.balance);
            }catch (Exception e){
                balanceInput.setError(getString(R.string.enter_valid_amount));
                CrashReporter.logException(e);
                return;
            }
            // Stored as whole seconds, truncated to int: 1,234,567,890,123 ms becomes
            // 1,234,567,890.
            account.insert_date = (int) (createdCalendar.getTimeInMillis() / 1000);
            String response;
            // Edit mode keeps the loaded account's other fields, such as gid and user_gid, and
            // overwrites only type, name, balance and insert date.
            if(!accountGid.equals("")) {
                if(editingAccount == null) {
                    Toast.makeText(getActivity(), R.string.alert_error_save, Toast.LENGTH_LONG).show();
                    return;
                }
                editingAccount.type = typeIndex;
                editingAccount.name = nameInput.getText().toString();
                editingAccount.balance = account.balance;
                editingAccount.insert_date = (int) (createdCalendar.getTimeInMillis() / 1000);
                response = entities.update(editingAccount);
            } else{
                // In this branch accountGid is always the empty string.
                account.gid = accountGid;
                response = entities.write(account);
            }


            // A non-empty response counts as success.
            if (!response.equals("")) {
                Toast.makeText(getActivity(), R.string.alert_save_success, Toast.LENGTH_LONG).show();
                hostActivityInterface.popBackStackToList();
            } else {
                Toast.makeText(getActivity(), R.string.alert_error_save, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void dialogResponse(Bundle bundle) {
        // A missing "action" reads as 0 and matches neither branch.
        final int action = bundle.getInt("action");
        if(action == 98) {
            int year = bundle.getInt("year");
            int month = bundle.getInt("month");
            int day = bundle.getInt("day");
            createdCalendar.set(Calendar.YEAR, year);
            // The month goes straight into Calendar.MONTH, so it must be zero-based (0 is
            // January).
            createdCalendar.set(Calendar.MONTH, month);
            createdCalendar.set(Calendar.DAY_OF_MONTH, day);
            createdLabel.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));
        }
        if(action == 57) {
            int position = bundle.getInt("position");
            // The position must be a valid index into entityTypes, or this throws.
            String category = entityTypes[position];
            typeInput.setText(category);
            typeIndex = position;
        }
    }

    @Override
    public String getTagText() {
        return "NewAccount";
    }

    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        closeKeyboard();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        // Clearing first drops items added by others; the inflated menu must contain action_save
        // for saving to work.
        menu.clear();
        inflater.inflate(R.menu.import_csv, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        preferences = new MyPreferences(getContext());
        firestore = FirebaseFirestore.getInstance();
        currencyLocale = CCurrency.getCurrencyCode(preferences.getCurrency());
        entityTypes = getContext().getResources().getStringArray(R.array.entities_types);
        typeIndex = 5;
        if(getArguments() != null){
            accountGid = getArguments().getString("gid", "");
        }
        logThis("Account gid: "+accountGid);


        rootView =  inflater.inflate(R.layout.fragment_form_account, container, false);
        typeLayout = rootView.findViewById(R.id.typeLayout);
        typeInput = rootView.findViewById(R.id.type);
        nameLayout = rootView.findViewById(R.id.nameLayout);
        nameInput = rootView.findViewById(R.id.name);
        balanceLayout = rootView.findViewById(R.id.balanceLayout);
        balanceInput = rootView.findViewById(R.id.balance);
        createdLabel = rootView.findViewById(R.id.created);
        currencyLabel = rootView.findViewById(R.id.currencyLabel);
        String currencyStr = preferences.getCurrency();
        // The preference must look like "en_US": a value without "_" throws, and
        // Currency.getInstance throws for a country that has no currency.
        String[] languageLong = currencyStr.split("_");
        Currency currency = Currency.getInstance(new Locale(languageLong[0], languageLong[1]));
        currencyLabel.setText(currency.getSymbol());


        return rootView;
    }



    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_save) {
            saveAccount();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the save item never appears.
        setHasOptionsMenu(true);
        if(!accountGid.equals("")){
            hostActivityInterface.setHostTitle(getStr(R.string.update_account_title));
        }else{
            hostActivityInterface.setHostTitle(getStr(R.string.new_account_title));
            // In AccountDetailsActivity this call has no effect.
            hostActivityInterface.setOptionButtons(new int[]{1});
        }

        ArrayList<String> options = new ArrayList<>();
        for(int i=0;i< entityTypes.length;i++){
            options.add(entityTypes[i]);
        }
        pickerArgs = new Bundle();
        pickerArgs.putStringArrayList("items", options);
        pickerArgs.putString("title", getStr(R.string.account_type_picker));
        // Action 57 is what dialogResponse matches to apply the picked "position".
        pickerArgs.putInt("action", 57);

        // Hiding the cursor and cancelling long presses lets these fields act as tap targets for
        // pickers.
        typeInput.setCursorVisible(false);
        typeInput.cancelLongPress();
        createdLabel.setCursorVisible(false);
        createdLabel.cancelLongPress();
        // Created here; dialogResponse and saveAccount rely on it existing.
        createdCalendar = Calendar.getInstance();
        createdLabel.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));
        createdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle args = new Bundle();
                args.putInt("action", 98);
                DatePickTool(args);
            }
        });
        createdLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    final Bundle args = new Bundle();
                    args.putInt("action", 98);
                    DatePickTool(args);
                }
            }
        });
        typeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComboBoxFragment newFragment = ComboBoxFragment.newInstance(pickerArgs);
                newFragment.show(getActivity().getSupportFragmentManager(), "categoryPicker");
            }
        });
        typeInput.setText(entityTypes[typeIndex]);
        // This default lets an untouched create form pass the empty-balance check.
        balanceInput.setText("0.0");
        // Captured now and used inside the callback instead of calling getContext again later.
        Context context = getContext();
        if(!accountGid.equals("")){
            FbAccount account = new FbAccount(firestore);
            account.get(accountGid, new OnEntryRead<Account>() {
                @Override
                public void onDelete(Account payee) {
                }

                @Override
                public void onRead(Account fbAccount) {
                    // A null result leaves the defaults and editingAccount null, so saving is
                    // refused.
                    if(fbAccount != null){
                        editingAccount = fbAccount;
                        // The stored type must be a valid index into entityTypes.
                        typeIndex = fbAccount.type;
                        typeInput.setText(entityTypes[typeIndex]);
                        nameInput.setText(fbAccount.name);
                        // Double.toString gives "1500.0", but values of 10,000,000 or more come
                        // out in exponent form, such as "1.0E7".
                        balanceInput.setText(Double.toString(fbAccount.balance));
                        // The 1000L multiplier keeps the result a long: 1,234,567,890 becomes
                        // 1,234,567,890,000 ms without int overflow.
                        createdCalendar.setTimeInMillis(fbAccount.insert_date*1000L);
                        createdLabel.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), context));

                    }
                }

                @Override
                public void onError(ISAError error) {
                    // The form keeps its defaults, and a save is refused without the account.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                }
            });
        }


    }
}
