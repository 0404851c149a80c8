package app.filter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;

import java.util.List;

import app.filter.model.FilterOption;

/**
 * Spinner adapter over FilterOption items: each row shows the option's value, the label stays the
 * key the caller reads back from the selected item.
 */
public class FilterOptionAdapter extends ArrayAdapter<FilterOption> {

    public FilterOptionAdapter(Context context, int resource, List<FilterOption> items) {
        super(context, resource, items);
    }

    /**
     * Replaces every item, e.g. when the list behind a spinner is read again.
     */
    public void setItems(List<FilterOption> items) {
        // Turned off so that clear and addAll do not each notify; the single notifyDataSetChanged
        // after both switches it back on.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowView(position, convertView, parent);
    }

    /**
     * The closed spinner and its drop-down share one row layout. A recycled row is reused and only
     * its text is set again.
     */
    private View rowView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_option_item, parent, false);
        TextView name = row.findViewById(R.id.dispName);
        name.setText(getItem(position).getValue());
        return row;
    }
}
