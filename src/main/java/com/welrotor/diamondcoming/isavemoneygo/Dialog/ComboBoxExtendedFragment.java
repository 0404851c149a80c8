/*
 * Shows a themed list dialog built from a parcelable list of ComboBoxItem in the arguments, and
 * returns the tapped item as a Bundle. onCreateDialog reads the arguments and picks a dark or
 * light device theme from the night-mode preference. It binds the items through
 * SimPleComboAdapter, or shows a no-item row when the list is empty. A tap goes to the listener
 * registered with setOnItemSelectListener if there is one, otherwise to interactionListener with
 * the action code and the caller's position. An optional positive button sends a create request
 * instead.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.SimPleComboAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.ArrayList;

public class ComboBoxExtendedFragment extends BaseForm {

    /**
     * Action code from the arguments, returned in each result sent to interactionListener so the
     * receiver can tell which combo produced it.
     */
    int action;
    String[] itemNames;
    /**
     * Optional direct receiver of item taps; when set, it is used instead of interactionListener.
     */
    OnItemSelectListener selectListener;
    ArrayList<ComboBoxItem> items;

    public ComboBoxExtendedFragment(){

    }

    public static ComboBoxExtendedFragment newInstance(Bundle args){
        ComboBoxExtendedFragment fragment = new ComboBoxExtendedFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MyPreferences mMyPreferences = new MyPreferences(getContext());

        // "listItems" must be present, since items.size() is called on it below without a check.
        items = getArguments().getParcelableArrayList("listItems");
        action = getArguments().getInt("action");
        // createButton is a string resource id for the positive button's label, and 0 means no
        // positive button. cancelButton only switches the negative button on, and its label is
        // fixed.
        int createButton = getArguments().getInt("createButton", 0);
        int cancelButton = getArguments().getInt("cancelButton", 0);
        // This is the caller's own slot, not the tapped row; the interactionListener and create
        // paths return it unchanged.
        int position = getArguments().getInt("position", 0);
        String title = getArguments().getString("title", "");


        itemNames = new String[items.size()];

        // Inflated up front but used as the dialog's view only when the list is empty.
        RelativeLayout noDataRow = (RelativeLayout)  getActivity().getLayoutInflater().inflate(R.layout.feat_no_item_found, null);

        int themeId = mMyPreferences.isNightMode() ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId);

        if(title != ""){
            builder.setTitle(title);
        }

        // With an empty list no adapter is set, so the dialog shows only noDataRow and whatever
        // buttons are enabled.
        if(items.size() > 0) {
            builder.setAdapter(new SimPleComboAdapter(getGlobalApplication(), 0, items), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle result = new Bundle();

                    // In the listener path, key is the item's gid and position is the tapped row
                    // index.
                    if(selectListener != null) {
                        result.putString("key", items.get(which).gid);
                        result.putString("value", items.get(which).getName());
                        result.putInt("position", which);

                        result.putString("value", items.get(which).getName());
                        result.putInt("position", which);
                        selectListener.onSelected(result);
                    }else {
                        result.putInt("action", action);

                        ComboBoxItem selectedItem = items.get(which);
                        // A gid of "-1" makes the row index the key instead; for example, tapping
                        // row 2 of such an item sends key "2".
                        String key= selectedItem.gid.equals("-1") ? ""+ which : selectedItem.getGid();
                        result.putString("key", key);
                        result.putString("value", selectedItem.getName());
                        // Unlike the listener path, position here is the caller-supplied value,
                        // not the tapped row.
                        result.putInt("position", position);
                        result.putBoolean("create", false);
                        interactionListener.onFragmentInteraction(result);
                    }

                    // Closes the dialog once either path has delivered its result.
                    getDialog().cancel();
                }
            });
        }else{
            builder.setView(noDataRow);
        }
        if(cancelButton != 0)
            builder.setNegativeButton(
                    R.string.edit_budget_item_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getDialog().cancel();
                        }
                    });

        // This result carries no key or value; create=true tells the receiver a new item was asked
        // for rather than one chosen.
        if(createButton != 0){
            builder.setPositiveButton(createButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Bundle result = new Bundle();

                            result.putInt("action", action);
                            result.putBoolean("create", true);
                            result.putInt("position", position);

                            interactionListener.onFragmentInteraction(result);
                        }
                    });
        }

        return builder.create();

    }

    /**
     * The listener lives only in this field, so after the system recreates the fragment it has to
     * be set again on the new instance.
     */
    public void setOnItemSelectListener(OnItemSelectListener listener){
        selectListener = listener;
    }
}
