/*
 * Shows ComboBoxItem names in a RecyclerView, using the active layout for items flagged as
 * highlighted and the plain layout for the rest. The view type carries that flag from
 * getItemViewType to onCreateViewHolder, and binding only sets the name text.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;

import java.util.ArrayList;

public class ComboBoxAdapter extends RecyclerView.Adapter<ComboBoxAdapter.ViewHolder> {
    private ArrayList<ComboBoxItem> items;
    /**
     * Set to 0 when the adapter is created; getSelectedItem returns it.
     */
    private int selectedIndex;

    public ComboBoxAdapter(ArrayList<ComboBoxItem> items){
        this.items=items;
        Log.v("iSaveMoney", "New Adapter "+this.items.size());
        selectedIndex =0;
   }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 for highlighted items and 1 for the rest; onCreateViewHolder maps 2 to the active
        // layout and any other value to the plain one.
        if(items.get(position).isHighlight()){
            return 2;
        }else{
            return 1;
        }
    }

    /**
     * Gets the selected index.
     *
     * @return the selected index
     */
    public int getSelectedItem() {
        return selectedIndex;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ComboBoxItem item = items.get(position);
        viewHolder.nameView.setText(item.name);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        if (viewType == 2) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.combo_box_item_active, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.combo_box_item, viewGroup, false);
        }
        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        /**
         * Both layouts are read through the same name id, so one holder class serves both view
         * types.
         */
        public ViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name);
        }
   }
}
