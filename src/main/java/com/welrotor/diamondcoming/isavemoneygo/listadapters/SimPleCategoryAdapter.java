/*
 * Fills the closed view of an adapter view with ComboBoxItem names, using a split row layout for
 * highlighted items and the plain layout otherwise. Only getView is overridden, so the open
 * drop-down list uses ArrayAdapter's own rendering with the resource passed to the constructor.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;

import java.util.List;

public class SimPleCategoryAdapter extends ArrayAdapter<ComboBoxItem> {
    public SimPleCategoryAdapter(Context context, int resource) {
        super(context, resource);
    }
    public SimPleCategoryAdapter(Context context, int resource, List<ComboBoxItem> items) {
        super(context, resource, items);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ComboBoxItem item = getItem(position);
        Log.v("comboBox", "" + item.isHighlight());
        // The layout is picked per item, and a recycled view is reused only when it was
        // inflated with the same highlight layout.
        int layout = item.isHighlight() ? R.layout.combo_box_item_split : R.layout.combo_box_item;
        // Inflating with a null parent means the inflater does not apply the root's XML layout
        // parameters.
        if (v == null || !Integer.valueOf(layout).equals(v.getTag())) {
            v = LayoutInflater.from(getContext()).inflate(
                    layout,
                    null);
            v.setTag(layout);
        }
        // A layout without an R.id.name view gets no text, and the row is still returned.
        TextView rowItem = v.findViewById(R.id.name);
        if (rowItem != null) {
            rowItem.setText(item.getName());
        }
        return v;
    }
}
