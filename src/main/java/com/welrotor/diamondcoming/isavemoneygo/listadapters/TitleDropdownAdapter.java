/*
 * Shows string labels in the title drop-down layout for both the closed spinner and its open list,
 * inflating a fresh row each time instead of reusing convertView.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class TitleDropdownAdapter extends ArrayAdapter {

    String[] labels;

    public TitleDropdownAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        // Holds the same array given to ArrayAdapter, which wraps it in a list backed by that
        // array.
        this.labels = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row;
        row = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_simple_spinner_dropdown_item, parent, false);
        TextView labelView = row.findViewById(R.id.label);
        labelView.setText(labels[position]);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Writes into the shared array, so ArrayAdapter's item at position changes too; a position
     * outside the array throws. notifyDataSetInvalidated then redraws the spinner.
     */
    public void updateItem(int position, String item) {
        labels[position] = item;
        notifyDataSetInvalidated();
    }
}
