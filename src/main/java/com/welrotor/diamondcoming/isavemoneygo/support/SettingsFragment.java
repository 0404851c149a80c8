/*
 * Shows the current settings and writes every change at once. onCreateView makes MyPreferences and
 * FbPreferences and finds the views. onViewCreated loads the currency list and wires a listener to
 * each row and switch. Each listener stores the new value and then calls showValues, which redraws
 * every value and switch from MyPreferences alone, so a switch whose change was refused or is
 * still pending springs back to the stored state. onResume calls showValues again so values set in
 * other screens, such as the PIN stored by EnablePinActivity, show on return. The time format
 * comes back through dialogResponse.
 */
package com.welrotor.diamondcoming.isavemoneygo.support;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrivel.pinprotect.EnablePinActivity;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.TimeFormatDialog;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.domaines.CurrencySet;
import com.welrotor.diamondcoming.isavemoneygo.gateways.AppProFeatures;
import com.welrotor.diamondcoming.isavemoneygo.gateways.CheckOutGateway;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.JSONutils;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.ThemeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Settings screen (drawer code 336): currency, date and time formats, night mode, the daily
 * reminder, and the PIN and fingerprint locks. Every change is kept in MyPreferences; the values
 * the preferences document holds (currency, dateFormat, timeFormat, prefTurnOnReminder) are also
 * written to that document. The PIN and fingerprint locks are premium features.
 */
public class SettingsFragment extends BaseFragment {

    private View rootView;
    private String tagText = "SettingsFragment";

    /**
     * Made in onCreateView, before any listener or showValues reads it.
     */
    MyPreferences preferences;
    FbPreferences fbPreferences;

    TextView currencyValue, dateFormatValue, timeFormatValue;
    SwitchCompat nightModeSwitch, reminderSwitch, pinSwitch, fingerprintSwitch;

    /**
     * Entries of raw/currency_list; the stored currency is the first code of the chosen entry.
     */
    ArrayList<CurrencySet> currencies = new ArrayList<>();

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTagText() {
        return this.tagText;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before the views are wired, because every listener and showValues rely on it.
        preferences = new MyPreferences(getContext());
        fbPreferences = new FbPreferences(FirebaseFirestore.getInstance());

        rootView = layoutInflater.inflate(R.layout.fragment_settings, container, false);

        currencyValue = rootView.findViewById(R.id.settings_currency_value);
        dateFormatValue = rootView.findViewById(R.id.settings_date_format_value);
        timeFormatValue = rootView.findViewById(R.id.settings_time_format_value);
        nightModeSwitch = rootView.findViewById(R.id.switch_night_mode);
        reminderSwitch = rootView.findViewById(R.id.switch_reminder);
        pinSwitch = rootView.findViewById(R.id.switch_pin_lock);
        fingerprintSwitch = rootView.findViewById(R.id.switch_fingerprint);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty array leaves the host's toolbar with no option buttons for this screen.
        hostActivityInterface.setOptionButtons(new int[]{});
        hostActivityInterface.setTitleForFragment(getString(R.string.drawer_settings), false);

        // Loaded before onResume first calls showValues, so currencyName can turn the stored code
        // into a name; if loading fails, the code itself is shown.
        loadCurrencies();

        rootView.findViewById(R.id.settings_currency).setOnClickListener(v -> pickCurrency());
        rootView.findViewById(R.id.settings_date_format).setOnClickListener(v -> pickDateFormat());
        rootView.findViewById(R.id.settings_time_format).setOnClickListener(v ->
                TimeFormatDialog.newInstance(new Bundle()).show(getChildFragmentManager(), "time_format"));

        nightModeSwitch.setOnClickListener(v -> {
            // A switch toggles before its click listener runs, so isChecked is already the new
            // state.
            boolean on = nightModeSwitch.isChecked();
            preferences.setNightMode(on);
            ((ISaveMoneyApplication) getGlobalApplication()).setNightModeOn(on);
            // Night mode is stored and applied on the device only; it is not written to the
            // preferences document.
            ThemeUtil.setUpTheme(preferences);
        });

        reminderSwitch.setOnClickListener(v -> {
            boolean on = reminderSwitch.isChecked();
            preferences.setReminderOn(on);
            fbPreferences.updateThisPref(preferences.getUserIdentifier(), "prefTurnOnReminder", on);
        });

        // Turning the lock on goes through EnablePinActivity, which stores the PIN; onResume shows
        // the result. Turning it off clears the PIN.
        pinSwitch.setOnClickListener(v -> {
            // An empty PIN is what showValues reads as the lock being off.
            if (!pinSwitch.isChecked()) {
                preferences.setPINCode("");
            } else if (CheckOutGateway.isPremium(getContext())) {
                // The PIN is not stored yet, so showValues below unchecks the switch; it shows as
                // on only after onResume, once EnablePinActivity has stored a PIN.
                startActivity(new Intent(getActivity(), EnablePinActivity.class));
            } else {
                // Nothing is stored, so showValues below turns the switch back off.
                CheckOutGateway.upgradeDialog(getChildFragmentManager(), getContext(), AppProFeatures.PIN_SCREEN_UNLOCK);
            }
            showValues();
        });

        fingerprintSwitch.setOnClickListener(v -> {
            if (!fingerprintSwitch.isChecked()) {
                preferences.setFingerprint(false);
            } else if (CheckOutGateway.isPremium(getContext())) {
                // Unlike the PIN, the fingerprint lock needs no further screen, so the switch
                // stays on straight away.
                preferences.setFingerprint(true);
            } else {
                CheckOutGateway.upgradeDialog(getChildFragmentManager(), getContext(), AppProFeatures.FINGERPRINT_UNLOCK);
            }
            showValues();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up changes made while the screen was hidden, such as the PIN just set.
        showValues();
    }

    /**
     * Action 119 comes from TimeFormatDialog once it has stored the chosen format.
     */
    @Override
    public void dialogResponse(Bundle args) {
        // Missing args or any other action are ignored; getInt gives 0 when "action" is absent.
        if (args != null && args.getInt("action") == 119) {
            // The dialog has already stored the format locally; this copies it to the preferences
            // document.
            fbPreferences.updateThisPref(preferences.getUserIdentifier(), "timeFormat", preferences.getTimeFormat());
            showValues();
        }
    }

    private void showValues() {
        // The current moment serves as the sample date for each format's preview.
        long now = Calendar.getInstance().getTimeInMillis();
        currencyValue.setText(currencyName(preferences.getCurrency()));
        dateFormatValue.setText(DateFormatterClass.allFormat(now, preferences.getDateFormat()));
        timeFormatValue.setText(DateFormatterClass.allFormat(now, preferences.getTimeFormat()));
        nightModeSwitch.setChecked(preferences.isNightMode());
        reminderSwitch.setChecked(preferences.isReminderOn());
        pinSwitch.setChecked(!preferences.getPINCode().equals(""));
        fingerprintSwitch.setChecked(preferences.isFingerprint());
    }

    private void loadCurrencies() {
        // Cleared first so a second onViewCreated does not list each currency twice.
        currencies.clear();
        try {
            // Entries are added as they are parsed, so a bad entry at index 5 still leaves entries
            // 0 to 4 in the list.
            JSONArray currencyArray = new JSONArray(JSONutils.loadCurrencyJSONFromAsset(getResources()));
            for (int i = 0; i < currencyArray.length(); i++) {
                JSONObject currencyObject = currencyArray.getJSONObject(i);
                CurrencySet currency = new CurrencySet();
                currency.name = currencyObject.getString("name");
                currency.codes = currencyObject.getString("codes");
                currencies.add(currency);
            }
        } catch (JSONException e) {
            Log.v(tagText, "currency list: " + e.getMessage());
        }
    }

    /**
     * The name of the entry whose codes hold the given currency code, or the code itself.
     */
    private String currencyName(String code) {
        for (CurrencySet currency : currencies) {
            // codes is a comma-separated list matched without regard to case, and the first
            // matching entry wins; parts are not trimmed, so in "X, Y" only "X" and " Y" can
            // match.
            for (String c : currency.codes.split(",")) {
                if (c.equalsIgnoreCase(code)) return currency.name;
            }
        }
        // An unknown code, or an empty list after a failed load, shows the code itself.
        return code;
    }

    private void pickCurrency() {
        String[] names = new String[currencies.size()];
        // Names stay in list order, so the dialog's which indexes currencies directly.
        for (int i = 0; i < names.length; i++) names[i] = currencies.get(i).name;
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.settings_currency)
                .setItems(names, (dialog, which) -> {
                    // An entry with codes "X,Y" stores X.
                    String code = currencies.get(which).codes.split(",")[0];
                    preferences.setCurrency(code);
                    fbPreferences.updateThisPref(preferences.getUserIdentifier(), "currency", code);
                    showValues();
                })
                .show();
    }

    private void pickDateFormat() {
        // The stored value is the pattern; the dialog shows the current date written in each
        // pattern so the user picks by example.
        String[] formats = getResources().getStringArray(R.array.date_format);
        String[] examples = new String[formats.length];
        long now = Calendar.getInstance().getTimeInMillis();
        for (int i = 0; i < formats.length; i++) examples[i] = DateFormatterClass.allFormat(now, formats[i]);
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.settings_date_format)
                .setItems(examples, (dialog, which) -> {
                    preferences.setDateFormat(formats[which]);
                    fbPreferences.updateThisPref(preferences.getUserIdentifier(), "dateFormat", formats[which]);
                    showValues();
                })
                .show();
    }
}
