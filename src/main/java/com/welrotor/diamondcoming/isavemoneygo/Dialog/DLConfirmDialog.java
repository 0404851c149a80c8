/*
 * Confirmation dialog built from the dialog_confirm layout, taking its title, body and button
 * labels as plain strings from the arguments. The negative button is hidden when no "negative"
 * string is given. Each button calls the DialogListener registered for it through the setters, if
 * there is one, and then cancels the dialog. Listeners must be set on the instance before the user
 * can tap.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.listeners.DialogListener;

public class DLConfirmDialog extends BaseForm {

    /**
     * Held as a field but used only inside onCreateDialog.
     */
    AlertDialog.Builder builder;

    Button positiveButton;
    Button negativeButton;

    TextView titleView;
    TextView bodyView;

    DialogListener positiveListener;
    DialogListener negativeListener;

    public DLConfirmDialog(){

    }

    public static DLConfirmDialog newInstance(Bundle args){
        DLConfirmDialog fragment = new DLConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        builder = new AlertDialog.Builder(getActivity());

        LinearLayout dialogRoot =(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);

        titleView = (TextView) dialogRoot.findViewById(R.id.title);
        bodyView  = (TextView) dialogRoot.findViewById(R.id.body);

        positiveButton = (Button) dialogRoot.findViewById(R.id.positiveButton);
        negativeButton = (Button) dialogRoot.findViewById(R.id.negativeButton);

        // Without arguments the views keep whatever text the layout defines.
        if(getArguments() !=  null){
            titleView.setText(getArguments().getString("title"));
            bodyView.setText(getArguments().getString("body"));
            positiveButton.setText(getArguments().getString("positive"));

            // Only a null label hides the negative button, leaving one button; an empty string
            // still shows it.
            if(getArguments().getString("negative") == null){
                negativeButton.setVisibility(View.GONE);
            }else{
                negativeButton.setText(getArguments().getString("negative"));
            }

        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; the dialog closes whether or not one is set.
                if(positiveListener != null){
                    positiveListener.onSelected(true);
                }
                getDialog().cancel();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both listeners receive true, so callers tell them apart only by which setter
                // registered each one.
                if(negativeListener != null){
                    negativeListener.onSelected(true);
                }
                getDialog().cancel();
            }
        });

        builder.setView(dialogRoot);
        return builder.create();
    }

    public void setNegativeButtonListener(DialogListener listener){
        negativeListener = listener;
    }
    public void setPositiveButtonListener(DialogListener listener){
        positiveListener = listener;
    }

}
