/*
 * Shows a form that creates a new account, or edits an existing one when the fragment's "gid"
 * argument is non-empty. onCreateView must run first: it reads preferences, loads the type names,
 * finds the views and sets the currency symbol, and onViewCreated then relies on all of them.
 * onViewCreated wires the type and date fields to dialogs, and in edit mode reads the account
 * asynchronously into the form. Each dialog result returns through dialogResponse under an action
 * code, 57 for the type and 98 for the date, and updates mSelectedType or mTransactionDate. The
 * save menu item runs saveAccount, which checks the name and then either updates the loaded
 * account or writes a new one.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.ComboBoxFragment;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.callbacks.DataError;
import com.welrotor.diamondcoming.isavemoneygo.callbacks.ReadCallback;
import com.welrotor.diamondcoming.isavemoneygo.data.AccountRepository;
import com.welrotor.diamondcoming.isavemoneygo.model.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

public class NewAccount extends BaseFragment {

    private static final String mTag = "NewAccount";
    MyPreferences myPreferences;

    private View mFragmentView;
    private String mID = "ism029";
    /**
     * Empty means create mode. onCreateView replaces it with the "gid" argument when one is given.
     */
    private String mIdentifier = "";
    private Bundle mBundleTypes;
    String[] mTypes;
    /**
     * Index into mTypes, and also the value stored as the account's type. It starts at 5 and
     * changes through the type picker or a loaded account.
     */
    int mSelectedType;
    FirebaseFirestore mDatabase;
    Account mAccount;
    /**
     * The account's date, shown in mCreated. The time of day is kept when the date picker sets the
     * year, month and day.
     */
    Calendar mTransactionDate;
    Locale mLocale;

    private EditText mType, mName, mBalance, mCreated;

    private TextView mCurrencyLabel;

    private TextInputLayout mTypeLayout, mNameLayout, mBalanceLayout, mCreatedLayout;

    /**
     * The bundle may carry "gid" to open the form in edit mode. Without it, the form creates an
     * account.
     */
    public static NewAccount newInstance(Bundle bundle) {
        NewAccount simpleCategoryFragment = new NewAccount();
        simpleCategoryFragment.setArguments(bundle);
        return simpleCategoryFragment;
    }

    @Override
    public String getTagText() {
        return mTag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        if (!mIdentifier.equals("")) {
            hostActivityInterface.setTitleForFragment(getStr(R.string.update_account_title), false);
        }else
            hostActivityInterface.setTitleForFragment(getStr(R.string.new_account_title), false);
        hostActivityInterface.setOptionButtons(new int[]{1});


            // putStringArrayList takes an ArrayList, so the type array is copied into one.
            ArrayList<String> typeList = new ArrayList<>();
            for (int i =0; i < mTypes.length; i++)
                typeList.add(mTypes[i]);

            mBundleTypes = new Bundle();
            mBundleTypes.putStringArrayList("items", typeList);
            mBundleTypes.putString("title", getStr(R.string.account_type_picker));
            // Action 57 marks the picker's result so that dialogResponse treats it as a type
            // choice.
            mBundleTypes.putInt("action", 57);

            // The type and date fields are filled only through dialogs, so their cursor is hidden.
            mType.setCursorVisible(false);
            mType.cancelLongPress();

            mCreated.setCursorVisible(false);
            mCreated.cancelLongPress();

            // New accounts default to the current moment. In edit mode, onRead replaces it later
            // with the stored date.
            mTransactionDate = Calendar.getInstance();
            mCreated.setText(DateFormatterClass.formatInput(mTransactionDate.getTimeInMillis(), getGlobalApplication()));

            mCreated.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle dataStep = new Bundle();
                    dataStep.putInt("action", 98);
                    DatePickTool(dataStep);
                }
            });

            // Gaining focus opens the date picker as well, not only a tap.
            mCreated.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b == true) {
                        Bundle dataStep = new Bundle();
                        dataStep.putInt("action", 98);
                        DatePickTool(dataStep);
                    }
                }
            });

            mType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComboBoxFragment newFragment = ComboBoxFragment.newInstance(mBundleTypes);
                    newFragment.show(getActivity().getSupportFragmentManager(), "categoryPicker");
                }
            });

            // Defaults shown until any read finishes. The array R.array.entities_types must have
            // at least six entries for index 5.
            mType.setText(mTypes[mSelectedType]);
            mBalance.setText("0.0");
            if (!mIdentifier.equals("")) {
                AccountRepository accountRepository = new AccountRepository(mDatabase);
                // The read finishes later, so the user sees the defaults first and may already be
                // able to press save.
                accountRepository.get(mIdentifier, new ReadCallback<Account>() {
                    @Override
                    public void onRead(Account account) {

                        // On a null result the defaults stay and mAccount stays null.
                        if (account!=null) {
                            mAccount = account;
                            mSelectedType = account.type;
                            // The stored type is used directly as an index into mTypes, so it must
                            // lie within the array.
                            mType.setText(mTypes[mSelectedType]);
                            mName.setText(account.name);
                            mBalance.setText(Double.toString(account.balance));
                            // insert_date is stored in seconds
                            mTransactionDate.setTimeInMillis(account.insert_date * 1000L);
                            mCreated.setText(DateFormatterClass.formatInput(mTransactionDate.getTimeInMillis(), getGlobalApplication()));
                        }
                    }

                    @Override
                    public void onError(DataError e) {
                        // The form keeps its defaults, and a save is refused without the account.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                });
            }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Preferences are created first because the currency lookups below read from them.
       myPreferences = new MyPreferences(getGlobalApplication());
       mDatabase = FirebaseFirestore.getInstance();
       mLocale = CCurrency.getCurrencyCode(myPreferences.getCurrency());
       mTypes = getResource().getStringArray(R.array.entities_types);
       mSelectedType = 5;
        if (getArguments() != null) {
            // A missing "gid" keeps the empty string, which selects create mode.
            mIdentifier = getArguments().getString("gid", "");
        }

        logThis("Account gid: "+mIdentifier);
       mFragmentView = inflater.inflate(R.layout.fragment_form_account, container, false);
       mTypeLayout = mFragmentView.findViewById(R.id.typeLayout);
       mType = mFragmentView.findViewById(R.id.type);
       mNameLayout = mFragmentView.findViewById(R.id.nameLayout);
       mName = mFragmentView.findViewById(R.id.name);
       mBalanceLayout = mFragmentView.findViewById(R.id.balanceLayout);
       mBalance = mFragmentView.findViewById(R.id.balance);
       mCreatedLayout = mFragmentView.findViewById(R.id.createdLayout);
       mCreated = mFragmentView.findViewById(R.id.created);
       mCurrencyLabel = mFragmentView.findViewById(R.id.currencyLabel);

        // The currency preference must have the form "language_country". For example, "en_US"
        // becomes Locale("en","US"), and its currency's symbol is shown next to the balance.
        String[] curconv =  myPreferences.getCurrency().split("_");
        Currency currency = Currency.getInstance(new Locale(curconv[0],curconv[1]));
        mCurrencyLabel.setText(currency.getSymbol());
        return mFragmentView;
    }

    /**
     * Checks the form, builds an account from the fields and saves it. On a non-empty repository
     * response it returns to the list; otherwise it shows an error toast.
     */
    private void saveAccount(){
        closeKeyboard();
        int errorSize = 0;

        // Only the name is checked. An empty name marks its layout with an error, and nothing is
        // saved.
        if (mName.getText().toString().equals("")) {
            errorSize++;
            mNameLayout.setEnabled(true);
            mNameLayout.setError(getStr(R.string.account_name_error));
        }

        if (errorSize>0){
            Toast.makeText(getActivity(), getStr(R.string.account_correct_error), Toast.LENGTH_LONG).show();
        }else{
            AccountRepository accountRepository = new AccountRepository(mDatabase);
            String response = "";
            Account simpleAccount = new Account();
            simpleAccount.user_gid = myPreferences.getUserIdentifier();
            simpleAccount.type = mSelectedType;
            simpleAccount.name = mName.getText().toString();
            // The balance stays 0 when the field is empty or parsing throws. The exception is
            // logged, and the save goes ahead with 0.
            simpleAccount.balance =0;
            try {
                if (!mBalance.getText().toString().equals(""))
                    simpleAccount.balance = Util.getDoubleFromTextEdit(mBalance.getText().toString());
                logThis("BALANCE:  "+ simpleAccount.balance);
            }catch (Exception e){
                Crashlytics.logException(e);
                Crashlytics.logException(new Throwable("(FormAccount)Error while checking "+mBalance.getText().toString()));
            }
            // Milliseconds are divided by 1000 and stored as whole seconds, so 1,700,000,000,500
            // ms becomes 1,700,000,000.
            simpleAccount.insert_date = (int)(mTransactionDate.getTimeInMillis()/1000);


            // A non-empty gid means edit mode, which relies on mAccount having been set by the
            // read in onViewCreated. If save runs before that read returns, or the read gave null,
            // mAccount is still null and the save is refused.
            if (!mIdentifier.equals("")){
                if (mAccount == null) {
                    Toast.makeText(getActivity(), R.string.alert_error_save, Toast.LENGTH_LONG).show();
                    return;
                }

                // The loaded account keeps its other fields, and only these four are overwritten.
                // In this path simpleAccount supplies only the parsed balance.
                mAccount.type = mSelectedType;
                mAccount.name = mName.getText().toString();
                mAccount.balance = simpleAccount.balance;
                mAccount.insert_date = (int)(mTransactionDate.getTimeInMillis()/1000);
                response = accountRepository.update(mAccount);
            }else{
                // In this branch mIdentifier is empty, so the new account's gid is set to the
                // empty string.
                simpleAccount.gid = mIdentifier;
                response = accountRepository.write(simpleAccount);
            }

            // The repository's returned string decides the outcome: non-empty counts as success,
            // and empty counts as a failure.
            if (!response.equals("")) {
                Toast.makeText(getActivity(), R.string.alert_save_success, Toast.LENGTH_LONG).show();
                hostActivityInterface.popBackStackToList();
            } else
                Toast.makeText(getActivity(), R.string.alert_error_save, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here. Other items go to the superclass.
        if (item.getItemId() == R.id.action_save) {
            saveAccount();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        closeKeyboard();
        return true;
    }

    @Override
    public void dialogResponse(Bundle mBundle) {
        // The action code tells which dialog answered. 98 carries year, month and day, and 57
        // carries a list position.
        int action = mBundle.getInt("action");
        if (action == 98){
            int year = mBundle.getInt("year");
            int month = mBundle.getInt("month");
            int day = mBundle.getInt("day");
            mTransactionDate.set(Calendar.YEAR, year);
            // Calendar.MONTH counts from 0 (January is 0), so the month has to come from the
            // dialog already zero-based.
            mTransactionDate.set(Calendar.MONTH, month);
            mTransactionDate.set(Calendar.DAY_OF_MONTH, day);
            mCreated.setText(DateFormatterClass.formatInput(mTransactionDate.getTimeInMillis(), getGlobalApplication()));
        }

        if (action == 57){
            // The position indexes mTypes and also becomes the saved type value.
            int position = mBundle.getInt("position");
            String categoryName = mTypes[position];
            mType.setText(categoryName);
            mSelectedType = position;
        }
    }
}
