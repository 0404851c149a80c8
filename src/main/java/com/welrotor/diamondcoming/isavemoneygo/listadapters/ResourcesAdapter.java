/*
 * Shows a flat list of ResourceItem names in a RecyclerView, one text row per item.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ResourceItem;

import java.util.ArrayList;

public class ResourcesAdapter extends RecyclerView.Adapter<ResourcesAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        public ViewHolder (View v){
            super(v);
            nameView = v.findViewById(R.id.name);
        }
    }

    private ArrayList<ResourceItem> items;
    private int selectedPosition;
    Context context;
    /**
     * Keeps the caller's list itself rather than a copy, and no method in this class adds or
     * removes items.
     */
    public ResourcesAdapter(ArrayList<ResourceItem> items, Context context){
        this.items = items;

        Log.v("iSaveMoney", "New Adapter " + this.items.size());

        selectedPosition = 0;
        this.context = context;
    }


    public int getItemCount(){
        return items.size();
    }

    /**
     * Returns the stored position, not an item; it starts at 0 and nothing in this class changes
     * it.
     */
    public int getSelectedItem(){
        return selectedPosition;
    }

    public ResourceItem getItem(int position){
        return items.get(position);
    }

    @Override
    public void onBindViewHolder (@NonNull ViewHolder viewHolder, final int i){
        final ResourceItem item = items.get(i);

        viewHolder.nameView.setText(item.getName());
    }

    /**
     * The type 1 branch and the default both inflate the same resource_item layout, so the view
     * type has no visible effect.
     */
    @Override
    public ResourcesAdapter.ViewHolder onCreateViewHolder (final ViewGroup parent, int viewType){
        View v;
        switch (viewType){
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.resource_item, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.resource_item, parent, false);
                break;
        }

        return new ResourcesAdapter.ViewHolder(v);
    }

    /**
     * Every row reports type 1, so all rows share one view pool.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
