/*
 * Drives a spinner whose first entry is a title and whose other entries are icon rows with an
 * optional pro badge. The closed spinner draws every position through getCustomView, while the
 * open list returns an empty View for position 0, so the title is drawn only in the closed state.
 * labels, icons and proFlags are read at the same index, so each must be at least as long as
 * labels. The row background color and the premium flag are both fixed once, at construction.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

public class SpinnerAdapter extends ArrayAdapter {

    Context context;
    String[] labels;
    int[] icons;
    boolean[] proFlags;
    MyPreferences preferences;
    int headerColor;
    /**
     * Set once from the licence string, so a later licence change is not seen by this adapter.
     */
    boolean isPremium = false;

    public SpinnerAdapter(Context context, int textViewResourceId, String[] labels, int[] icons, boolean[] proFlags) {
        super(context, textViewResourceId, labels);
        this.labels = labels;
        this.icons = icons;
        this.proFlags = proFlags;
        this.context = context;
        preferences = new MyPreferences(this.context);
        resolveHeaderColor();
        isPremium = preferences.getLicence().equals("premium");
    }

    /**
     * Themes 1, 2 and 3 map to their own dark primary colors, and any other value, such as 0 or 4,
     * falls back to primary_dark. API 23 and up use the getColor overload that takes a theme,
     * passed here as null.
     */
    private void resolveHeaderColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.headerColor = preferences.getChooseTheme() == 1 ? context.getResources().getColor(R.color.primary_dark_0, null) : preferences.getChooseTheme() == 2 ? context.getResources().getColor(R.color.primary_dark_2, null) : preferences.getChooseTheme() == 3 ? context.getResources().getColor(R.color.primary_dark_3, null) : context.getResources().getColor(R.color.primary_dark, null);
        } else {
            this.headerColor = preferences.getChooseTheme() == 1 ? context.getResources().getColor(R.color.primary_dark_0) : preferences.getChooseTheme() == 2 ? context.getResources().getColor(R.color.primary_dark_2) : preferences.getChooseTheme() == 3 ? context.getResources().getColor(R.color.primary_dark_3) : context.getResources().getColor(R.color.primary_dark);
        }

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Position 0 gets an empty placeholder View, so the title row is not drawn in the open
        // list.
        return position != 0 ? getCustomView(position, convertView, parent) : new View(context);
    }

    /**
     * Always inflates a new row and ignores convertView. With 5 labels, position 0 is the title
     * row, positions 1 to 3 use custom_spinner and position 4, the last, uses custom_spinner_end.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row;
        if (position == 0) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_simple_spinner_dropdown_item, parent, false);
        } else {
            if (position == labels.length - 1) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_spinner_end, parent, false);
            } else {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_spinner, parent, false);
            }
            ViewGroup wrapper = row.findViewById(R.id.wrapper);
            wrapper.setBackgroundColor(headerColor);
        }
        if (position != 0) {
            TextView labelView = row.findViewById(R.id.item_title);
            TextView labelPro = row.findViewById(R.id.is_pro);

            // The badge shows only where proFlags is true, and it is always hidden for premium
            // users.
            if (proFlags[position]) {
                labelPro.setVisibility(View.VISIBLE);
            } else {
                labelPro.setVisibility(View.GONE);
            }
            if (isPremium) {
                labelPro.setVisibility(View.GONE);
            }
            labelView.setText(labels[position]);

            ImageView iconView = row.findViewById(R.id.item_icon);

            iconView.setImageResource(icons[position]);
        } else {
            TextView labelView = row.findViewById(R.id.label);
            labelView.setText(labels[position]);
        }

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Replaces the arrays that getCustomView reads, but proFlags stays the same and getCount still
     * comes from the array ArrayAdapter was built with; a new labels array changes what each row
     * shows, not how many rows there are.
     */
    public void resetItems(String[] labels, int[] icons) {
        this.labels = labels;
        this.icons = icons;
        notifyDataSetInvalidated();
    }
}
