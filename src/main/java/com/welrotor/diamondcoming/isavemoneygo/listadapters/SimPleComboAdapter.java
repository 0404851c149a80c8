/*
 * Renders ComboBoxItem names for the closed view of an adapter view, switching to the active row
 * layout for highlighted items. Only getView is overridden, so the open drop-down list uses
 * ArrayAdapter's default rendering with the constructor's resource.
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

public class SimPleComboAdapter extends ArrayAdapter<ComboBoxItem> {
    /**
     * Used for inflation instead of getContext(); both come from the same constructor argument.
     */
    Context context;
    public SimPleComboAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }
    public SimPleComboAdapter(Context context, int resource, List<ComboBoxItem> items) {
        super(context, resource, items);
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ComboBoxItem item = getItem(position);
        Log.v("comboBox", "" + item.isHighlight());
        // A recycled convertView keeps its earlier layout, so it is reused only when the highlight
        // state stored in its tag matches the item's.
        if (v == null || !Boolean.valueOf(item.isHighlight()).equals(v.getTag())) {
            v = LayoutInflater.from(context).inflate(
                    item.isHighlight() ? R.layout.combo_box_item_active : R.layout.combo_box_item,
                    null);
            v.setTag(Boolean.valueOf(item.isHighlight()));
        }
        // If the inflated layout has no R.id.name view, the text is skipped and the row is still
        // returned.
        TextView rowItem = v.findViewById(R.id.name);
        if (rowItem != null) {
            rowItem.setText(item.getName());
        }
        return v;
    }
}
