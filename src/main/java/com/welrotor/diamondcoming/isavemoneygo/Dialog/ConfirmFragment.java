/*
 * Builds a two-button alert whose title, message and button labels are all string resource ids
 * from the arguments, and any of them may be 0 to leave it out. Each button sends
 * interactionListener a Bundle holding that button's own action code, plus value 0 for the
 * positive button or 1 for the negative one. The fragment instance is retained across
 * configuration changes.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmFragment extends BaseForm {

    public ConfirmFragment(){

    }

    public static ConfirmFragment newInstance(Bundle args){
        ConfirmFragment fragment = new ConfirmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment instance and its fields when the activity is recreated, for example
        // on rotation.
        setRetainInstance(true);

        final int title =  getArguments().getInt("title", 0);
        final int message =  getArguments().getInt("message", 0);
        final int okString = getArguments().getInt("ok", 0);
        final int noString = getArguments().getInt("no", 0);
        // Separate action codes let a caller route the two buttons to different handling; both
        // default to 0.
        final int okAction = getArguments().getInt("ok_action", 0);
        final int noAction = getArguments().getInt("no_action", 0);



        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());

        if(title != 0){
            builder.setTitle(title);
        }

        if(message != 0){
            builder.setMessage(message);
        }

        // Without an ok label the dialog has no positive button at all; the same applies to the no
        // label below.
        if(okString != 0){
            builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Bundle result = new Bundle();
                    result.putInt("action", okAction);
                    // value tells the buttons apart when both share one action code: 0 for
                    // positive, 1 for negative.
                    result.putInt("value", 0);

                    interactionListener.onFragmentInteraction(result);
                }
            });
        }
        if(noString != 0){
            builder.setNegativeButton(noString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    Bundle result = new Bundle();
                    result.putInt("action", noAction);
                    result.putInt("value", 1);

                    interactionListener.onFragmentInteraction(result);
                }
            });
        }



        return builder.create();
    }



}
