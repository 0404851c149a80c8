/*
 * Feeds a RecyclerView with one row per Expense in the given list. It inflates
 * item_payee_transaction for each new row and hands the Expense at a position to the holder's
 * setData. The list is kept by reference, so getItemCount reads its current size on every call.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payee.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payee.adapter.holder.Ho_PayeeTransaction;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;

import java.util.List;

public class Ad_PayeeTransaction extends RecyclerView.Adapter<Ho_PayeeTransaction> {
    private LayoutInflater inflater;
    private List<Expense> expenses;
    private Context context;

    public Ad_PayeeTransaction(Context context, List<Expense> transactions) {
        this.context = context;
        // The list must be non-null, since getItemCount calls size on it.
        expenses = transactions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        Log.d("ITEMCOUNT", expenses.size() + "");
        return expenses.size();
    }

    @Override
    public Ho_PayeeTransaction onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.item_payee_transaction, parent, false);
        Ho_PayeeTransaction holder = new Ho_PayeeTransaction(view, context);
        return holder;
    }

    @Override
    public void onBindViewHolder(Ho_PayeeTransaction holder, int position) {
        // The position is trusted to lie in 0 to size minus 1, as reported by getItemCount.
        Expense selection = expenses.get(position);
        holder.setData(selection);
    }
}
