/*
 * Feeds a RecyclerView with an account statement: a summary header row followed by the
 * transactions whose timestamp falls between a start and an end date. All transactions live in a
 * map keyed by gid, and each change to the transactions, the account or a date bound goes through
 * refreshItems. That method rebuilds the displayed list from the map, filters it by date, sorts it
 * and puts a placeholder at position 0 for the header. When the header is bound, the set* methods
 * scan the whole map to split totals by type into before-period and in-period sums, from which the
 * opening and closing balances are derived.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction;
import com.welrotor.diamondcoming.isavemoneygo.listeners.DateSelectListener;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.TransactionDateComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    /**
     * Codes passed to the date-select listener so it knows which bound the tapped header button
     * edits.
     */
    public static final int SELECT_START_DATE = 1;
    public static final int SELECT_END_DATE = 2;
    Context context;
    String[] entityTypeNames;
    /**
     * Displayed rows, replaced on each refreshItems call; after that call index 0 holds the header
     * placeholder and transactions start at index 1.
     */
    ArrayList<Transaction> items;
    /**
     * Every known transaction keyed by gid; putting one with an existing gid replaces the old
     * entry, so duplicates collapse to one row. Filtering and totals read from here, not from
     * items.
     */
    HashMap<String,Transaction> transactionsById;
    /**
     * Period bounds in milliseconds; they are divided by 1000 before being compared with
     * getDatetime, so transaction times are compared as seconds. While both are 0, only
     * transactions dated 0 pass the filter.
     */
    long startDate = 0, endDate = 0;
    /**
     * Static, so one listener is shared by every adapter instance and the last setDateSelect call
     * wins; the header buttons read it at click time.
     */
    static DateSelectListener.OnClickListener dateSelectListener;

    /**
     * Filled by the set* methods on each header bind: "in period" means after startDate/1000 and
     * up to endDate/1000, "before" means at or before startDate/1000.
     */
    double incomeInPeriod = 0, expenseInPeriod = 0, transferInInPeriod = 0, transferOutInPeriod = 0;
    double incomeBeforePeriod = 0, expenseBeforePeriod = 0, transferInBeforePeriod = 0, transferOutBeforePeriod = 0;

    /**
     * Replaced by setAccount; its balance is the base of the header's balances and its type
     * indexes entityTypeNames.
     */
    Account account = new Account();

    /**
     * The caller's list is sorted in place, but refreshItems then swaps items for a new filtered
     * list, so later edits to the caller's list are not shown.
     */
    public TransactionAdapter(ArrayList<Transaction> items, Context context) {
        this.context = context;
        this.transactionsById = new HashMap<>();
        this.items = items;
        for (Transaction trx : items) {
            transactionsById.put(trx.getGid(), trx);
        }

        Collections.sort(items, new TransactionDateComparator());


        entityTypeNames = this.context.getResources().getStringArray(R.array.entities_types);


        refreshItems();

    }

    /**
     * Keeps transactions with startDate/1000 <= datetime <= endDate/1000, both ends inclusive. For
     * example, a start of 1000000 ms and an end of 2000000 ms keep datetimes 1000 through 2000.
     */
    private void refreshItems() {

        items = new ArrayList<>();

        for (Map.Entry<String, Transaction> entry : transactionsById.entrySet()) {
            Transaction trx = entry.getValue();
            if(trx.getDatetime() >= startDate/1000 && trx.getDatetime() <= endDate/1000) {
                Log.v("DisplayItem-m", trx.getDescription() + trx.getValue());
                items.add(trx);
            }
        }

        // Sorting before the placeholder is inserted keeps the comparator from moving the header
        // away from index 0.
        Collections.sort(items, new TransactionDateComparator());

        // Position 0 holds the account header
        items.add(0,new Transaction());

        this.notifyDataSetChanged();
    }

    /**
     * Puts another entry at index 0, dated now plus 100 years in milliseconds; nothing here
     * notifies the RecyclerView of the new row.
     */
    public void addHeader(){
        Transaction header = new Transaction();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR,100);
        header.setDatetime(c.getTimeInMillis());

        items.add(0,header);
    }

    // Your "view" creation logic goes here.
    // You can either inflate layout from XML or create the views manually
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type is stored in the holder, so binding touches only the views looked up for
        // that layout.
        if(viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_expense_item, parent, false);
            return new ViewHolder(view, viewType);
        }
        else if(viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_income_item, parent, false);
            return new ViewHolder(view, viewType);
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_account_header, parent, false);
            return new ViewHolder(view, viewType);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whatever item sits there. Every type other than 2 and 4,
        // including 1 and 3, uses the income layout.
        if(position == 0)
            return 0;
        // Expenses (2) and outgoing transfers (4) use the expense layout
        return items.get(position).getType() == 2 || items.get(position).getType() == 4 ? 2 : 1;
    }

    // Your "view" binding logic goes here.
    // This method will be called for EACH item in your items list.
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Preferences are read on each bind, so a currency change shows up the next time a row is
        // bound.
        MyPreferences preferences = new MyPreferences(context);
        Locale locale = CCurrency.getCurrencyCode(preferences.getCurrency());

        if(holder.viewType == 0) {

            // These must run before the balances below, because they reset and refill the fields
            // read there; they scan all transactions, not just the displayed ones.
            setSumExpense();
            setSumIncome();
            setSumTransferIn();
            setSumTransferOut();

            double totalCredit = incomeInPeriod + transferInInPeriod;
            double totalDebit = expenseInPeriod + transferOutInPeriod;

            // Example: balance 100, income before 50, expense before 20, transfer in before 10 and
            // transfer out before 5 give an opening balance of 135.
            double initialBalance = account.balance + incomeBeforePeriod - transferOutBeforePeriod + transferInBeforePeriod - expenseBeforePeriod;

            // Continuing the example: income 40 and expense 15 plus transfer out 5 in the period
            // give credit 40, debit 20 and a closing balance of 155.
            double finalBalance = initialBalance + incomeInPeriod + transferInInPeriod - expenseInPeriod - transferOutInPeriod;


            // The sum* values are totals over all dates and are only logged here.
            Util.logInfo("ValuesCompute","Income: "+incomeBeforePeriod+":"+incomeInPeriod);
            Util.logInfo("ValuesCompute","Income Sum: "+sumIncome());
            Util.logInfo("ValuesCompute","Expense: "+expenseBeforePeriod+":"+expenseInPeriod);
            Util.logInfo("ValuesCompute","Expense Sum: "+sumExpense());
            Util.logInfo("ValuesCompute","Transfer In: "+transferInBeforePeriod+":"+transferInInPeriod);
            Util.logInfo("ValuesCompute","Transfer In Sum: "+sumTransferIn());
            Util.logInfo("ValuesCompute","Transfer Out: "+transferOutBeforePeriod+":"+transferOutInPeriod);
            Util.logInfo("ValuesCompute","Transfer Out Sum: "+sumTransferOut());


            // account.type has to be a valid index into the entities_types array.
            holder.accountNameView.setText("(" + entityTypeNames[account.type]+") "+ account.name);
            holder.initialBalanceView.setText(CurrencyFormat.format(initialBalance,locale));
            holder.totalCreditView.setText(CurrencyFormat.format(totalCredit,locale));
            holder.totalDebitView.setText("-"+CurrencyFormat.format(totalDebit,locale));
            holder.finalBalanceView.setText(CurrencyFormat.format(finalBalance,locale));
            holder.statementDateView.setText(DateFormatterClass.formatInput(endDate,context));

            holder.startDateButton.setText(DateFormatterClass.formatInput(startDate,context));
            holder.endDateButton.setText(DateFormatterClass.formatInput(endDate,context));

            // The count includes the header, so more than 1 means at least one transaction is
            // shown.
            int count = items.size();
            if(count > 1)
                holder.emptyView.setVisibility(View.GONE);
            else
                holder.emptyView.setVisibility(View.VISIBLE);

        }
        else{
            // Get the data model based on position
            Transaction trx = items.get(position);

            // Set item views based on your views and data model
            holder.titleView.setText(trx.getDescription());
            // Types 1 and 3 get a plus sign and every other type a minus, matching the layout
            // choice in getItemViewType.
            String operation = trx.getType()==1 || trx.getType()==3 ? "+" : "-";
            holder.amountView.setText(operation + CurrencyFormat.format(trx.getValue(), locale));
            holder.dateView.setText(DateFormatterClass.formatTransactionDate(trx.getDatetime(), context));

            // Only a checked value of 1 shows the checked icon; any other value shows the
            // unchecked one.
            if(trx.getChecked() == 1)
            {
                holder.checkedBoxView.setVisibility(View.VISIBLE);
                holder.uncheckedBoxView.setVisibility(View.GONE);
            }
            else{
                holder.checkedBoxView.setVisibility(View.GONE);
                holder.uncheckedBoxView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Positions count the header, so index 0 returns the placeholder.
     */
    public Transaction get(int position) {
        return items.get(position);
    }

    /**
     * Changes only the displayed list and does not notify; the transaction stays in
     * transactionsById, so the next refreshItems brings it back.
     */
    public Transaction remove(int position) {
        return items.remove(position);
    }

    /**
     * Returns the live displayed list, placeholder included.
     */
    public ArrayList<Transaction> getAllItems() {
        return items;
    }

    /**
     * Adds or replaces by gid, then rebuilds; the transaction appears only if its date falls
     * inside the current bounds.
     */
    public void addItem(Transaction trx) {

        transactionsById.put(trx.getGid(),trx);

        refreshItems();
    }

    /**
     * Removes by gid if present; the list is rebuilt either way.
     */
    public void removeItem(Transaction trx) {

        if(transactionsById.get(trx.getGid()) != null)
            transactionsById.remove(trx.getGid());

        refreshItems();
    }

    /**
     * The map is rebuilt from new_items; the passed list itself is not kept.
     */
    public void reset(ArrayList<Transaction> new_items) {

        this.transactionsById = new HashMap<>();
        for (Transaction trx:new_items ) {
            transactionsById.put(trx.getGid(),trx);
        }

        refreshItems();
    }

    /**
     * The rebuild notifies the whole dataset, so the header is rebound with the new account's name
     * and balance.
     */
    public void setAccount(Account ac) {
        this.account = ac;
        refreshItems();
    }

    public void setDateSelect(final DateSelectListener.OnClickListener onClickListener) {
        TransactionAdapter.dateSelectListener = onClickListener;
    }

    /**
     * Takes milliseconds. refreshItems already notifies the whole dataset; notifyItemChanged(0)
     * also marks the header, whose totals and date labels depend on the bounds.
     */
    public void setEndDate(long endDate) {
        this.endDate = endDate;
        refreshItems();
        notifyItemChanged(0);
    }


    public void setStartDate(long startDate) {
        this.startDate = startDate;
        refreshItems();
        notifyItemChanged(0);
    }


    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row

        TextView accountNameView;
        TextView initialBalanceView;
        TextView finalBalanceView;
        TextView statementDateView;
        TextView totalCreditView;
        TextView totalDebitView;
        RelativeLayout emptyView;
        Button startDateButton;
        Button endDateButton;

        TextView titleView;
        TextView amountView;
        TextView dateView;

        ImageView checkedBoxView;
        ImageView uncheckedBoxView;

        /**
         * Copied from onCreateViewHolder's viewType and decides which group of fields below is
         * filled; the other group stays null.
         */
        int viewType;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView, int vt) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            this.viewType = vt;

            if(vt != 0) {
                titleView = (TextView) itemView.findViewById(R.id.title);
                amountView = (TextView) itemView.findViewById(R.id.amount);
                dateView = (TextView) itemView.findViewById(R.id.date);
                checkedBoxView = (ImageView) itemView.findViewById(R.id.checked_box);
                uncheckedBoxView = (ImageView) itemView.findViewById(R.id.unchecked_box);
            }
            else
            {
                accountNameView  = (TextView) itemView.findViewById(R.id.accountName);
                initialBalanceView = (TextView) itemView.findViewById(R.id.initialBalance);
                finalBalanceView  = (TextView) itemView.findViewById(R.id.finalBalance);
                statementDateView  = (TextView) itemView.findViewById(R.id.statementDate);
                totalCreditView  = (TextView) itemView.findViewById(R.id.totalCredit);
                totalDebitView  = (TextView) itemView.findViewById(R.id.totalDebit);
                emptyView  = (RelativeLayout) itemView.findViewById(R.id.empty_recyclerView);
                startDateButton = (Button) itemView.findViewById(R.id.startDate);
                endDateButton = (Button) itemView.findViewById(R.id.endDate);

                // The static listener is dereferenced when a button is tapped, so setDateSelect
                // must have been called by then.
                startDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateSelectListener.onClick(SELECT_START_DATE);
                    }
                });

                endDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateSelectListener.onClick(SELECT_END_DATE);
                    }
                });
            }
        }
    }

    /**
     * Expense (type 2) totals. A transaction at exactly startDate/1000 counts only in the
     * before-period total, although refreshItems still lists it; those after endDate/1000 count in
     * neither. With a start of 1000000 ms, datetime 1000 is before and 1001 is in period.
     */
    public void setSumExpense(){
        this.expenseInPeriod = 0;
        this.expenseBeforePeriod = 0;
        for (Map.Entry<String, Transaction> entry : this.transactionsById.entrySet()) {
            Transaction trx = entry.getValue();
            if(trx.getType() == 2) {
                if(trx.getDatetime() > startDate/1000 && trx.getDatetime() <= endDate/1000) {
                    Log.v("DisplayItem", trx.getDescription() + trx.getValue());
                    expenseInPeriod += trx.getValue();
                }
                if(trx.getDatetime() <= startDate/1000) {
                    expenseBeforePeriod += trx.getValue();
                }


            }

        }
    }

    /**
     * Income (type 1) totals, using the same bounds as setSumExpense.
     */
    public void setSumIncome(){

        this.incomeInPeriod = 0;
        this.incomeBeforePeriod = 0;
        for (Map.Entry<String, Transaction> entry : this.transactionsById.entrySet()) {
            Transaction trx = entry.getValue();
            if (trx.getType() == 1) {
                if(trx.getDatetime() > startDate/1000 && trx.getDatetime() <= endDate/1000) {
                    Log.v("DisplayItem", trx.getDescription() + trx.getValue());
                    incomeInPeriod += trx.getValue();
                }
                if(trx.getDatetime() <= startDate/1000) {
                    incomeBeforePeriod += trx.getValue();
                }
            }
        }
    }

    /**
     * Incoming-transfer (type 3) totals, using the same bounds as setSumExpense.
     */
    public void setSumTransferIn() {
        this.transferInInPeriod = 0;
        this.transferInBeforePeriod = 0;
        for (Map.Entry<String, Transaction> entry : this.transactionsById.entrySet()) {
            Transaction trx = entry.getValue();
            if (trx.getType() == 3) {
                if(trx.getDatetime() > startDate/1000 && trx.getDatetime() <= endDate/1000) {
                    Log.v("DisplayItem", trx.getDescription() + trx.getValue());
                    transferInInPeriod += trx.getValue();
                }
                if(trx.getDatetime() <= startDate/1000) {
                    transferInBeforePeriod += trx.getValue();
                }
            }
        }
    }


    /**
     * Outgoing-transfer (type 4) totals, using the same bounds as setSumExpense.
     */
    public  void setSumTransferOut() {
        this.transferOutInPeriod = 0;
        this.transferOutBeforePeriod = 0;
        for (Map.Entry<String, Transaction> entry : this.transactionsById.entrySet()) {
            Transaction trx = entry.getValue();
            if (trx.getType() == 4) {
                if(trx.getDatetime() > startDate/1000 && trx.getDatetime() <= endDate/1000) {
                    Log.v("DisplayItem", trx.getDescription() + trx.getValue());
                    transferOutInPeriod += trx.getValue();
                }
                if(trx.getDatetime() <= startDate/1000) {
                    transferOutBeforePeriod += trx.getValue();
                }
            }
        }
    }


    /**
     * Adds up type 2 values across all dates, ignoring the period bounds; onBindViewHolder logs
     * the result.
     */
    public double sumExpense(){
        double sumExpense = 0;
        for (Map.Entry<String, Transaction> entry : this.transactionsById.entrySet()) {
            Transaction trx = entry.getValue();
            if(trx.getType() == 2) {
                sumExpense += trx.getValue();
            }
        }
        return sumExpense;
    }

    /**
     * Adds up type 1 values across all dates and logs each one it adds.
     */
    public double sumIncome(){
        double sumIncome = 0;
        Log.v("sumIncome()","Start.... ");
        for (Map.Entry<String, Transaction> entry : this.transactionsById.entrySet()) {
            Transaction trx = entry.getValue();
            if (trx.getType() == 1) {
                Log.v("sumIncome()","::"+trx.getDescription()+" = "+trx.getValue());
                sumIncome += trx.getValue();

            }
        }
        return sumIncome;
    }

    /**
     * Adds up type 3 values across all dates; the local name is shared with sumIncome but holds
     * the transfer-in total.
     */
    public  double sumTransferIn() {
        double sumIncome = 0;
        for (Map.Entry<String, Transaction> entry : this.transactionsById.entrySet()) {
            Transaction trx = entry.getValue();
            if (trx.getType() == 3) {
                sumIncome += trx.getValue();
            }
        }
        return sumIncome;
    }

    /**
     * Adds up type 4 values across all dates, ignoring the period bounds.
     */
    public double sumTransferOut() {
        double sumExpense = 0;
        for (Map.Entry<String, Transaction> entry : this.transactionsById.entrySet()) {
            Transaction trx = entry.getValue();
            if (trx.getType() == 4) {
                sumExpense += trx.getValue();
            }
        }
        return sumExpense;
    }


}
