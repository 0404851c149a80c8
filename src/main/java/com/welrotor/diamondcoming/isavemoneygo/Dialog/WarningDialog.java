/*
 * Shows a three-button notice about a missing budget. Each button closes the dialog: the create
 * button leaves the reminder preference alone, the remind button stores true for it and the
 * never-show button stores false. The preferences object and the buttons are set up in
 * onCreateDialog before bindButtons wires the listeners, which use both.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

public class WarningDialog extends BaseForm {
    AlertDialog.Builder dialogBuilder;

    Button createButton;
    Button remindButton;
    Button neverShowButton;

    MyPreferences preferences;

    public static WarningDialog newInstance(Bundle bundle) {
        WarningDialog frag = new WarningDialog();
        frag.setArguments(bundle);
        return frag;
    }

    private void bindButtons() {
        // Only closes the dialog; the missing-budget reminder setting is left as it was.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // Keeps the missing-budget reminder on, unlike the never-show button.
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setRemindMissingBudget(true);
                getDialog().cancel();
            }
        });

        neverShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false for the missing-budget reminder, the opposite of the remind button.
                preferences.setRemindMissingBudget(false);
                getDialog().cancel();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created before the buttons are bound, because the remind and never-show listeners write
        // to it.
        preferences = new MyPreferences(getGlobalApplication());
        dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        FrameLayout dl = (FrameLayout) inflater.inflate(R.layout.warning_dialog, null);

        createButton = (Button) dl.findViewById(R.id.btn_create);
        remindButton = (Button) dl.findViewById(R.id.btn_remind);
        neverShowButton = (Button) dl.findViewById(R.id.btn_never_show);

        // Must run after the findViewById calls above, since it sets listeners on the button
        // fields they fill.
        bindButtons();

        dialogBuilder.setView(dl);

        return dialogBuilder.create();
    }
}
