/*
 * Shows transaction search results as RecyclerView rows, each with a title, an income or expense
 * label and the amount formatted for the user's chosen currency. A null result list gives zero
 * rows. Every bind reads the currency preference through MyPreferences and maps it to a Locale
 * with CCurrency. A tap on a row hands its SearchItem to SearchResultsFragment.onItemClicked,
 * which opens the entry.
 */
package com.welrotor.diamondcoming.isavemoneygo.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.EntryType;
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.SearchItem;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Locale;

public final class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    private final SearchResultsFragment fragment;
    private final ArrayList<SearchItem> searchItems;

    @Override
    public int getItemCount() {
        ArrayList<SearchItem> arrayList = this.searchItems;
        // A null list counts as empty, so the list shows no rows.
        return (arrayList != null) ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ArrayList<SearchItem> arrayList = this.searchItems;
        // getItemCount returns 0 for a null list, so in practice this runs only with a non-null
        // list. myData also accepts a null item.
        holder.myData((arrayList != null) ? arrayList.get(position) : null, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(this.fragment.requireContext());
        View layout = inflater.inflate(R.layout.search_result_adapter, parent, false);
        Intrinsics.checkNotNullExpressionValue(layout, "layout");
        return new ViewHolder(layout);
    }

    /**
     * Only the fragment is null-checked. A null list is allowed and handled by getItemCount and
     * onBindViewHolder.
     */
    public SearchResultAdapter(SearchResultsFragment fragment, ArrayList<SearchItem> arrayList) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
        this.searchItems = arrayList;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
        }

        /**
         * Each view lookup is guarded, so a layout that lacks one of the views leaves only that
         * part unfilled. A null item leaves the title empty, gets the expense label and shows an
         * amount of zero.
         */
        public final void myData(final SearchItem searchItem, int position) {
            TextView textView;
            View view = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            TextView textView1 = (TextView) view.findViewById(R.id.budgetItem);
            if (textView1 != null) {
                textView1.setText((searchItem != null) ? searchItem.getTitle() : null);
            }

            Integer entryType = (searchItem != null) ? searchItem.getEntryType() : null;
            View view1 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view1, "itemView");
            textView = (TextView) view1.findViewById(R.id.itemTye);
            if (textView != null) {
                // an income entry gets the income label, anything else the expense label
                if (entryType == null || entryType.intValue() != EntryType.INCOME) {
                    textView.setText(SearchResultAdapter.this.fragment.getString(R.string.expense_label));
                } else {
                    textView.setText(SearchResultAdapter.this.fragment.getString(R.string.budget_income_label));
                }
            }

            // A new MyPreferences is built from the fragment's context on every bind.
            // requireContext throws if a row binds while the fragment is detached.
            MyPreferences appPreferences = new MyPreferences(SearchResultAdapter.this.fragment.requireContext());
            String cSYMBOL = appPreferences.getCurrency();
            Locale locale = CCurrency.getCurrencyCode(cSYMBOL);
            View view2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            textView = (TextView) view2.findViewById(R.id.datetime);
            if (textView != null) {
                double d;
                // A missing amount is formatted as 0.0, so a result without an amount shows zero
                // in the user's currency format.
                Double d1 = (searchItem != null) ? searchItem.getAmount() : null;
                if (d1 != null) {
                    d = d1.doubleValue();
                } else {
                    d = 0.0D;
                }
                textView.setText((CharSequence) CurrencyFormat.format(d, locale));
            }
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SearchResultAdapter.this.fragment.onItemClicked(searchItem);
                }
            });
        }
    }
}
