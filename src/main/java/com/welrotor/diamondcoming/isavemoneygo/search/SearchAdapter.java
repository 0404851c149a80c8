/*
 * Feeds a RecyclerView with saved searches, inflating a search_view row for each MySearches entry.
 * The adapter keeps the exact list passed to its constructor, and refreshData empties and refills
 * that same list, so the caller's list changes too. Each row reports taps back to the owning
 * SearchFragment: the clear icon calls removeItem and the row itself calls search, both with the
 * bound entry.
 */
package com.welrotor.diamondcoming.isavemoneygo.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.MySearches;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private final SearchFragment fragment;
    private final ArrayList<MySearches> searchItems;

    @Override
    public int getItemCount() {
        // Caps the row count at 20. A list of 35 searches shows its first 20 and a list of 7 shows
        // all 7, so onBindViewHolder only ever reads indexes below 20.
        return this.searchItems.size() <= 20 ? this.searchItems.size() : 20;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        MySearches searchItem = (MySearches) this.searchItems.get(position);
        Intrinsics.checkNotNullExpressionValue(searchItem, "searchItems[position]");
        holder.myData(searchItem);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches each row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.search_view, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "layout");
        return new ViewHolder(view);
    }

    /**
     * Replaces the contents in place instead of swapping the reference, then redraws every row
     * because notifyDataSetChanged carries no per-item changes.
     */
    public final void refreshData(List<MySearches> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        searchItems.clear();
        searchItems.addAll(list);
        notifyDataSetChanged();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
        }

        /**
         * Rows are recycled, so both listeners are set again on every bind and act on the entry
         * shown now, not an earlier one. A missing text or icon view is skipped rather than
         * failing.
         */
        public final void myData(final MySearches searchItem) {
            View titleRow = this.itemView;
            Intrinsics.checkNotNullExpressionValue(titleRow, "itemView");
            TextView textView = (TextView) titleRow.findViewById(R.id.searchItem);
            if (textView != null) {
                textView.setText(searchItem != null ? searchItem.getSearchText() : null);
            }
            View clearRow = this.itemView;
            Intrinsics.checkNotNullExpressionValue(clearRow, "itemView");
            ImageView imageView = (ImageView) clearRow.findViewById(R.id.clearSearch);
            if (imageView != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        SearchAdapter.this.fragment.removeItem(searchItem);
                    }
                });
            }
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SearchAdapter.this.fragment.search(searchItem);
                }
            });
        }
    }

    public SearchAdapter(SearchFragment fragment, ArrayList<MySearches> arrayList) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(arrayList, "searchItems");
        this.fragment = fragment;
        this.searchItems = arrayList;
    }
}
