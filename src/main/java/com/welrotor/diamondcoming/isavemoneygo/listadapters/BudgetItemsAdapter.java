/*
 * Shows a list of Expense entries in a RecyclerView, one row per expense with its title, its
 * amount in the user's chosen currency, its date and a one-letter avatar. The list passed in is
 * held by reference, so addItem, updateItem and removeItem change the caller's list in place,
 * while reset swaps it for another list. Expenses are matched by their gid, and an entry whose gid
 * is null never matches. A new entry is appended and the list is then sorted with DateComParator,
 * whereas a replacement keeps its position.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateComParator;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import app.ui.helpers.LetterAvatar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class BudgetItemsAdapter extends RecyclerView.Adapter<BudgetItemsAdapter.ViewHolder> {

    MyPreferences preferences;
    boolean isEnabled = true;
    private Context context;
    ArrayList<Expense> items;

    public BudgetItemsAdapter(Context context, ArrayList<Expense> items) {
        this.context = context;
        this.items = items;
        preferences=new MyPreferences(context);
    }

    /**
     * Inserts or replaces by gid. The loop keeps cont equal to the index of e1, so a match at
     * index 3 is replaced in place and only row 3 is redrawn. With no match the expense is
     * appended, the whole list is sorted and every row is refreshed, because the new item's final
     * position is not tracked.
     */
    public void addItem(Expense expense) {
        boolean notFound = true;
        int cont=0;
        for (Expense e1 : items) {
            if (e1.gid != null && e1.gid.equals(expense.gid)) {
                notFound = false;
                items.set(cont, expense);
                notifyItemChanged(cont);
                break;
            }
            cont++;
        }
        if (notFound) {
            items.add(expense);
            // Sorting after the append is what moves the new expense into place among the others;
            // since the list is shared, the caller's list is reordered too.
            Collections.sort(items, new DateComParator());
            notifyDataSetChanged();
        }
    }

    public ArrayList<Expense> getAllItem(){
        return items;
    }

    public Expense getExpenseAt(int position) {
        return items.get(position);
    }

    public Expense getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // The currency locale is read from preferences on each bind, so a currency change shows on
        // rows as they are rebound.
        MyPreferences manager1=new MyPreferences(context);
        Locale locale2 = CCurrency.getCurrencyCode(manager1.getCurrency());


        Expense item = items.get(i);

        // A null amount is written back to the item as 0, so the Expense in the list changes, not
        // just the displayed text.
        item.amount=item.amount!=null?item.amount:0d;

        viewHolder.titleView.setText(item.title);

        viewHolder.amountView.setText(CurrencyFormat.format(item.amount, locale2));
        viewHolder.dateView.setText(DateFormatterClass.format(item.transaction_date,context));

        // The avatar shows the uppercased first character of the title, and an empty title hides
        // the circle. GONE has to be set explicitly because a recycled holder keeps whatever
        // visibility its previous row gave it.
        if(item.title.length()>0){
            String firstLetter=item.title.substring(0,1).toUpperCase();
            viewHolder.circleView.setText(firstLetter);
            viewHolder.circleView.setBackground(new LetterAvatar(context).letterDrawable(firstLetter));
            viewHolder.circleView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.circleView.setVisibility(View.GONE);
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_section_item, viewGroup, false);

        return new ViewHolder(v);
    }


    /**
     * Removes every entry whose gid equals the given one, going through the iterator so that
     * removal during the loop is allowed. All rows are refreshed afterwards, even when nothing was
     * removed.
     */
    public void removeItem(Expense expense) {
        for(Iterator<Expense> it_exp = items.iterator(); it_exp.hasNext(); ){
            Expense exp = it_exp.next();
            if (exp.gid != null && exp.gid.equals(expense.gid)) {
                it_exp.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference rather than copying its contents, so later edits go to the new
     * list.
     */
    public void reset(ArrayList<Expense> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    /**
     * Works like the replace branch of addItem: an expense whose gid is not in the list is ignored
     * rather than appended.
     */
    public void updateItem(Expense expense) {
        int cont=0;
        for (Expense e1 : items) {
            if (e1.gid != null && e1.gid.equals(expense.gid)) {
                items.set(cont, expense);
                notifyItemChanged(cont);
                break;
            }
            cont++;
        }
    }


    /**
     * The Class ViewHolder defines the items in the cell of a budget entry
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView amountView;
        TextView dateView;
        Button circleView;

        /**
         * Looks up the four views of list_section_item once per holder, so onBindViewHolder only
         * has to set their content.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            titleView =  itemView.findViewById(R.id.title);
            amountView =  itemView.findViewById(R.id.amount);
            dateView =  itemView.findViewById(R.id.date);
            circleView =  itemView.findViewById(R.id.circleText);
        }

    }

}
