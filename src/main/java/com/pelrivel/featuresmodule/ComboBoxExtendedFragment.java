/*
 * Shows a pick-one dialog over a parcelable list of SelectableItem taken from the arguments
 * bundle, and reports the choice as a Bundle through ItemSelectedListener. When the list is empty,
 * a "no item found" layout replaces the list. Optional cancel and confirm buttons are added based
 * on integer arguments. The listener must be set with setOnSelectedListener before the user taps,
 * or nothing is reported.
 */
package com.pelrivel.featuresmodule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.pelrivel.featuresmodule.adapters.ItemAdapter;
import com.pelrivel.featuresmodule.models.SelectableItem;

import java.util.ArrayList;

public class ComboBoxExtendedFragment extends DialogFragment {

    /**
     * Replaced in onCreateDialog by the "listItems" argument, so the list is only read after the
     * dialog is built.
     */
    protected ArrayList<SelectableItem> items = new ArrayList<SelectableItem>();
    public static ComboBoxExtendedFragment newInstance(Bundle args, Context context) {
        // The context given here is kept only on this instance; if the fragment is later rebuilt
        // through the no-argument constructor, onCreateDialog falls back to the activity.
        ComboBoxExtendedFragment fragment = new ComboBoxExtendedFragment(context);
        fragment.setArguments(args);
        return fragment;
    }
    // Return event
    public interface ItemSelectedListener {
        void onSelected(Bundle bundle);
    }
    ComboBoxExtendedFragment.ItemSelectedListener listener;
    public void setOnSelectedListener(ComboBoxExtendedFragment.ItemSelectedListener listenerItem) {
        this.listener = listenerItem;
    }
    /**
     * Used for the item adapter; it may be null until onCreateDialog fills it from getActivity().
     */
    Context context;

    public ComboBoxExtendedFragment() {
    }

    public ComboBoxExtendedFragment(Context currentContext) {
        this.context = currentContext;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        items = getArguments().getParcelableArrayList("listItems");

        if (context == null) {
            context = getActivity();
        }

        int action = getArguments().getInt("action");

        // A zero default means no button; any other value is also the label's string resource id.
        int positiveButton = getArguments().getInt("createButton",0);
        int cancelButton = getArguments().getInt("cancelButton",0);
        // Index of the item the confirm button reports; it is not checked against the list size.
        int defaultCurentPosition = getArguments().getInt("position", 0);

        String dialogTitle = getArguments().getString("title","");

        String[] mStringArray = new String[items.size()];

        // Inflated every time but only shown when the list is empty.
        RelativeLayout noItemLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(FeatureLayouts.feat_no_item_found, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (dialogTitle!=""){
            builder.setTitle(dialogTitle);
        }

        if (items.size()>0) {
            builder.setAdapter(new ItemAdapter(context, 0, items), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    Bundle args = new Bundle();
                    if (listener != null) {
                        SelectableItem selectedItem = items.get(which);
                        // Items whose key is -1 report their index instead: an item at index 2
                        // with key -1 gives key 2, while one with key 17 gives 17.
                        args.putLong("key", (selectedItem.getKey()==-1)?which:selectedItem.getKey());
                        args.putString("value", items.get(which).getValue());
                        args.putInt("position", which);
                        listener.onSelected(args);
                    }
                    // Tapping an item always closes the dialog, whether or not a listener is set.
                    getDialog().cancel();
                }
            });
        } else {
            builder.setView(noItemLayout);
        }
        if (cancelButton != 0) {
            builder.setNegativeButton(FeatureStrings.cancel_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getDialog().cancel();
                }
            });
        }
        // The value is used as the string resource for the button label. "position" picks the item
        // reported on confirm; with no items there is nothing to report and the dialog just closes.
        if (positiveButton!=0) {
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle args = new Bundle();
                    if (listener != null && items.size() > 0) {
                        // Unlike a tap on an item, this bundle has no "key" entry, only "value"
                        // and "position".
                        args.putString("value", items.get(defaultCurentPosition).getValue());
                        args.putInt("position",defaultCurentPosition);
                        listener.onSelected(args);
                    }
                }
            });
        }
        return builder.create();
    }


}
