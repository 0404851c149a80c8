/*
 * Shows an array of strings as a numbered list, one row per element, with its 1-based position
 * beside the text; NumberListHolder nests it inside an article row.
 */
package com.pelrivel.helpcenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;
import com.pelrivel.helpcenter.LayoutRes;

public class NumberedListAdapter extends RecyclerView.Adapter<NumberedListAdapter.NumberedViewHolder> {

    /**
     * Held by reference as passed; the array order is the row order, and a null array makes
     * getItemCount throw.
     */
    private String[] items;

    public NumberedListAdapter(String[] items) {
        this.items = items;

    }

    @Override
    public void onBindViewHolder(NumberedViewHolder holder, int position) {
        // The number comes from the position, not the data: position 0 shows "1" and position 2
        // shows "3".
        holder.index.setText(String.valueOf(position + 1));
        holder.text.setText(items[position]);
    }

    @Override
    public NumberedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.numberedItem, parent, false);
        return new NumberedViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * Looks up both TextViews once, when the holder is created, so binding only sets their text.
     */
    public class NumberedViewHolder extends RecyclerView.ViewHolder {
        TextView index, text;

        public NumberedViewHolder(View itemView) {
            super(itemView);
            index = itemView.findViewById(IdRes.itemNumber);
            text = itemView.findViewById(IdRes.itemText);
        }
    }
}
