/*
 * Shows accounts in a RecyclerView and keeps each shown row's totals current from Firestore.
 * onBindViewHolder first draws a row from the Account's stored fields. loadTotals then starts four
 * reads (incomes, expenses, incoming transfers, outgoing transfers), writes each result into that
 * same Account object, saves it through FbAccount.update and pushes it back to the row. The
 * accounts list is the caller's own list: getAll returns it and reset replaces it. The add, update
 * and remove methods find entries by gid and send the matching RecyclerView notification.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ExpenseListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.IncomeListener;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.helpers.ColorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {

    /**
     * This is the list handed in by the caller, not a copy, so edits made through getAll() or by
     * the caller show up on the next bind.
     */
    ArrayList<Account> accounts;
    String[] entityTypes;
    MyPreferences preferences;
    Context context;
    FirebaseFirestore firestore;
    boolean enabled = true;

    public AccountAdapter(ArrayList<Account> graphItems, Context context, FirebaseFirestore firestore) {
        this.context = context;
        this.accounts = graphItems;
        entityTypes = context.getResources().getStringArray(R.array.entities_types);
        preferences = new MyPreferences(this.context);
        this.firestore = firestore;
        Log.v("TestData", "Graph Items size: " + this.accounts.size());
    }

    /**
     * Every row uses the same layout, so one view type serves all positions.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_account, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;


    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //populates data to the textviews

        MyPreferences preferences = new MyPreferences(context);
        // The currency preference is read on each bind and captured by the callback below, so a
        // later currency change shows only when the row is bound again.
        Locale locale = CCurrency.getCurrencyCode(preferences.getCurrency());
        Account graphItem = accounts.get(position);
        Log.v("ListAccounts", "Display account: " + graphItem.toMap().toString());
        // Withdrawals are expenses plus outgoing transfers, and deposits are incomes plus incoming
        // transfers. The shown balance is the stored balance minus withdrawals plus deposits. For
        // example, balance 100, expenses 30, transfers_out 20, incomes 50 and transfers_in 10 give
        // withdraw 50, deposit 60 and a shown balance of 110.
        double withdraw = graphItem.expenses + graphItem.transfers_out;
        double deposit = graphItem.incomes + graphItem.transfers_in;
        holder.nameView.setText(graphItem.name);

        double balance = (graphItem.balance -withdraw) + deposit;

        holder.balanceView.setText(CurrencyFormat.format(balance, locale));
        holder.withdrawView.setText("-" + CurrencyFormat.format(withdraw, locale));
        holder.depositView.setText("+" + CurrencyFormat.format(deposit, locale));

        // The circle shows the name's first letter in upper case, so "savings" gives "S"; a null
        // or empty name hides the circle.
        if (graphItem.name != null && graphItem.name.length() > 0) {
            holder.circleView.setText(graphItem.name.substring(0, 1).toUpperCase());
            holder.circleView.setVisibility(View.VISIBLE);
        } else {
            holder.circleView.setVisibility(View.GONE);
        }

        // The circle's background is tinted only on Lollipop and later; on older versions this
        // code leaves it untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ColorHelper.colorFor(graphItem.name, context);
            holder.circleView.getBackground().setTint(color);
        }

        // Each of the four reads in loadTotals calls this callback, so the row may be redrawn up
        // to four times, each time with the totals that have arrived so far.
        loadTotals(graphItem, new AccountUpdateCallback() {
            @Override
            public void onAccountUpdated(Account graphItem) {
                // Uses the holder's current position and skips the update when the holder now
                // shows a different account.
                int current = holder.getAdapterPosition();
                // The test compares object identity. loadTotals changes the bound object in place,
                // while addItem, updateItem and reset put other objects into the list, so after
                // such a change the late result is dropped.
                if (current == RecyclerView.NO_POSITION || current >= accounts.size()
                        || accounts.get(current) != graphItem) {
                    return;
                }
                accounts.set(current, graphItem);
                double withdraw = graphItem.expenses + graphItem.transfers_out;
                double deposit = graphItem.incomes + graphItem.transfers_in;
                double balance = (graphItem.balance - withdraw) + deposit;

                holder.balanceView.setText(CurrencyFormat.format(balance, locale));
                holder.withdrawView.setText("-" + CurrencyFormat.format(withdraw, locale));
                holder.depositView.setText("+" + CurrencyFormat.format(deposit, locale));

                if (graphItem.name != null && graphItem.name.length() > 0) {
                    holder.circleView.setText(graphItem.name.substring(0, 1).toUpperCase());
                    holder.circleView.setVisibility(View.VISIBLE);
                } else {
                    holder.circleView.setVisibility(View.GONE);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int color = ColorHelper.colorFor(graphItem.name, context);
                    holder.circleView.getBackground().setTint(color);
                }

            }
        });


    }

    /**
     * Starts four independent Firestore reads keyed by the account's gid and returns at once. Each
     * result sets one total on the shared Account, clears its invalid flag, saves the whole
     * account with accountDb.update and then calls the callback. The arrival order is not fixed
     * here, so each save holds only the totals known at that moment.
     */
    private void loadTotals(Account item, AccountUpdateCallback callback) {
        Account graphItem = item;
        FbIncome incomeDb = new FbIncome(firestore);
        FbExpense expenseDb = new FbExpense(firestore);
        FbTransfer transferDb = new FbTransfer(firestore);
        FbAccount accountDb = new FbAccount(firestore);
        incomeDb.getTotalIncomeForAccount(graphItem.gid, new IncomeListener.OnTotalIncomeListener() {
            @Override
            public void onRead(double value) {
                graphItem.incomes = value;
                graphItem.invalid = 0;

                accountDb.update(graphItem);
                callback.onAccountUpdated(graphItem);
            }
        });

        expenseDb.getTotalExpensesForAccount(graphItem.gid, new ExpenseListener.OnTotalExpenseListener() {
            @Override
            public void onRead(double value) {
                graphItem.expenses = value;
                graphItem.invalid = 0;
                accountDb.update(graphItem);
                callback.onAccountUpdated(graphItem);
            }
        });

        transferDb.getTotalTransfersForAccount(graphItem.gid, true, new ExpenseListener.OnTotalExpenseListener() {
            @Override
            public void onRead(double value) {
                graphItem.transfers_in = value;
                graphItem.invalid = 0;
                accountDb.update(graphItem);
                callback.onAccountUpdated(graphItem);
            }
        });

        transferDb.getTotalTransfersForAccount(graphItem.gid, false, new ExpenseListener.OnTotalExpenseListener() {
            @Override
            public void onRead(double value) {
                graphItem.transfers_out = value;
                graphItem.invalid = 0;
                accountDb.update(graphItem);
                callback.onAccountUpdated(graphItem);
            }
        });
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * Returns the live list, so changes made to it bypass the RecyclerView notifications.
     */
    public ArrayList<Account> getAll() {
        return accounts;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView balanceView;
        TextView nameView;
        TextView circleView;
        TextView withdrawView;
        TextView depositView;
        ImageView refreshView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            withdrawView = (TextView) itemView.findViewById(R.id.withdraw);
            balanceView = (TextView) itemView.findViewById(R.id.balance);
            depositView = itemView.findViewById(R.id.deposit);
            circleView = (TextView) itemView.findViewById(R.id.circleText);
            refreshView = itemView.findViewById(R.id.refresh_account);
        }
    }

    //Custom method to set new data to existing adapter
    public void reset(ArrayList<Account> graphItemsList) {
        // The given list is adopted as is and every row is redrawn, which rebinds the visible rows
        // and so restarts their Firestore reads.
        accounts = graphItemsList;
        notifyDataSetChanged();
        Log.v("ListAccounts", "Number data reset: " + accounts.size());
    }

    /**
     * position must lie within the list. Each of the four results leads to notifyItemChanged, and
     * a visible row is then bound again. That rebind starts another round of reads, whose results
     * update the holder directly instead of notifying, so the cycle stops there.
     */
    public void refreshAccount(int position) {
        Account account = accounts.get(position);
        loadTotals(account, new AccountUpdateCallback() {
            @Override
            public void onAccountUpdated(Account graphItem) {
                graphItem.invalid = 0;
                // The list may have changed while the totals were read, so the row is found again.
                int current = accounts.indexOf(graphItem);
                if (current < 0) {
                    return;
                }
                accounts.set(current, graphItem);
                notifyItemChanged(current);
            }
        });
    }


    /**
     * Adds item to dataset
     *
     * @param graphItem item for adding
     */
    public void addItem(Account graphItem) {
        // Replaces the first entry whose non-null gid equals the new item's gid and redraws only
        // that row; with no match, the item is appended and the whole list redrawn. An item with a
        // null gid never matches, so it is always appended.
        int index = 0;
        boolean modified = false;
        for (Account value : accounts) {
            if (value.gid != null && value.gid.equals(graphItem.gid)) {
                accounts.set(index, graphItem);
                notifyItemChanged(index);
                modified = true;
                break;
            }
            index++;
        }
        if (!modified) {
            accounts.add(graphItem);
            notifyDataSetChanged();
        }
    }

    public void addItemAt(Account graphItem, int position) {
        // position may range from 0 to the current size; any other value makes the list throw
        // IndexOutOfBoundsException.
        accounts.add(position, graphItem);
        notifyDataSetChanged();
    }


    public void removeItem(Account item) {
        // Drops every entry with the same non-null gid, so duplicates go too. The whole list is
        // redrawn even when nothing was removed. The iterator's own remove keeps the loop valid
        // while it deletes.
        Iterator<Account> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            Account value = iterator.next();
            if (value.gid != null && value.gid.equals(item.gid)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void updateItem(Account item) {
        // This works like addItem without the append: only the first gid match is replaced, and
        // with no match the list and the view stay as they are.
        int index = 0;
        for (Account value : accounts) {
            if (value.gid != null && value.gid.equals(item.gid)) {
                accounts.set(index, item);
                notifyItemChanged(index);
                break;
            }
            index++;
        }
    }

    public void removeObject(Account graphItem) {
        // Removes the first entry equal under Account.equals, not by gid, and then redraws every
        // row.
        accounts.remove(graphItem);
        notifyDataSetChanged();
    }

    public Account get(int position) {
        return accounts.get(position);
    }

    public Account remove(int position) {
        // Removes without any RecyclerView notification, so the caller has to send one.
        return accounts.remove(position);
    }

    /**
     * Receives the Account object that loadTotals has just updated in place.
     */
    interface AccountUpdateCallback {
        void onAccountUpdated(Account account);
    }
}
