/*
 * Binds the rows of one column to list items, showing each item's key as the title and its label
 * as the value, and reports taps on a row to the listener.
 */
package com.pelrivel.featuresmodule.colunmsselect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.featuresmodule.LayoutIds;
import com.pelrivel.featuresmodule.ViewIds;
import com.pelrivel.featuresmodule.colunmsselect.model.ColumnItem;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link com.pelrivel.featuresmodule.colunmsselect.model.ColumnItem} and makes a call to the
 * specified {@link ColumnFragment.OnColumnInteractionListener}.
 */
public class ColumnsAdapter extends RecyclerView.Adapter<ColumnsAdapter.ColumnViewHolder> {

    private final List<ColumnItem> items;
    private final ColumnFragment.OnColumnInteractionListener listener;

    public ColumnsAdapter(List<ColumnItem> items, ColumnFragment.OnColumnInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ColumnViewHolder holder, int position) {

        // The holder keeps the bound item, so the click handler reports the item shown now even
        // after the view is recycled for another row.
        holder.item = items.get(position);
        holder.titleView.setText(items.get(position).key);
        holder.valueView.setText(items.get(position).label);
        // A fresh click listener is attached on every bind; taps are ignored when the adapter was
        // given no listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify the active listener
                if (null != listener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    listener.onColumnSelected(holder.item);
                }
            }
        });
    }

    @Override
    public ColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.columnListItem, parent, false);
        return new ColumnViewHolder(view);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public class ColumnViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shadows RecyclerView.ViewHolder's own itemView field with the same view.
         */
        public final View itemView;
        public final TextView titleView;
        public final TextView valueView;
        /**
         * Set in onBindViewHolder; null until the holder is first bound.
         */
        public ColumnItem item;

        public ColumnViewHolder(View view) {
            super(view);

            itemView = view;
            titleView = view.findViewById(ViewIds.columnItemLabel);
            valueView = view.findViewById(ViewIds.columnItemValue);
        }

        @Override
        public String toString() {
            // Adds the shown value text to the default description, which makes holders easier to
            // tell apart in logs.
            return super.toString() + " '" + valueView.getText() + "'";
        }
    }
}
