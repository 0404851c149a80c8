/*
 * Shows an array of strings as bulleted rows, one element per row, using the bulletItem layout;
 * ListBulletHolder nests it inside an article row.
 */
package com.pelrivel.helpcenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;
import com.pelrivel.helpcenter.LayoutRes;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {

    /**
     * Held by reference; array order is row order, and a null array makes getItemCount throw.
     */
    private String[] items;

    public StringListAdapter(String[] items) {
        this.items = items;

    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        // Positions run from 0 to items.length - 1, as set by getItemCount.
        holder.text.setText(items[position]);
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.bulletItem, parent, false);
        return new StringViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * Looks up the TextView once, when the holder is created, so binding only sets its text.
     */
    public class StringViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public StringViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(IdRes.itemText);
        }
    }
}
