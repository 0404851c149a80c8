/*
 * Displays a budget template as InitialBudgetElement rows: a title at the top, category headers,
 * and income and expense lines that each carry a value and an on/off switch. The view type decides
 * both the layout inflated in onCreateViewHolder and which views the ViewHolder looks up, so
 * onBindViewHolder only fills in income and expense rows. Expense rows also list their example
 * expenses, joined and shortened. The click listener sits in a static field, so all instances of
 * this adapter share it.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.InitialBudgetElement;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

import java.util.ArrayList;
import java.util.Locale;

public class BudgetSectionsTplAdapter extends RecyclerView.Adapter<BudgetSectionsTplAdapter.ViewHolder> {
    /**
     * These view type constants are also the values that InitialBudgetElement.type holds for rows
     * after the first one.
     */
    public static final int TYPE_INCOME=1;
    public static final int TYPE_EXPENSE=2;
    public static final int TYPE_TITLE=3;
    public static final int TYPE_TITLE_CATEGORY=4;
    private ArrayList<InitialBudgetElement> elements;
    private Context context;
    /**
     * Static, so a listener set through one adapter is the one every instance sees.
     */
    static OnItemClickListener itemClickListener;

    public BudgetSectionsTplAdapter(ArrayList<InitialBudgetElement> data, Context context) {
        elements = data;
        this.context = context;
    }

    /**
     * Stores the listener in the shared static field.
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        BudgetSectionsTplAdapter.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row is forced to TYPE_TITLE even if its element says otherwise;
        // onBindViewHolder binds fields according to this view type.
        if(position==0){
            return TYPE_TITLE;
        }else {
            return elements.get(position).type;
        }
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        MyPreferences manager1=new MyPreferences(context);
        Locale locale = CCurrency.getCurrencyCode(manager1.getCurrency());

        InitialBudgetElement element = elements.get(i);
        Log.v("SeeType",": "+element.type);

        int viewType = getItemViewType(i);
        // Title and category rows bind nothing, since their holders look up no views.
        if(viewType==TYPE_EXPENSE||viewType==TYPE_INCOME) {
            viewHolder.titleView.setText(element.title);
            viewHolder.valueView.setText(CurrencyFormat.format(elements.get(i).value, locale));
            // The switch is on only when active is exactly 1.
            viewHolder.activeSwitch.setChecked(element.active == 1);
            // This tests element.type rather than viewType. The two agree inside this block,
            // because position 0 always gets TYPE_TITLE and so never reaches it.
            if (element.type == TYPE_EXPENSE) {
                String ex="";
                // Joins the names with ", " and no leading separator, so ["Rent", "Power"] gives
                // "Rent, Power". The result is then passed to Util.cutString with 55 as the limit.
                for(String e:element.expenses){
                    ex=ex.equals("")?e:ex+", "+e;
                }
                viewHolder.exampleView.setText(Util.cutString(ex,55));
            }
        }
    }

    @Override
    public BudgetSectionsTplAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                           int viewType) {

        View v;

        // Any type other than 1, 2 or 3 falls through to the category-title layout, and that
        // includes TYPE_TITLE_CATEGORY.
        if(viewType==TYPE_EXPENSE) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_expense_item, viewGroup, false);
        }else if(viewType==TYPE_INCOME){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_income_item, viewGroup, false);
        }else if (viewType==TYPE_TITLE){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_title_item, viewGroup, false);
        }else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_title_category_item, viewGroup, false);
        }

        return new BudgetSectionsTplAdapter.ViewHolder(v, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int status, int position);
    }

    /**
     * Removes the element from the shared list and animates only that row.
     */
    public void remove(int position){
        elements.remove(position);
        notifyItemRemoved(position);
    }

    public InitialBudgetElement getBudgetElement(int position){
        return elements.get(position);
    }

    /**
     * Replaces the element at position in place and redraws only that row.
     */
    public void updateBudgetElement(InitialBudgetElement e,int position){
        elements.set(position,e);
        notifyItemChanged(position);
    }

    /**
     * Gets the data set.
     *
     * @return the data set
     */
    public ArrayList<InitialBudgetElement> getDataSet() {
        return elements;
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    public void reset(ArrayList<InitialBudgetElement> data) {
        elements = data;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView valueView;
        public TextView exampleView;
        public Switch activeSwitch;



        /**
         * Only income and expense holders look up views, so every field stays null in title
         * holders. exampleView is looked up only for expenses, which matches what onBindViewHolder
         * reads.
         */
        public ViewHolder(View v, int type) {
            super(v);
            if(type==TYPE_EXPENSE||type==TYPE_INCOME) {
                titleView = v.findViewById(R.id.title);
                valueView = v.findViewById(R.id.value);
                activeSwitch = v.findViewById(R.id.turn_on_off);
                if(type==TYPE_EXPENSE){
                    exampleView = v.findViewById(R.id.example);
                }
            }
        }
    }
}
