/*
 * Builds an upgrade prompt from an inflated layout inside an AlertDialog, and logs an
 * "open_upgrade" screen event with id 1 each time the dialog is created. The button fields are
 * only assigned in onCreateDialog, which calls linkEvents afterwards. The click handlers look up
 * getDialog() at click time to close it.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.checkout.UnlockFeaturesActivity;
import app.analytics.AnalyticsEvents;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Dialog offering an upgrade; the positive button opens UnlockFeaturesActivity and both buttons
 * close the dialog and log a button event with item id 8, named after the button.
 */
public class AskUpgradeDialog extends BaseForm{
    /**
     * Both buttons stay null until onCreateDialog finds them in the inflated view, so linkEvents
     * must not run before that.
     */
    AlertDialog.Builder builder;Button mBtnNegativeFeedback,mBtnPositiveFeedback;
    protected FirebaseAnalytics mFBAnalytics;
    MyPreferences myPreferences;
    private void linkEvents(){
        mBtnNegativeFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();

                AnalyticsEvents.logButtonEvent("cancel_upgrade", 8, getGlobalApplication());
            }
        });
        mBtnPositiveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from getActivity(), so this handler relies on the fragment
                // still being attached when the click arrives.
                Intent intent = new  Intent(getActivity(), UnlockFeaturesActivity.class);
                startActivity(intent);
                getDialog().cancel();
                AnalyticsEvents.logButtonEvent("click_upgrade", 8, getGlobalApplication());
            }
        });
    }
    /**
     * Arguments go through setArguments so the framework can recreate the fragment with them after
     * a configuration change.
     */
    public static AskUpgradeDialog newInstance(Bundle args) {
        AskUpgradeDialog fragment = new AskUpgradeDialog();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mFBAnalytics = FirebaseAnalytics.getInstance(getGlobalApplication());
        myPreferences = new MyPreferences(getGlobalApplication());
        builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated with a null parent because setView supplies the container. The
        // root is cast to FrameLayout, so the layout's root must be one.
        FrameLayout view = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.ask_upgrade_dialog, null);
        this.mBtnNegativeFeedback = view.findViewById(R.id.btn_negative);
        this.mBtnPositiveFeedback = view.findViewById(R.id.btn_positive);
        linkEvents();
        builder.setView(view);
        AnalyticsEvents.logScreenEvent("open_upgrade", 1, getGlobalApplication());
        return builder.create();
    }
}
