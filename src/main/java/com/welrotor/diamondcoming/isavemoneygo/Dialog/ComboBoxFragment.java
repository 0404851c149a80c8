/*
 * Shows a plain list dialog of the strings in the "items" argument, with no title or buttons, and
 * reports the tapped row index together with the action code to interactionListener. The theme
 * follows the night-mode preference.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.ArrayList;

public class ComboBoxFragment extends BaseForm {

    int action = 0;
    String[] itemNames;

    public ComboBoxFragment(){

    }

    public static ComboBoxFragment newInstance(Bundle args){
        ComboBoxFragment fragment = new ComboBoxFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MyPreferences mMyPreferences = new MyPreferences(getContext());

        // Empty default, used when the fragment was created without an arguments bundle.
        ArrayList<String> items = new ArrayList<String>();

        if(getArguments() != null) {
            items = getArguments().getStringArrayList("items");
            action = getArguments().getInt("action");
        }
        getArguments().getString("title");

        // Copied into an array because AlertDialog.Builder.setItems takes a CharSequence array.
        itemNames = new String[items.size()];

        for(int i=0; i< items.size(); i++){
            itemNames[i] = items.get(i);
        }

        int themeId = mMyPreferences.isNightMode() ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId);

        builder.setItems(itemNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle result = new Bundle();
                result.putInt("action", action);
                // which is the zero-based row index in the order the strings were given; a
                // setItems list dismisses the dialog on its own after a tap.
                result.putInt("position", which);
                interactionListener.onFragmentInteraction(result);
            }
        });

        return builder.create();

    }
}
