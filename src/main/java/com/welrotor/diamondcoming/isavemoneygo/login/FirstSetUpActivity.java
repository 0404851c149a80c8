/*
 * First-run setup screen where the user picks a currency, date format and time format, which are
 * then saved to preferences before the main screen opens. onCreate binds the views, fills the date
 * spinner and calls initSettings. initSettings parses the currency asset through
 * convertJSONToArray and builds both the picker's name list and a name-to-codes map. Tapping the
 * currency label opens a ComboBoxFragment over those names, and its callback onFragmentInteraction
 * updates the label and mCurrencyCode. Save writes all three choices, sets the setup-done flag and
 * finishes.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.ComboBoxFragment;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.domaines.CurrencySet;
import com.welrotor.diamondcoming.isavemoneygo.utils.JSONutils;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.views.FontTextView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSetUpActivity extends BaseActivity implements BaseForm.OnFragmentInteractionListener {

    MyPreferences myPreferences ;
    private String mID = "ism017";
    /**
     * Maps each currency display name to its comma-separated codes string, filled in initSettings
     * and read when a name is picked.
     */
    HashMap<String,String> mLocales ;
    HashMap<String,String> mAllCurrencies ;
    /**
     * Display names in asset order; picker positions index straight into this list.
     */
    ArrayList<String> currencies ;
    ArrayList<String> currenciesName ;
    private Locale[] LOCALES;

    RadioGroup mTimeFormat ;
    private FontTextView mPickCurrency ;
    private Spinner mDateFormat ;
    private Button mSaveButton ;
    /**
     * Code written on Save: starts as the stored preference, so saving without picking keeps it.
     */
    private String mCurrencyCode ;
    /**
     * Name of the asset entry whose codes contain the stored code, or "" when none matched.
     */
    private String mCurrentCurrency ;
    private String[] mDateFormatArray ;

    /**
     * Turns the asset JSON into CurrencySet items; each object needs string fields "name" and
     * "codes".
     */
    public ArrayList<CurrencySet> convertJSONToArray(String jsonArray)
    {
        ArrayList<CurrencySet> result = new ArrayList<>();
        // A parse error ends the loop early, so the result keeps the entries parsed before the bad
        // one rather than coming back empty.
        try {
            JSONArray currencyArray = new JSONArray(jsonArray);
            Log.v("jsonCurrency",": "+ currencyArray.length());
            for (int i = 0; i< currencyArray.length(); i++)
            {

                JSONObject currencyObject = currencyArray.getJSONObject(i);
                CurrencySet lCurrency = new CurrencySet();
                lCurrency.name = currencyObject.getString("name");
                lCurrency.codes = currencyObject.getString("codes");

                result.add(lCurrency);

            }
        } catch (JSONException e) {
            Log.v("jsonTrace",e.getMessage());
            Crashlytics.logException(e);
        }

        return result ;
    }

    @Override
    public ISaveMoneyApplication getISaveMoneyApplication() {
        return mISaveMoneyApplication;
    }

    public void initSettings()
    {
        myPreferences = new MyPreferences(getApplicationContext());

        mLocales = new HashMap<>();
        LOCALES = Locale.getAvailableLocales();
        currencies = new ArrayList<>();

        mCurrencyCode = myPreferences.getCurrency() ;
        mCurrentCurrency ="";

        try {
            ArrayList<CurrencySet> AllCurrency = convertJSONToArray(JSONutils.loadCurrencyJSONFromAsset(getResources()));

            Log.v("AllCurrency","C "+AllCurrency.size());

            for(CurrencySet currency : AllCurrency) {

                // Case-insensitive substring test with no break, so the last matching entry wins;
                // an empty stored code is contained in every codes string and picks the final
                // entry.
                if (currency.codes.toLowerCase().contains(mCurrencyCode.toLowerCase())){
                    mCurrentCurrency = currency.name ;
                    Log.v("SelectedCurrency","Selected " + mCurrentCurrency);
                }

                currencies.add(currency.name);
                // A repeated name overwrites the earlier codes here, while currencies keeps both
                // copies.
                mLocales.put(currency.name, currency.codes);
            }


        }
        catch (Exception E)
        {
            Crashlytics.logException(E);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_set_up);


        mISaveMoneyApplication =  (ISaveMoneyApplication) getApplicationContext();

        mDateFormatArray = getResources().getStringArray(R.array.date_format);
        mPickCurrency = (FontTextView) findViewById(R.id.currency_picker);
        mDateFormat = (Spinner) findViewById(R.id.date_format);
        mSaveButton = (Button) findViewById(R.id.save_button);
        mTimeFormat = (RadioGroup) findViewById(R.id.time_format);


        ArrayAdapter<CharSequence> dateAdapter = ArrayAdapter.createFromResource(this,
                R.array.date_format_example, android.R.layout.simple_spinner_item);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDateFormat.setAdapter(dateAdapter);
        // Must run before the bundle below is built and before the label check, since it fills
        // currencies and mCurrentCurrency.
        initSettings();

        // The label is only set when initSettings matched the stored code to an entry.
        if(mCurrentCurrency != "")
        {
            mPickCurrency.setText(mCurrentCurrency);
        }

        // The bundle holds the list filled by initSettings and is reused for every picker opening.
        final Bundle mBundleCurrency = new Bundle() ;
        mBundleCurrency.putStringArrayList("items", currencies);
        mBundleCurrency.putString("title", getString(R.string.settings_picker_title));


        // Selects the stored format in the spinner; with no match the spinner keeps its default
        // first item. The example array shown and mDateFormatArray must share order, since Save
        // maps the spinner position back into mDateFormatArray.
        for(int i = 0 ; i < mDateFormatArray.length ; i++)
        {
            if(mDateFormatArray[i].toLowerCase().equals(myPreferences.getDateFormat().toLowerCase()))
            {
                mDateFormat.setSelection(i);
            }
        }

        mPickCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComboBoxFragment fragment = ComboBoxFragment.newInstance(mBundleCurrency);
                fragment.show(getSupportFragmentManager(), "currency");
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myPreferences.setCurrency(mCurrencyCode);
                myPreferences.setDateFormat(mDateFormatArray[mDateFormat.getSelectedItemPosition()]);
                // If neither radio button is checked, no case runs and the stored time format is
                // left unchanged.
                switch (mTimeFormat.getCheckedRadioButtonId()) {
                    case R.id.hour_format_12:
                        myPreferences.setTimeFormat(getResources().getString(R.string.time_format_lang));
                        break;
                    case R.id.hour_format_24:
                        myPreferences.setTimeFormat(getResources().getString(R.string.time_format_lang_24));
                        break;
                }

                // Set only after all three values are written.
                myPreferences.setSettingDone(true);

                Intent intent = new Intent(FirstSetUpActivity.this, MainActivity.class);
                startActivity(intent);

                // Finishing removes this screen, so going back from the main screen does not
                // return here.
                finish();

            }
        });

    }

    @Override
    public void onFragmentInteraction(Bundle bundle) {
        int choice = bundle.getInt("action");
        int choiceItem = bundle.getInt("position") ;
        // The position refers to the same ordering as the "items" list passed to the picker.
        String currency = currencies.get(choiceItem);

        mPickCurrency.setText(currency);
        // Keeps only the first code before a comma: for example, codes "EUR,€" yields "EUR".
        mCurrencyCode = mLocales.get(currency).split(",")[0];
    }
}
