/*
 * Runs as the setup screen for a placed widget. It loads two show/hide flags from MyPreferences
 * into two switches. On save it writes the switch states back and returns RESULT_OK with the
 * widget id, so the host keeps the widget. onCreate first sets RESULT_CANCELED, so leaving any
 * other way (back key or a toolbar item) cancels placement. The widget provider reads the same two
 * flags when it draws the totals.
 */
package com.welrotor.diamondcoming.isavemoneygo.tools.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppWidgetConfigureActivity extends BaseActivity {
    private String configKey = "ism003";
    MyPreferences preferences;
    /**
     * Starts invalid; onCreate replaces it from the launching intent, and the save handler echoes
     * it back in the result so the host can match the result to the widget being placed.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    Switch expenseSwitch;
    Switch incomeSwitch;
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Persists both flags before setting the result and finishing, so the stored values are in
     * place by the time the widget is next drawn.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            preferences.setShowWidgetExpense(expenseSwitch.isChecked());
            preferences.setShowWidgetIncome(incomeSwitch.isChecked());
            AppWidgetManager.getInstance(AppWidgetConfigureActivity.this);
            Intent resultValue = new Intent();
            // Without this extra the host cannot tie the OK result to a widget id.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);
        // Created before the switches are bound because they are initialised from these stored
        // flags further down.
        preferences = new MyPreferences(getApplicationContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        setContentView(R.layout.activity_app_widget_configure);

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();

        // The action bar was just supplied by the layout toolbar through setSupportActionBar, so
        // it is expected to be present here.
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setTitle(this.getString(R.string.widget_conf_title));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The close icon triggers onOptionsItemSelected, which finishes and so keeps the canceled
        // result.
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

        this.expenseSwitch = findViewById(R.id.show_expense);
        this.incomeSwitch = findViewById(R.id.show_income);

        findViewById(R.id.save_button).setOnClickListener(saveClickListener);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing extra falls back to INVALID_APPWIDGET_ID, which leads to the finish call
            // below.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish only schedules closing; the rest of onCreate still runs.
            finish();
        }

        // Showing the stored values means pressing save without touching a switch keeps the
        // current settings.
        expenseSwitch.setChecked(preferences.showWidgetExpense());
        incomeSwitch.setChecked(preferences.showWidgetIncome());

        expenseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        incomeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including home/up, closes the screen with the RESULT_CANCELED set in
        // onCreate.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
