/*
 * Shows InitialBudgetElement entries as income, expense or title rows: each element's type chooses
 * its layout, and position 0 is always drawn as a title. Income and expense rows show a title, an
 * amount in the preferred currency, and an add or remove button depending on whether the element
 * is active. The counting methods walk the same list the rows show, which the caller passes in and
 * can replace with reset.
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
import com.welrotor.diamondcoming.isavemoneygo.domaines.InitialBudgetElement;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.ArrayList;
import java.util.Locale;

public class BudgetCategoriesAdapter extends RecyclerView.Adapter<BudgetCategoriesAdapter.BudgetCategoryViewHolder> {

    /**
     * These values serve both as RecyclerView view types and as the values compared with
     * element.type.
     */
    public static final int TYPE_INCOME = 1;
    public static final int TYPE_EXPENSE = 2;
    public static final int TYPE_TITLE = 3;
    /**
     * This field is static, so the listener set through any instance is shared by all instances of
     * this adapter.
     */
    static OnItemClickListener itemClickListener;
    private ArrayList<InitialBudgetElement> budgetElements;
    private Context context;

    public BudgetCategoriesAdapter(ArrayList<InitialBudgetElement> dataSet, Context context) {
        this.budgetElements = dataSet;
        this.context = context;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 always uses the title layout, whatever its element's type; other positions
        // use the element's own type.
        if (position == 0) return TYPE_TITLE;
        return budgetElements.get(position).type;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BudgetCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = null;
        // Any view type other than 2 or 1 gets the title layout.
        if (viewType == TYPE_EXPENSE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_expense_category, parent, false);
        } else if (viewType == TYPE_INCOME) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_income_category, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_category_title, parent, false);
        }


        return new BudgetCategoryViewHolder(v, viewType);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(BudgetCategoryViewHolder holder, int position) {
        // The currency is read from preferences on every bind, so each row uses the setting in
        // force when it is bound.
        MyPreferences preferences = new MyPreferences(context);
        Locale locale = CCurrency.getCurrencyCode(preferences.getCurrency());
        InitialBudgetElement element = budgetElements.get(position);
        // The switch looks at the element's type, not the view type. An element whose type is none
        // of the three constants gets no text written.
        switch (element.type) {
            case TYPE_EXPENSE:
                holder.titleView.setText(element.title);
                holder.valueView.setText(CurrencyFormat.format(budgetElements.get(position).value, locale));
                // active equal to 1 shows the remove button and hides add; any other value, such
                // as 0, shows add instead.
                if(element.active==1){
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.GONE);
                }else{
                    holder.removeButton.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.VISIBLE);

                }
                break;
            case TYPE_INCOME:
                holder.titleView.setText(element.title);
                holder.valueView.setText(CurrencyFormat.format(budgetElements.get(position).value, locale));
                if(element.active==1){
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.GONE);
                }else{
                    holder.removeButton.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_TITLE:
                holder.titleView.setText(element.title);
                break;
        }


    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return budgetElements.size();
    }


    public void remove(int position) {
        // notifyItemRemoved moves every later element up by one, so positions held by callers
        // shift.
        budgetElements.remove(position);
        notifyItemRemoved(position);
    }


    public void reset(ArrayList<InitialBudgetElement> budgetElements) {
        this.budgetElements = budgetElements;
        notifyDataSetChanged();
    }

    public ArrayList<InitialBudgetElement> getDataSet() {
        return budgetElements;
    }

    public InitialBudgetElement getBudgetElement(int position) {
        return budgetElements.get(position);
    }

    public void updateBudgetElement(InitialBudgetElement budgetElement, int position) {
        // position must already exist in the list, because set replaces an element and does not
        // insert one.
        budgetElements.set(position, budgetElement);

        notifyItemChanged(position);
    }

    /**
     * Counts expense elements whether or not they are active. With [title, active income, active
     * expense, inactive expense] it returns 2.
     */
    public int getExpenseCount() {
        int counter = 0;
        for (InitialBudgetElement element : budgetElements) {
            if (element.getType() == TYPE_EXPENSE) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Counts active income and expense elements and leaves titles out; the same example list gives
     * 2.
     */
    public int getSelectedCount() {
        ArrayList<InitialBudgetElement> filteredElements = new ArrayList<>();
        for (InitialBudgetElement element : budgetElements) {
            if(element.active==1&&(element.type == TYPE_EXPENSE||element.type == TYPE_INCOME) ){
                filteredElements.add(element);
            }
        }
        return filteredElements.size();
    }

    /**
     * Returns {active incomes, active expenses}; the same example list gives {1, 1}.
     */
    public int[] getIncomeExpenseCount() {
        int incomes = 0;
        int expenses = 0;
        for (InitialBudgetElement element : budgetElements) {
            if (element.type==TYPE_INCOME&&element.active==1){
                incomes++;
            }
            if (element.type==TYPE_EXPENSE&&element.active==1) {
                expenses++;
            }
        }
        return new int[]{incomes, expenses};
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int type);
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class BudgetCategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView valueView;
        public Button removeButton;
        public Button addButton;


        public BudgetCategoryViewHolder(View itemView, int type) {
            super(itemView);
            // Only income and expense rows have value and button views. A title holder finds just
            // titleView, and any other type leaves all four fields null.
            if (type == TYPE_EXPENSE || type == TYPE_INCOME) {
                titleView = (TextView) itemView.findViewById(R.id.title);
                valueView = (TextView) itemView.findViewById(R.id.value);
                addButton = (Button) itemView.findViewById(R.id.btn_add);
                removeButton = (Button) itemView.findViewById(R.id.btn_remove);
            } else if (type == TYPE_TITLE) {
                titleView = (TextView) itemView.findViewById(R.id.title);
            }

        }
    }
}
