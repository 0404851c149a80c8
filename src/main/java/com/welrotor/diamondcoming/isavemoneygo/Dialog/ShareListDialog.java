/*
 * Asks whether to share the budget and, on confirm, sends it as text through the system share
 * chooser. The positive button builds a GenerateEmailFromBudget with this dialog as its callback
 * and asks it for the text. The text comes back through send, which builds an ACTION_SEND intent
 * with a subject and the HTML body rendered as styled text. send opens the chooser and closes the
 * dialog; the negative button only closes it.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.GenerateEmailFromBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

public class ShareListDialog extends BaseForm implements GenerateEmailFromBudget.SendEmailInterface {
    AlertDialog.Builder dialogBuilder;

    Button negativeButton;
    Button positiveButton;
    MyPreferences preferences;

    public static ShareListDialog newInstance(Bundle bundle) {
        ShareListDialog frag = new ShareListDialog();
        frag.setArguments(bundle);
        return frag;
    }

    private void bindButtons() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is passed as the SendEmailInterface, so the finished text arrives in
                // send, and the dialog stays open until then.
                GenerateEmailFromBudget generateEmailFromBudget = new GenerateEmailFromBudget(getGlobalApplication(), ShareListDialog.this);
                generateEmailFromBudget.getTextFormat();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        preferences = new MyPreferences(getGlobalApplication());
        dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        FrameLayout dl = (FrameLayout) inflater.inflate(R.layout.share_list_dialog, null);

        negativeButton = (Button) dl.findViewById(R.id.btn_negative);
        positiveButton = (Button) dl.findViewById(R.id.btn_positive);

        bindButtons();

        dialogBuilder.setView(dl);

        return dialogBuilder.create();
    }

    @Override
    public void send(String templateWithData) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        // The recipient list holds a single empty address, so no recipient is filled in by this
        // code.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        i.putExtra(Intent.EXTRA_SUBJECT, getGlobalApplication().getString(R.string.share_budget_title));
        // The template is HTML; fromHtml turns it into styled text so the tags are not shown
        // literally.
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(templateWithData));
        try {
            // If no installed app can take the share intent, startActivity throws
            // ActivityNotFoundException and a short toast is shown instead.
            startActivity(Intent.createChooser(i, getGlobalApplication().getString(R.string.share_budget_title)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getGlobalApplication(),
                    "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
        // Runs whether the chooser opened or the toast was shown, so the dialog closes in both
        // cases.
        getDialog().cancel();
    }
}
