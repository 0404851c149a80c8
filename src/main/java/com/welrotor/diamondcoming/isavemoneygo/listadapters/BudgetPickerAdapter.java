/*
 * Lists UserOwnBudget entries so the user can pick a budget, and each row shows a title that
 * DateFormatterClass.titleBudget builds from the budget. The row whose budgetGid equals the
 * current id stored in preferences gets view type 1 and is inflated from the active layout; all
 * other rows use the plain layout. The list is held by reference: addItem, remove and removeItem
 * change it in place, and reset swaps it for another list. Entries are matched on gid.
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
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public class BudgetPickerAdapter extends RecyclerView.Adapter<BudgetPickerAdapter.ViewHolder> {

    MyPreferences preferences;
    boolean isEnabled = true;
    Context context;
    ArrayList<UserOwnBudget> budgets;

    public BudgetPickerAdapter(ArrayList<UserOwnBudget> budgets, Context context) {
        this.context = context;
        this.budgets = budgets;
        preferences=new MyPreferences(this.context);
        // Logs the starting number of budgets under the tag TestData.
        Log.v("TestData","Graph Items size: "+this.budgets.size());
    }

    /**
     * Replaces the entry that has the same gid in place and redraws only that row. Otherwise the
     * budget is appended at the end without sorting, and the whole list is refreshed.
     */
    public void addItem(UserOwnBudget budget) {
        boolean notFound = true;
        int cont=0;
        for (UserOwnBudget e1 : budgets) {
            if (e1.gid.equals(budget.gid)) {
                notFound = false;
                budgets.set(cont, budget);
                notifyItemChanged(cont);
                break;
            }
            cont++;
        }
        if (notFound) {
            budgets.add(budget);
            notifyDataSetChanged();
        }
    }

    public UserOwnBudget get(int position) {
        return budgets.get(position);
    }

    @Override
    public int getItemCount() {
        return budgets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the budget currently in use. For example, with current id "b2" and entries
        // whose budgetGid is "b1" and "b2", the types are 0 and 1.
        if(preferences.getCurrentId().equals(budgets.get(position).budgetGid)){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        MyPreferences manager1=new MyPreferences(context);
        CCurrency.getCurrencyCode(manager1.getCurrency());

        // Only the name view is bound; the difference between active and plain rows comes solely
        // from the layout chosen by view type.
        UserOwnBudget budget = budgets.get(i);
        viewHolder.nameView.setText(DateFormatterClass.titleBudget(budget,context));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v;

        // Any type other than 0 gets the active layout.
        if(type==0) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recyclerview_item_budget, viewGroup, false);
        }else{
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recyclerview_item_budget_active, viewGroup, false);
        }


        return new ViewHolder(v);
    }


    /**
     * Removes and returns the budget at position without notifying the RecyclerView, so the caller
     * has to make the matching notify call.
     */
    public UserOwnBudget remove(int position){
        return budgets.remove(position);
    }


    /**
     * Takes a Budget but compares its gid with each UserOwnBudget's gid, removing every match,
     * then refreshes all rows.
     */
    public void removeItem(Budget expense) {
        for(Iterator<UserOwnBudget> it_exp = budgets.iterator(); it_exp.hasNext(); ){
            UserOwnBudget exp = it_exp.next();
            if (exp.gid.equals(expense.gid)){
                it_exp.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list reference and redraws every row.
     */
    public void reset(ArrayList<UserOwnBudget> budgets) {
        this.budgets = budgets;
        notifyDataSetChanged();
    }



    /**
     * The Class ViewHolder defines the items in the cell of a budget entry
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

    }

}
