/*
 * Shows a prompt that first asks how the user feels, then slides to either a review request
 * (happy) or a write-feedback request (confused or unhappy), all inside one inflated layout.
 * onCreateDialog looks up the three panels and eight buttons into fields and only then calls
 * bindListeners, whose handlers use those fields and preferences. Each exit writes to
 * MyPreferences: cancel or a "later" choice stores a timestamp seven days ahead, while a store or
 * email choice sets the asked flag. onDestroy then reads that timestamp to decide whether to mark
 * the prompt asked.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class AskFeedBackDialog extends BaseForm {

    /**
     * Arguments go through setArguments so the framework can hand them back if it recreates the
     * fragment.
     */
    public static AskFeedBackDialog newInstance(Bundle args) {
        AskFeedBackDialog fragment = new AskFeedBackDialog();
        fragment.setArguments(args);
        return fragment;
    }
    AlertDialog.Builder dialogBuilder;
    MyPreferences preferences;

    ViewGroup askForFeedbackGroup, writeFeedbackGroup, reviewGroup;
    Button happyButton, confuseButton, unhappyButton, cancelButton,
            laterPositiveButton, yesPositiveButton, laterNegativeButton, yesNegativeButton;

    protected FirebaseAnalytics mFBAnalytics;

    boolean feedbackFlag = false;
    
    /**
     * Must run after onCreateDialog has assigned the views and preferences, because every handler
     * reads those fields when clicked.
     */
    private void bindListeners() {
        // Confused and unhappy both lead to the write-feedback panel with the same animations;
        // only happy leads to the review panel.
        confuseButton.setOnClickListener(view -> {
            Animation moveAnimationOut = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_out_right);
            Animation moveAnimationIn = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_in_right);
            // The listener sits on the incoming animation only: the target panel becomes visible
            // as its slide starts, so both panels are drawn during the move, and the question
            // panel is set GONE only after that slide has finished.
            moveAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    writeFeedbackGroup.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    askForFeedbackGroup.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            askForFeedbackGroup.startAnimation(moveAnimationOut);
            writeFeedbackGroup.startAnimation(moveAnimationIn);
        });

        unhappyButton.setOnClickListener(view -> {
            Animation moveAnimationOut = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_out_right);
            Animation moveAnimationIn = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_in_right);
            moveAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    writeFeedbackGroup.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    askForFeedbackGroup.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            askForFeedbackGroup.startAnimation(moveAnimationOut);
            writeFeedbackGroup.startAnimation(moveAnimationIn);
        });

        happyButton.setOnClickListener(view -> {
            Animation moveAnimationOut = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_out_right);
            Animation moveAnimationIn = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_in_right);
            moveAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    reviewGroup.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    askForFeedbackGroup.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            askForFeedbackGroup.startAnimation(moveAnimationOut);
            reviewGroup.startAnimation(moveAnimationIn);
        });

        // Cancel postpones exactly like the later buttons instead of setting the asked flag.
        // Calendar.add rolls over year ends, so on 28 December the stored time falls on 4 January
        // at the same clock time.
        cancelButton.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 7);
            // Stored as epoch milliseconds; onDestroy compares this value with the current time.
            preferences.setPrefAskedFeedbackLaster(c.getTimeInMillis());
            // Cancelling dismisses the dialog and the fragment is torn down, so onDestroy runs
            // after this timestamp is already stored.
            getDialog().cancel();
        });

        laterPositiveButton.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 7);
            preferences.setPrefAskedFeedbackLaster(c.getTimeInMillis());
            getDialog().cancel();
        });

        // The market: scheme is handled by an installed store app; when no activity can take it,
        // startActivity throws ActivityNotFoundException and the same package page is opened as a
        // web URL instead.
        yesPositiveButton.setOnClickListener(view -> {
            Uri uri = Uri.parse("market://details?id=" + getGlobalApplication().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getGlobalApplication().getPackageName())));
            }
            // Set once the intent is started, whether or not a review is actually left.
            preferences.setPrefAskedFeedback(true);

            getDialog().cancel();
        });

        laterNegativeButton.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 7);
            preferences.setPrefAskedFeedbackLaster(c.getTimeInMillis());
            getDialog().cancel();
        });

        yesNegativeButton.setOnClickListener(view -> {

            // A chooser lets the user pick the sending app, with recipient and a localized subject
            // prefilled; the asked flag is set as soon as the chooser is launched.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text"); // email type
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"}); //email address
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getGlobalApplication().getString(R.string.review_send_feedback)); //subject in the email
            startActivity(Intent.createChooser(emailIntent, getGlobalApplication().getString(R.string.review_feedback_header)));  //email heading
            preferences.setPrefAskedFeedback(true);
            getDialog().cancel();

        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mFBAnalytics = FirebaseAnalytics.getInstance(getGlobalApplication());
        preferences = new MyPreferences(getGlobalApplication());

        dialogBuilder = new AlertDialog.Builder(this.getActivity());
        // Inflating with a null parent and attachToRoot false returns the FrameLayout root itself,
        // which becomes the dialog's content view.
        FrameLayout feedLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.ask_feed_back_dialog, null, false);

        askForFeedbackGroup = feedLayout.findViewById(R.id.ask_for_feedback);
        writeFeedbackGroup = feedLayout.findViewById(R.id.ask_write_feedback);
        reviewGroup = feedLayout.findViewById(R.id.ask_review);

        happyButton = feedLayout.findViewById(R.id.btn_happy);
        confuseButton = feedLayout.findViewById(R.id.btn_confuse);
        unhappyButton = feedLayout.findViewById(R.id.btn_unhappy);
        cancelButton = feedLayout.findViewById(R.id.btn_cancel);

        laterPositiveButton = feedLayout.findViewById(R.id.btn_later_positive_feedback);
        yesPositiveButton = feedLayout.findViewById(R.id.btn_yes_positive_feedback);
        laterNegativeButton = feedLayout.findViewById(R.id.btn_later_negative_feedback);
        yesNegativeButton = feedLayout.findViewById(R.id.btn_yes_negative_feedback);
        bindListeners();
        dialogBuilder.setView(feedLayout);
        return dialogBuilder.create();
    }

    /**
     * Runs on every destroy, including after cancel or the later buttons. A "later" choice keeps the
     * prompt for after the postponed date; any other close marks it asked.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both sides are epoch milliseconds: after a later button the stored value is about
        // 604,800,000 ms (seven days) ahead of now, so the test fails and the asked flag is left
        // alone.
        if (preferences.getPrefAskedFeedbackLaster() <= Calendar.getInstance().getTimeInMillis())
            preferences.setPrefAskedFeedback(true);
        Log.v("AFDestroy", "AskFeedBackDialog");
    }
}
