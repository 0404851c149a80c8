/*
 * Backs a list or spinner with a String array, drawing each entry as the name text of the
 * combo_box_item layout. The array is kept in its own field, and getCount, getItem and getView
 * read that field. refreshList swaps the array and notifies observers.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class CustomArrayAdapter extends ArrayAdapter<String> {
    Context context;
    String[] items;


    public CustomArrayAdapter(Context mContext, int resourceId) {
        super(mContext, resourceId);
        context=mContext;
    }

    public CustomArrayAdapter(final Context context, final int resource, final String[] items) {
        super(context, resource, items);
        this.items=items;
        this.context=context;
    }

    @Override
    public int getCount(){
        return items.length;
    }

    @Override
    public String getItem(int position){
        return items[position];
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position past the end of the array gives null instead of a view.
        if(items.length<=position) return null;

        String item =items[position];

        // Reuses the recycled view when one is given; otherwise it inflates a new one with no
        // parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.combo_box_item, null);
        }
        if (item!= null) {
            TextView tv = (TextView) convertView.findViewById(R.id.name);
            if(tv!= null) {
                tv.setText(item);
            }
        }
        return convertView;
    }

    /**
     * The overrides above read this field, so the new array shows once observers are notified.
     */
    public void refreshList(String[] items){
        this.items=items;
        notifyDataSetChanged();
    }

}
