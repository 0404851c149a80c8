/*
 * Builds the share prompt from its own layout with two buttons, whose handlers bindListeners
 * attaches after onCreateDialog has looked them up. Each button writes a share-later timestamp to
 * MyPreferences and cancels the dialog; only the positive button first opens a share chooser.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.Calendar;

/**
 * Dialog that asks the user to share the app; sharing or declining postpones the prompt by 7 days.
 */
public class AskToShareDialog extends BaseForm {

    Button negativeButton, positiveButton;

    AlertDialog.Builder dialogBuilder;
    MyPreferences preferences;

    public static AskToShareDialog newInstance(Bundle args) {
        AskToShareDialog fragment = new AskToShareDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs negativeButton, positiveButton and preferences already assigned, which is why
     * onCreateDialog calls it after the view lookups.
     */
    private void bindListeners() {
        negativeButton.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 7);
            preferences.setPrefAskedShareLater(c.getTimeInMillis());

            getDialog().cancel();
        });

        // Shares the store page that the feedback dialog opens for a review.
        positiveButton.setOnClickListener(view -> {
            // Sends the store link as plain text; startActivity returns without waiting for the
            // user to pick an app, so the postpone and cancel below run right away.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "http://play.google.com/store/apps/details?id=" + getGlobalApplication().getPackageName());
            startActivity(Intent.createChooser(shareIntent, getGlobalApplication().getString(R.string.support_share)));
            // Calendar.add moves across month ends, so a tap on 30 January stores 6 February at
            // the same time of day.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 7);
            preferences.setPrefAskedShareLater(c.getTimeInMillis());

            getDialog().cancel();
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        preferences = new MyPreferences(getGlobalApplication());
        dialogBuilder = new AlertDialog.Builder(this.getActivity());
        FrameLayout rootLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.ask_to_share_dialog, null, false);

        negativeButton = rootLayout.findViewById(R.id.btn_negative_feedback);
        positiveButton = rootLayout.findViewById(R.id.btn_positive_feedback);

        bindListeners();

        dialogBuilder.setView(rootLayout);
        return dialogBuilder.create();
    }
}
