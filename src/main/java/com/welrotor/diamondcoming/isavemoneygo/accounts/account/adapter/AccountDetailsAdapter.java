/*
 * Displays an account's transactions in a RecyclerView, sorted once at construction by
 * TransactionDateComparator. Types 2 and 4 use the expense row layout and every other type uses
 * the income layout. The amount is prefixed with "+" for types 1 and 3 and "-" otherwise, and is
 * formatted for the locale of the saved currency preference. Each row shows either a checked or an
 * unchecked box.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.TransactionDateComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class AccountDetailsAdapter extends RecyclerView.Adapter<AccountDetailsAdapter.ViewHolder> {

    /**
     * This is the caller's own list, not a copy, so sorting and later changes affect both sides.
     */
    public ArrayList<Transaction> mItems;
    Context context;
    HashMap<String, Transaction> transactionMap;
    Account account = new Account();
    String[] entityTypes;

    public AccountDetailsAdapter(ArrayList<Transaction> items, Context context) {
        this.context = context;
        transactionMap = new HashMap<>();
        mItems = items;
        // Sorts in place once; items added afterwards are not re-sorted.
        Collections.sort(mItems, new TransactionDateComparator());
        entityTypes = this.context.getResources().getStringArray(R.array.entities_types);
    }

    /**
     * Returns null instead of throwing when out of range: with three items, both 3 and -1 give
     * null.
     */
    public Transaction get(int position) {
        if (position > -1 && position < mItems.size())
            return mItems.get(position);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The result picks the layout in onCreateViewHolder: type 4 gives 2 (expense row), type 3
        // gives 1 (income row).
        return mItems.get(position).getType() == 2 || mItems.get(position).getType() == 4? 2 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // A new preferences object and locale lookup are made for every bound row.
        Locale locale = CCurrency.getCurrencyCode(new MyPreferences(context).getCurrency());
        Transaction item = mItems.get(position);
        holder.title.setText(item.getDescription());
        // Type 1 with value 12.5 shows "+" before the formatted 12.5; type 2 shows "-".
        String sign = (item.getType() == 1 || item.getType() == 3) ? "+" : "-";
        holder.amount.setText(sign+ CurrencyFormat.format(item.getValue() , locale));
        holder.date.setText(DateFormatterClass.formatTransactionDate(item.getDatetime(), context));
        // Only exactly 1 counts as checked. Both boxes are set on every bind because recycled
        // holders keep the previous row's visibility.
        if(item.getChecked()==1){
            holder.checkedBox.setVisibility(View.VISIBLE);
            holder.uncheckedBox.setVisibility(View.GONE);
        }else{
            holder.checkedBox.setVisibility(View.GONE);
            holder.uncheckedBox.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView;
        // View type 2 gets the expense layout; any other value gets the income layout.
        if(viewType == 2){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_expense_item, parent, false);
        }else{
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_income_item, parent, false);
        }

        return new ViewHolder(convertView, viewType);
    }

    public void setAccount(Account fbAccount) {
        this.account = fbAccount;
    }

    /**
     * Both row layouts must contain all five ids, because binding uses these views without null
     * checks.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView amount;
        TextView date;
        ImageView checkedBox;
        ImageView uncheckedBox;
        public ViewHolder(View v, int type) {
            super(v);
            title = v.findViewById(R.id.title);
            amount = v.findViewById(R.id.amount);
            date = v.findViewById(R.id.date);
            checkedBox = v.findViewById(R.id.checked_box);
            uncheckedBox = v.findViewById(R.id.unchecked_box);
        }
    }
}
