/*
 * Shows a list of income and expense transactions in a RecyclerView, using two collections.
 * transactionMap holds every known transaction keyed by gid, and transactions is the list
 * currently shown. addItem, removeItem, reset and addList change the map and then rebuild the
 * shown list through applyFilter(0, 2, 0), which keeps both types with the largest datetime first.
 * addAt, removeAt, remove, applyFilters and clearOutDate edit the shown list directly. Every sum
 * getter reads only the shown list, so its result follows the last filter or edit. Each row binds
 * the description, a signed amount in the preferred currency and a formatted date.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DayBookAdaptor extends RecyclerView.Adapter<DayBookAdaptor.ViewHolder> {
    /**
     * Keyed by gid, so a later transaction with the same gid replaces the earlier one.
     * filterAndSort rebuilds the shown list only from this map.
     */
    HashMap<String, Transaction> transactionMap = new HashMap<String, Transaction>();
    Context context;

    /**
     * Starts as the constructor's own list, unsorted and possibly holding entries the map
     * collapsed by gid. A null list leaves the map empty, and this field stays null until
     * applyFilter or applyFilters replaces it.
     */
    ArrayList<Transaction> transactions;


    public DayBookAdaptor(ArrayList<Transaction> transactions,Context context) {
        this.context=context;
        this.transactions = transactions;
        if (transactions != null) {
            for (Transaction transaction : transactions) {
                transactionMap.put(transaction.getGid(), transaction);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView titleView;
        TextView amountView;

        public ViewHolder(View view) {
            super(view);
             titleView =  view.findViewById(R.id.title);
             amountView =  view.findViewById(R.id.amount);
             dateView =  view.findViewById(R.id.transaction_date);

        }
    }


    @Override
    public int getItemViewType(int position) {

            // The transaction type doubles as the view type, so onCreateViewHolder can choose the
            // layout from it alone.
            return transactions.get(position).getType();

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 28 = expense
        if (viewType == 28) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_expense_item_book, parent, false);

            return new ViewHolder(itemView);
        } else {
            // Every type other than 28, including 27, gets the income layout.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_income_item_book, parent, false);

            return new ViewHolder(itemView);
        }
    }


    public void applyFilter(int filter, int sort, int order) {
        // Rebuilds the shown list from transactionMap, so any earlier addAt, removeAt or remove
        // changes to the shown list are lost.
        transactions = filterAndSort(filter, sort, order);
        notifyDataSetChanged();

    }

    // filterBy: 1 = income only, 2 = expense only, otherwise both; types 27 = income, 28 = expense
    private ArrayList<Transaction> filterAndSort(int filterBy, int sortBy, final int order) {
        Log.v("SortPrams", filterBy + " " + sortBy + " " + order);
        // This local list shadows the field; the caller assigns the result to the field.
        ArrayList<Transaction> transactions = new ArrayList<>();
        // HashMap iteration order is unspecified, so rows are only in a defined order after one of
        // the comparators below runs.
        for (Map.Entry<String, Transaction> entry : transactionMap.entrySet()) {
            if (filterBy == 2 && entry.getValue().getType() == 28) {
                Log.v("SortPrams", "Expense " + entry.getValue().getType());
                transactions.add(entry.getValue());
            } else if (filterBy == 1 && entry.getValue().getType() == 27) {
                Log.v("SortPrams", "Income " + entry.getValue().getType());
                transactions.add(entry.getValue());

            } else {
                // Reached when the first two tests fail. With filterBy 0, types 27 and 28 both
                // pass. With filterBy 2 a type 27 is dropped here, and with filterBy 1 a type 28
                // is dropped by the next test. Types other than 27 or 28 are never added under any
                // filter.
                if (filterBy != 2 || entry.getValue().getType() != 27) {
                    if (!(filterBy == 1 && entry.getValue().getType() == 28)) {
                        if (entry.getValue().getType() == 27 || entry.getValue().getType() == 28) {
                            Log.v("SortPrams", "All " + entry.getValue().getType());
                            transactions.add(entry.getValue());
                        }
                    }
                }
            }
        }

        Comparator<Transaction> comparator;
        switch (sortBy) {
            case 0:
                // Sort 0 compares lower-cased descriptions, so "apple" and "Apple" tie. Order 0
                // sorts from Z to A; any other order sorts from A to Z.
                comparator = new Comparator<Transaction>() {
                    public int compare(Transaction obj1, Transaction obj2) {
                        if (order == 0)
                            return obj2.getDescription().toLowerCase()
                                    .compareTo(obj1.getDescription().toLowerCase());
                        else
                            return obj1.getDescription().toLowerCase()
                                    .compareTo(obj2.getDescription().toLowerCase());
                    }
                };
                break;
            case 1:

                // Sort 1 compares amounts; order 0 puts the largest value first.
                comparator = new Comparator<Transaction>() {
                    public int compare(Transaction obj1, Transaction obj2) {
                        if (order == 0)
                            return Double.compare(obj2.getValue(), obj1.getValue());

                        else
                            return Double.compare(obj1.getValue(), obj2.getValue());
                    }

                };
                break;
            case 2:
                // Sort 2 compares datetimes widened to double; order 0 puts the largest datetime
                // first. This is the order every map-changing method uses.
                comparator = new Comparator<Transaction>() {
                    public int compare(Transaction obj1, Transaction obj2) {
                        if (order == 0)
                            return Double.compare(obj2.getDatetime(), obj1.getDatetime());
                        else
                            return Double.compare(obj1.getDatetime(), obj2.getDatetime());
                    }

                };
                break;
            default:
                // An unknown sort code returns the filtered list in the map's unspecified order.
                return transactions;

        }
        Collections.sort(transactions, comparator);
        return transactions;
    }


    /**
     * Inserts only into the shown list. A position beyond size throws, and because the map is not
     * updated, the next applyFilter drops the inserted transaction.
     */
    public void addAt(int position, Transaction transaction) {
        transactions.add(position, transaction);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        transactions.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Unlike removeAt, this sends no change notification, so the caller must notify the adapter
     * before the next layout.
     */
    public Transaction remove(int position) {
        return transactions.remove(position);
    }

    public Transaction get(int position) {
        return transactions.get(position);
    }


    /**
     * Adds the values of type 28 rows in the shown list. An empty list gives 0.
     */
    public double getSumExpense() {
        double sum = 0;
        for (Transaction transaction : transactions) {
            if (transaction.getType() == 28)
                sum += transaction.getValue();
        }
        return sum;
    }

    /**
     * Uses the same type 28 test as getSumExpense, so both return the same sum.
     */
    public double getSumTransferOut() {
        double sum = 0;
        for (Transaction transaction : transactions) {
            if (transaction.getType() == 28)
                sum += transaction.getValue();
        }
        return sum;
    }

    public double getSumIncome() {
        double sum = 0;
        for (Transaction transaction : transactions) {
            if (transaction.getType() == 27)
                sum += transaction.getValue();
        }
        return sum;
    }

    /**
     * Uses the same type 27 test as getSumIncome, so both return the same sum.
     */
    public double getSumTransferIn() {
        double sum = 0;
        for (Transaction transaction : transactions) {
            if (transaction.getType() == 27)
                sum += transaction.getValue();
        }
        return sum;
    }

    public double getTotalExpense() {
        double sum = 0;
        for (Transaction transaction : transactions) {
            if (transaction.getType() == 28)
                sum += transaction.getValue();
        }
        return sum;
    }

    public double getTotalIncome() {
        double sum = 0;
        for (Transaction transaction : transactions) {
            if (transaction.getType() == 27)
                sum += transaction.getValue();
        }
        return sum;
    }

    /**
     * A transaction whose gid is already present overwrites the old entry. The rebuild also resets
     * any filter or sort the caller had applied.
     */
    public void addItem(Transaction transaction) {
        transactionMap.put(transaction.getGid(), transaction);
        applyFilter(0, 2, 0);
    }

    public void removeItem(Transaction transaction) {
        // An unknown gid causes no rebuild and no notification.
        if (transactionMap.get(transaction.getGid()) != null) {
            transactionMap.remove(transaction.getGid());
            applyFilter(0, 2, 0);
        }
    }

    /**
     * Discards the previous map entirely. A null list throws before the map is refilled.
     */
    public void reset(ArrayList<Transaction> list) {
        transactionMap = new HashMap<String, Transaction>();
        for (Transaction transaction : list) {
            transactionMap.put(transaction.getGid(), transaction);
        }
        applyFilter(0, 2, 0);

    }

    /**
     * Merges into the existing map; entries with matching gids are overwritten.
     */
    public void addList(ArrayList<Transaction> list) {
        for (Transaction transaction : list) {
            transactionMap.put(transaction.getGid(), transaction);
        }
        applyFilter(0, 2, 0);
    }


    public void applyFilters(ArrayList<Transaction> list) {
        // Shows the caller's list as given without touching the map. The next applyFilter, addItem
        // or similar call replaces it.
        transactions = list;
        notifyDataSetChanged();
    }

    public void clearOutDate(long from, long to) {
        // Removes in place through the iterator so there is no ConcurrentModificationException;
        // the range from..to is inclusive. They leave the map too, or the next applyFilter would
        // show them again.
        Iterator<Transaction> iterator = transactions.iterator();
        // Only the shown list is scanned. Map entries hidden by the current filter stay in the map
        // even when they fall outside the range, and a later rebuild shows them again.
        while (iterator.hasNext()) {
            Transaction transaction=iterator.next();
            if(transaction.getDatetime()<from||transaction.getDatetime()>to){
                iterator.remove();
                transactionMap.remove(transaction.getGid());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The currency preference is read on every bind, so a changed currency shows up as rows
        // are rebound.
        MyPreferences preferences = new MyPreferences(context);
        final Locale currencyCode = CCurrency.getCurrencyCode(preferences.getCurrency());
        final Transaction transaction = transactions.get(position);
        holder.titleView.setText(transaction.getDescription());
        String sign = "";
        // Income always gets "+". Any other type gets "-" only when its value is positive; a value
        // of 0 or below gets no sign from here. For example, an expense of 12.5 shows "-" followed
        // by the formatted 12.5.
        if (transaction.getType() == 27) {
            sign = "+";
        } else if (transaction.getValue() > 0)
            sign = "-";


        holder.amountView.setText( sign + CurrencyFormat.format(transaction.getValue(), currencyCode));

        holder.dateView.setText(DateFormatterClass.formatTransactionDate(transaction.getDatetime(), context));

    }


    public Transaction getTransactionAt(int position) {
        return transactions.get(position);
    }


    /**
     * Returns the live list, not a copy. Changes made through it alter the rows without any
     * notification.
     */
    public ArrayList<Transaction> getList() {
        return transactions;
    }

    @Override
    public int getItemCount() {

            return transactions.size();
    }






}
