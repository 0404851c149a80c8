/*
 * Order confirmation screen that shows a toolbar titled with the thanks message and a close icon
 * in place of the up arrow, and closes on any menu selection.
 */
package com.welrotor.diamondcoming.isavemoneygo.checkout;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ThanksActivity extends BaseActivity {
    private String mID = "ism056";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);

        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar installed on the line above, which is why these
        // calls can run without a null check.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.order_thanks_confirm));


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the close icon in the home slot, finishes the screen before
        // the default handling runs.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
