/*
 * Shows three choice buttons from dialog_redeem_options. Each click sends the host a Bundle whose
 * action is 1, 2 or 3 through interactionListener and then cancels the dialog. Views are bound and
 * listeners attached inside onCreateDialog, so none of the buttons respond before the dialog is
 * built.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

public class RedeemOptionsDialog extends BaseForm {
    Button buyLaterButton;
    Button expensiveButton;
    Button wantFreeButton;

    AlertDialog.Builder dialogBuilder;

    MyPreferences preferences;

    public RedeemOptionsDialog() {
        // Required empty public constructor!
    }

    /**
     * Factory that stores the caller's Bundle as the fragment arguments; the shown dialog code
     * does not read them.
     */
    public static RedeemOptionsDialog newInstance(Bundle b) {
        RedeemOptionsDialog fragment = new RedeemOptionsDialog();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Each button maps to its own action code: buy later is 1, expensive is 2, want free is 3. The
     * listener is called before cancel, so the host gets the choice while the dialog is still
     * open.
     */
    private void setupListeners(){
        // Rewards setting
        buyLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();;
                bundle.putInt("action", 1);
                interactionListener.onFragmentInteraction(bundle);
                getDialog().cancel();
            }
        });

        expensiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();;
                bundle.putInt("action", 2);
                interactionListener.onFragmentInteraction(bundle);
                getDialog().cancel();
            }
        });

        wantFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();;
                bundle.putInt("action", 3);
                interactionListener.onFragmentInteraction(bundle);
                getDialog().cancel();
            }
        });
    }

    /**
     * Creates a MyPreferences over the application, inflates the layout, binds the three buttons
     * and attaches their listeners before handing the view to the AlertDialog builder.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        preferences = new MyPreferences(getGlobalApplication());

        dialogBuilder = new AlertDialog.Builder(getActivity());
        FrameLayout layout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_redeem_options, null);


        buyLaterButton = layout.findViewById(R.id.btn_buy_later);
        expensiveButton = layout.findViewById(R.id.btn_expensive);
        wantFreeButton = layout.findViewById(R.id.btn_want_free);

        setupListeners();

        dialogBuilder.setView(layout);
        return dialogBuilder.create();
    }
}
