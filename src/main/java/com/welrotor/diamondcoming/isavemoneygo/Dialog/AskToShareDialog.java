package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.Calendar;

/**
 * Dialog that asks the user to share the app; declining postpones the prompt by 7 days.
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
     * Only the negative button gets a listener; the positive button is looked up but given no
     * action here.
     */
    private void bindListeners() {
        negativeButton.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 7);
            // The stored value is a timestamp in milliseconds 7 days ahead of now.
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
