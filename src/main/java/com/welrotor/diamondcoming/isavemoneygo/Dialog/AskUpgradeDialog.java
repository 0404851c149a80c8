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
import com.welrotor.diamondcoming.isavemoneygo.utils.AnalyticsLogger;
import com.welrotor.diamondcoming.isavemoneygo.utils.UserPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Dialog offering an upgrade; the positive button opens UnlockFeaturesActivity and both buttons
 * close the dialog and log a click under the same id "btn_008", told apart only by the content
 * label.
 */
public class AskUpgradeDialog extends BaseForm{
    AlertDialog.Builder builder;Button mBtnNegativeFeedback,mBtnPositiveFeedback;
    protected FirebaseAnalytics mFBAnalytics;
    UserPreferences myPreferences;
    private void linkEvents(){
        mBtnNegativeFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();

                AnalyticsLogger.logButtonContent(mFBAnalytics,"btn_008","cancel_upgrade");
            }
        });
        mBtnPositiveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new  Intent(getActivity(), UnlockFeaturesActivity.class);
                // The activity is started before the dialog is cancelled, while getActivity() is
                // still attached, so the intent can still be built and launched.
                startActivity(intent);
                getDialog().cancel();
                AnalyticsLogger.logButtonContent(mFBAnalytics,"btn_008","click_upgrade");
            }
        });
    }
    public static AskUpgradeDialog newInstance(Bundle args) {
        AskUpgradeDialog fragment = new AskUpgradeDialog();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Analytics and preferences are set up here instead of in the constructor because
        // newInstance runs before the fragment is attached to a context.
        mFBAnalytics = FirebaseAnalytics.getInstance(getGlobalApplication());
        myPreferences = new UserPreferences(getGlobalApplication());
        builder = new AlertDialog.Builder(getActivity());
        FrameLayout view = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.ask_upgrade_dialog, null);
        this.mBtnNegativeFeedback = view.findViewById(R.id.btn_negative);
        this.mBtnPositiveFeedback = view.findViewById(R.id.btn_positive);
        linkEvents();
        builder.setView(view);
        // Logged each time the dialog is built, including rebuilds after a configuration change,
        // so one visible open can log more than once.
        AnalyticsLogger.logViewContent(mFBAnalytics,"view_001","open_upgrade");
        return builder.create();
    }
}
