/*
 * Binds a list of incomes to rows of a RecyclerView, creating a HolderPayer for each inflated row
 * layout and handing it the income at that position.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payers.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payers.adapter.holder.HolderPayer;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;

import java.util.List;

public class AdpPayerTransaction extends RecyclerView.Adapter<HolderPayer> {

    private List<Income> incomes;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The list is kept by reference, so later changes to it show after the adapter is notified; it
     * must not be null.
     */
    public AdpPayerTransaction(Context context, List<Income> incomes){
        this.context = context;
        this.incomes = incomes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // This is logged on every call, and RecyclerView calls it often during layout.
        Log.d("ITEMCOUNT", incomes.size()+"");
        return incomes.size();
    }

    @Override
    public void onBindViewHolder(HolderPayer holder, int position) {
        holder.setData(incomes.get(position));
    }

    @Override
    public HolderPayer onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_payee_transaction,parent,false);
        return new HolderPayer(view,context);
    }
}
