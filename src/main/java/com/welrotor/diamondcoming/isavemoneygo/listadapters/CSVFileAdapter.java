/*
 * Previews rows read from a CSV file before they are imported: income rows (type 0), expense rows
 * (type 1), and an optional guide row (type 2) that setGuideDisplay can insert at the top. Each
 * data row shows its title, date and amount, falling back to the raw text when parsing failed. It
 * also shows an error line when the date or amount could not be read, or when the date falls
 * outside the range given by setDates. countValid and isValid apply the same checks to decide
 * which rows can be used. The list is held by reference and edited in place by remove, update and
 * setGuideDisplay.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.pelrivel.featuresmodule.csv.CsvRow;

import java.util.ArrayList;
import java.util.Locale;

public class CSVFileAdapter extends RecyclerView.Adapter<CSVFileAdapter.ViewHolder> {
    Context context;
    MyPreferences preferences;
    ArrayList<CsvRow> transactions;
    /**
     * Range bounds are compared as longs with both ends inclusive. Both start at 0, so until
     * setDates is called, only a transactionDate of exactly 0 counts as in range.
     */
    long startDate;
    long endDate;

    public CSVFileAdapter(ArrayList<CsvRow> transactions, Context context){
        startDate=0;
        endDate=0;
        this.context=context;
        this.transactions=transactions;
        preferences=new MyPreferences(context);
    }

    /**
     * Counts rows with a readable date and amount, dated within [startDate, endDate], both ends
     * inclusive. Guide rows are counted too if their date falls in range.
     */
    public int countValid(){
        int cont=0;
        // Each row goes through isValid(CsvRow). For example, with the range [100, 200] and three
        // parsed rows dated 100, 150 and 250, the count is 2.
        for(CsvRow row:transactions){
            if(isValid(row)) {
                cont++;
            }
        }
        return cont;
    }

    public CsvRow get(int position){
        return transactions.get(position);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type field picks the layout: 0 gives income, 1 gives expense, and anything
        // else gives the guide layout.
        return transactions.get(position).type;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The currency locale is read from preferences on each bind, so a currency change shows as
        // rows are rebound.
        MyPreferences manager1=new MyPreferences(context);
        Locale locale = CCurrency.getCurrencyCode(manager1.getCurrency());

        CsvRow item = transactions.get(i);

        // type 1 is an expense row, type 0 an income row
        if(item.type == 1 || item.type == 0) {
            viewHolder.titleView.setText(item.title);
            // When dateError is set, the unparsed dateStr is shown as it was read; the amount
            // follows the same rule with amountStr.
            viewHolder.dateView.setText(item.dateError ? item.dateStr : DateFormatterClass.formatInput(item.transactionDate,context));
            viewHolder.amountView.setText(item.amountError ? item.amountStr : CurrencyFormat.format(item.amount, locale));


            // A row with an unreadable date or amount, or outside the inclusive date range, shows
            // its error line. The row stays listed and is only flagged.
            if(item.dateError || item.amountError) {
                viewHolder.errorLine.setVisibility(View.VISIBLE);
                // Only one message is shown, so a date error wins over an amount error when both
                // are set.
                viewHolder.errorLine.setText(context.getString(item.dateError ? R.string.import_csv_error_date_unread : R.string.import_csv_error_amount));
            }else if(startDate <= item.transactionDate && item.transactionDate <= endDate) {
                viewHolder.errorLine.setVisibility(View.GONE);
            }else{
                viewHolder.errorLine.setVisibility(View.VISIBLE);
                viewHolder.errorLine.setText(context.getString(R.string.import_csv_error_date));
            }
        }

        // Only expense rows show a category, and a null or empty category shows the uncategorized
        // label instead.
        if (item.type == 1) {
            if (item.category != null && item.category.length() > 0) {
                viewHolder.categoryView.setText(item.category);
            } else {
                viewHolder.categoryView.setText(context.getString(R.string.uncategorized));
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v;
        if (type==0) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.csv_entry_row_income, viewGroup, false);
        }else if (type==1){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.csv_entry_row, viewGroup, false);
        }else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.csv_entry_row_guide, viewGroup, false);
        }
        return new ViewHolder(v, type);
    }

    /**
     * Notifies only the removal of that row, so the rows below shift up with an animation.
     */
    public void remove(int position){
        transactions.remove(position);
        notifyItemRemoved(position);
    }

    public void reset(ArrayList<CsvRow> elements) {
        this.transactions = elements;
        notifyDataSetChanged();
    }

    public int rowsCount(){
        return transactions.size();
    }

    /**
     * Does not redraw anything, so visible error lines reflect the new range only after rows are
     * bound again, for example through reset or update.
     */
    public void setDates(long startDate, long endDate){
        this.startDate=startDate;
        this.endDate=endDate;
    }

    public void update(CsvRow element, int position){
        transactions.set(position,element);
        notifyItemChanged(position);
    }

    /**
     * Gets the data set.
     *
     * @return the data set
     */
    public ArrayList<CsvRow> getTransactions() {
        return transactions;
    }

    public boolean isValid(long date){
        // Inclusive on both ends: with start 100 and end 200, the dates 100 and 200 are valid and
        // 201 is not.
        return (startDate <= date && date <= endDate)?true:false;
    }

    /**
     * A row can be saved when its date and amount were read and the date is in the budget.
     */
    public boolean isValid(CsvRow row){
        return !row.dateError && !row.amountError && isValid(row.transactionDate);
    }

    /**
     * Showing inserts a fresh type-2 row at index 0 and shifts every data row down by one
     * position. Hiding removes whatever row is at index 0, so it should only follow an earlier
     * call that showed the guide.
     */
    public void setGuideDisplay(boolean isShow){
        if(isShow){
            CsvRow row=new CsvRow();
            row.type=2;
            transactions.add(0,row);
            notifyItemInserted(0);
        }else{
            transactions.remove(0);
            notifyItemRemoved(0);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView amountView;
        TextView categoryView;
        TextView errorLine;
        LinearLayout deleteLayout;
        Button closeButton;

        public ViewHolder(View v, int type) {
            super(v);
            titleView = v.findViewById(R.id.title);
            dateView = v.findViewById(R.id.date);
            amountView = v.findViewById(R.id.amount);
            categoryView = v.findViewById(R.id.category);
            errorLine = v.findViewById(R.id.error_line);

            // Every holder looks up the five common views; the instruction views are looked up
            // only for the guide type.
            if (type == 2) {

                deleteLayout = v.findViewById(R.id.instruction_delete);
                closeButton = v.findViewById(R.id.instruction_delete_close);
            }
        }
    }
}
