/*
 * Lists an array of strings in a RecyclerView, binding dataSet[position] to the title text of each
 * auto_complete_item row. The array is kept as given and returned by getDataSet, and the row count
 * is its length.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class AutoCompleteAdapter  extends RecyclerView.Adapter<AutoCompleteAdapter.AutoCompleteViewHolder> {

    /**
     * This field is static, so one listener is shared by every instance; SetOnItemClickListener on
     * any adapter replaces it for all of them.
     */
    static OnItemClickListener itemClickListener;
    private String[] dataSet;
    private Context context;

    public AutoCompleteAdapter(String[] dataSet,Context context) {
        this.dataSet = dataSet;
        this.context=context;
    }


    @Override
    public int getItemViewType(int position) {
        // All rows share the one auto_complete_item layout, so a single constant type is returned
        // for every position.
        return 1;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AutoCompleteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.auto_complete_item, parent, false);


        return new AutoCompleteViewHolder(v,viewType);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AutoCompleteViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount, which is dataSet.length.
        String title = dataSet[position];
        holder.titleView.setText(title);
    }



    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return dataSet.length;
    }

        static class AutoCompleteViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;


            public AutoCompleteViewHolder(View itemView, int type) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);

            }
        }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int type);
    }


    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public String[] getDataSet() {
        return dataSet;
    }
}
