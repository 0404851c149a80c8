/*
 * Shows a budget dashboard as a RecyclerView list of BudgetItem rows, where each item's integer
 * type picks both the layout and how its figures are filled in. The type flows from
 * getItemViewType into onCreateViewHolder, which inflates a layout, and then into ViewHolder,
 * which looks up only that layout's views and records a type that onBindViewHolder branches on.
 * The adapter keeps a reference to the caller's list rather than a copy, so every add, remove,
 * hide and sort below changes that same list. Items are matched by gid, and new or reset lists are
 * ordered with BudgetItemSortByRang.
 */
package com.welrotor.diamondcoming.isavemoneygo.dashboard.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem;
import com.welrotor.diamondcoming.isavemoneygo.utils.BudgetItemSortByRang;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.Const;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.views.Progress;
import com.welrotor.diamondcoming.isavemoneygo.views.ProgressSavingView;

import app.ui.helpers.ColorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class BudgetSectionsAdapter extends RecyclerView.Adapter<BudgetSectionsAdapter.ViewHolder> {

    /**
     * Shared with the caller: the constructor and reset store the given list itself, so removals
     * and sorts here are visible to whoever passed it in.
     */
    ArrayList<BudgetItem> items;
    boolean needsReset = true;
    int primaryColor;
    int progressStartColor;
    int progressEndColor;
    int redColor;
    int lightRedColor;
    public int ScreenVariant=0;
    Typeface typeface;
    private Context context;
    private MyPreferences preferences;

    public BudgetSectionsAdapter(ArrayList<BudgetItem> items,Context context) {

        this.items=items;
        this.context=context;
        preferences = new MyPreferences(this.context);
        // Colors are read once here, so a theme chosen later only takes effect in a new adapter.
        applyThemeColors();
    }

    private void applyThemeColors(){
        // Resources.getColor(int, Theme) exists only from API 23, so older devices take the
        // single-argument branch below with the same color ids.
        if(Build.VERSION.SDK_INT >= 23){
            // Theme choices 1 to 3 map to primary_1 to primary_3, choice 4 maps to accent_5, and
            // any other value falls back to primary.
            primaryColor=preferences.getChooseTheme()==1 ? context.getResources().getColor(R.color.primary_1,null): preferences.getChooseTheme()==2 ? context.getResources().getColor(R.color.primary_2,null): preferences.getChooseTheme()==3 ? context.getResources().getColor(R.color.primary_3,null): preferences.getChooseTheme()==4 ? context.getResources().getColor(R.color.accent_5,null):  context.getResources().getColor(R.color.primary,null);
            progressStartColor=context.getResources().getColor(R.color.progress_start,null);
            progressEndColor=context.getResources().getColor(R.color.progress_end,null);
            redColor=context.getResources().getColor(R.color.red,null);
            lightRedColor=context.getResources().getColor(R.color.light_red,null);
        }else{
            primaryColor=preferences.getChooseTheme()==1 ? context.getResources().getColor(R.color.primary_1): preferences.getChooseTheme()==2 ? context.getResources().getColor(R.color.primary_2): preferences.getChooseTheme()==3 ? context.getResources().getColor(R.color.primary_3): preferences.getChooseTheme()==4 ? context.getResources().getColor(R.color.accent_5):  context.getResources().getColor(R.color.primary);
            progressStartColor=context.getResources().getColor(R.color.progress_start);
            progressEndColor=context.getResources().getColor(R.color.progress_end);
            redColor=context.getResources().getColor(R.color.red);
            lightRedColor=context.getResources().getColor(R.color.light_red);
        }
    }

    /**
     * Upserts by gid: the first item whose gid equals the new one's is replaced in place,
     * otherwise the item is appended. Both gids must be non-null, because equals is called on the
     * stored item's gid.
     */
    public void addItem(BudgetItem item) {
        int indexItem = 0;
        boolean addition = true;
        for (BudgetItem aItem : items) {
            if (aItem.gid.equals(item.gid)) {

                // A replacement keeps its old position and is not re-sorted, so a changed rank
                // does not move the row until the next add or reset.
                items.set(indexItem, item);
                notifyItemChanged(indexItem);
                addition = false;
                break;
            }
            indexItem++;
        }

        if (addition) {
            items.add(item);
            // Sorting can move any row, which is why a full notifyDataSetChanged follows instead
            // of notifyItemInserted.
            Collections.sort(items, new BudgetItemSortByRang());
            notifyDataSetChanged();
        }
    }

    public BudgetItem getBudgetElement(int pos) {
        return items.get(pos);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is used directly as the view type, so onCreateViewHolder and
        // onBindViewHolder both depend on it.
        return items.get(position).type;
    }

    /**
     * Removes every row of types 32 and 28, the two types bound as budget lines with spending,
     * through the iterator so the list can change while it is walked.
     */
    public void hideExpenses() {
        Iterator<BudgetItem> i = items.iterator();
        while (i.hasNext()) {
            BudgetItem item = i.next();
            if (item.type == 32 || item.type == 28) {
                i.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes every row of type 27, the rows bound with a title initial and a single value.
     */
    public void hideIncomes() {
        Iterator<BudgetItem> i = items.iterator();
        while (i.hasNext()) {
            BudgetItem item = i.next();
            if (item.type == 27) {
                i.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The currency is looked up from preferences on every bind, so a change shows as soon as
        // rows are bound again.
        Locale preferredCurrency = CCurrency.getCurrencyCode(preferences.getCurrency());
        BudgetItem item = items.get(position);
        if (holder.viewType == 27) {
            holder.titleText.setText(item.title);
            holder.titleText.setTypeface(typeface,Typeface.NORMAL);
            holder.valueText.setText(CurrencyFormat.format(item.value, preferredCurrency));

            // An empty or null title hides the circle; otherwise it shows the title's first
            // character in upper case.
            if (item.title != null && item.title.length() > 0) {
                holder.circleText.setText(item.title.substring(0, 1).toUpperCase());
               holder.circleText.setVisibility(View.VISIBLE);
            } else {
                holder.circleText.setVisibility(View.GONE);
            }

            // Drawable.setTint needs API 21; on older devices the circle keeps its layout
            // background.
            if(Build.VERSION.SDK_INT>=21) {
                int color= ColorHelper.colorFor(item.title,context);
                holder.circleText.getBackground().setTint(color);
            }

            holder.labelText.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
        }


        if (holder.viewType == 31) {
            // Percent of value already spent, e.g. spent 250 of value 1000 gives 25. The zero
            // check keeps a zero value from producing Infinity or NaN.
            double percent;
            if (item.spent != 0 && item.value != 0) {
                percent = (item.spent / item.value) * 100;
            } else {
                percent = 0.0;
            }

            holder.expenditureProgress.setRefreshValues(item.getInitialValue(), item.spent, true);
            // The saving view gets value plus initialBalance as its total and value minus spent
            // plus initialBalance as its label. initialBalance is unboxed here, so it must not be
            // null even when hasInitialBalance is false.
            holder.savingProgress.setRefreshValues(item.value+item.initialBalance,item.spent,CurrencyFormat.format(item.value-item.spent+item.initialBalance,preferredCurrency));


            holder.netIncomeValue.setText(CurrencyFormat.format(item.value, preferredCurrency));
            holder.spentValue.setText(CurrencyFormat.format(item.spent, preferredCurrency));
            holder.totalBudgetedValue.setText(CurrencyFormat.format(item.getInitialValue(), preferredCurrency));
            // Value minus the larger of budgeted and spent: with value 2000, budgeted 1500 and
            // spent 1700, the balance is 300, not 500.
            double provisionalBalanceValue=item.value-item.getInitialValue();
            if(item.getInitialValue()<item.spent){
                provisionalBalanceValue=item.value-item.spent;
            }
            holder.provisionalBalanceValue.setText(CurrencyFormat.format(provisionalBalanceValue, preferredCurrency));
            // Negative when spending exceeds the budgeted total, e.g. 1500 budgeted and 1700 spent
            // shows -200.
            holder.spentRemainingValue.setText(CurrencyFormat.format(item.getInitialValue()-item.spent, preferredCurrency));
            holder.percentSpent.setText(context.getString(R.string.budget_summary_percent).replace("[percent]", Const.df2.format(percent)));
            // The initial balance row is shown only when the item says it has one; otherwise its
            // whole wrapper is hidden.
            if(item.hasInitialBalance){
                holder.initialBalanceValue.setText(CurrencyFormat.format(item.initialBalance.doubleValue(), preferredCurrency));
                holder.initialBalanceWrapper.setVisibility(View.VISIBLE);
            }else {
                holder.initialBalanceWrapper.setVisibility(View.GONE);
            }


        }

        if (holder.viewType == 29) {
            holder.titleText.setText(item.title);
            // If typeface is left null, Android applies the bold style to the default typeface.
            holder.titleText.setTypeface(typeface,Typeface.BOLD);
            holder.valueText.setText(CurrencyFormat.format(item.value, preferredCurrency));
        }
        if (holder.viewType == 30) {
            holder.titleText.setText(item.title);
            holder.titleText.setTypeface(typeface,Typeface.BOLD);
            holder.valueText.setText(CurrencyFormat.format(item.value, preferredCurrency));
        }
        // Both budget line types reach here, since ViewHolder stores 28 for 32 as well.
        if (holder.viewType == 28||holder.viewType == 32) {

            holder.titleText.setText(item.title);
            // The circle shows the whole title rather than an initial, relying on its layout to
            // fit it.
            holder.circleText.setText(item.title);
            if(Build.VERSION.SDK_INT>=21) {
                int color= ColorHelper.colorFor(item.title,context);
                holder.circleText.getBackground().setTint(color);
            }

            // A limit of zero or below counts as no limit: both texts show the no_limit string.
            // With a limit of 300 and 120 spent, the row shows 300 budgeted and 180 remaining.
            if(item.InitialValue > 0) {
                holder.actualBudget.setText(CurrencyFormat.format(item.InitialValue, preferredCurrency));
                 holder.valueText.setText( CurrencyFormat.format(item.InitialValue - item.spent, preferredCurrency));
            }else {
                holder.valueText.setText(context.getString(R.string.no_limit));
                holder.actualBudget.setText(context.getString(R.string.no_limit));
            }
                holder.budgetSpent.setText(CurrencyFormat.format(item.spent, preferredCurrency));


                holder.graphProgress.setRefreshValues(item.InitialValue,item.spent,true);
                // The progress bar is shown only for a positive limit, matching the texts above.
                if(item.InitialValue> 0){
                    holder.graphProgress.setVisibility(View.VISIBLE);
                }else {
                    holder.graphProgress.setVisibility(View.GONE);
                }

                double leftOver=item.InitialValue-item.spent;
                if(leftOver<0){
                    holder.graphProgress.setRefreshValues(item.InitialValue,item.spent,true);
                }else {
                    holder.graphProgress.setRefreshValues(item.InitialValue, item.spent, true);
                }
        }
    }

    @Override
    public BudgetSectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        if (viewType == 27) {

            // Income rows, type 27.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listbudget_income_item_light, parent, false);
            BudgetSectionsAdapter.ViewHolder vh = new BudgetSectionsAdapter.ViewHolder(v, viewType);
            return vh;
        }else
        if (viewType == 33) {

            // Type 33; its holder finds the total_income, actual_expenditure and savings views,
            // but onBindViewHolder has no branch that fills them.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listbudget_summary, parent, false);
            BudgetSectionsAdapter.ViewHolder vh = new BudgetSectionsAdapter.ViewHolder(v, viewType);
            return vh;
        }else
        if (viewType == 34) {

            // Type 34; ViewHolder looks up no views for it and leaves viewType at 0, so no bind
            // branch matches.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listbudget_bottom_section, parent, false);
            BudgetSectionsAdapter.ViewHolder vh = new BudgetSectionsAdapter.ViewHolder(v, viewType);
            return vh;
        }else
        if(viewType==29||viewType==30) {
            // Types 29 and 30 share one layout and are bound the same way.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listbudget_total_item_light, parent, false);
            BudgetSectionsAdapter.ViewHolder vh = new BudgetSectionsAdapter.ViewHolder(v, viewType);
            return vh;
        }else if (viewType == 31) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listbudget_overview_light, parent, false);

            BudgetSectionsAdapter.ViewHolder vh = new BudgetSectionsAdapter.ViewHolder(v,  viewType);
            return vh;
        }else if (viewType == 32) {

            // Type 32 and, through the else below, type 28 and any other type use the same budget
            // line layout.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listbudget_item_light, parent, false);

            BudgetSectionsAdapter.ViewHolder vh = new BudgetSectionsAdapter.ViewHolder(v,  viewType);
            return vh;
        }else {
            View v = LayoutInflater.from(parent.getContext())

                    .inflate(R.layout.listbudget_item_light, parent, false);

            BudgetSectionsAdapter.ViewHolder vh = new BudgetSectionsAdapter.ViewHolder(v,  viewType);
            return vh;
        }
    }

    /**
     * Removes by position with notifyItemRemoved so only that row animates out; pos must be within
     * 0 to size-1 or ArrayList throws.
     */
    public void remove(int pos) {

        items.remove(pos);
        needsReset = true;
        notifyItemRemoved(pos);

    }

    /**
     * Removes every item with the same gid, not only the first, then refreshes the whole list.
     */
    public void removeItem(BudgetItem item){
        Iterator<BudgetItem> i = items.iterator();
        while (i.hasNext()) {
            BudgetItem budgetItem = i.next();
            if(budgetItem.gid.equals(item.gid)) {
                i.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the new list by reference and sorts it in place, so the caller's list is reordered
     * too.
     */
    public void reset(ArrayList<BudgetItem> items) {
        this.items = items;
        needsReset = true;
        Collections.sort(this.items, new BudgetItemSortByRang());
        notifyDataSetChanged();
    }

    /**
     * Replaces by position without re-sorting or checking gid.
     */
    public void updateBudgetElement(BudgetItem budgetItem1, int pos) {
        items.set(pos, budgetItem1);
        notifyItemChanged(pos);
    }

    /**
     * Replaces the first item with the same gid; unlike addItem, nothing happens when no gid
     * matches.
     */
    public void updateItem(BudgetItem item) {// find id in the items
        int indexItem = 0;
        for (BudgetItem aItem : items) {
            if (aItem.gid.equals(item.gid)) {
                items.set(indexItem, item);
                notifyItemChanged(indexItem);
                break;
            }
            indexItem++;
        }

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fields are filled only for the view type that uses them; all others stay null.
         */
        TextView circleText;
        /**
         * Type that onBindViewHolder branches on; 0 for types with no lookup branch below.
         */
        int viewType;

        TextView titleText;
        TextView totalIncome;
        TextView actualExpenditure;
        TextView savings;




        TextView valueText;
        TextView labelText;
        ImageView addExpenseButton;

        Progress graphProgress;
        TextView actualBudget;
        TextView budgetSpent;

        Progress expenditureProgress;
        ProgressSavingView savingProgress;
        TextView netIncomeValue;
        TextView spentValue;
        TextView totalBudgetedValue;
        TextView provisionalBalanceValue;
        TextView spentRemainingValue;
        TextView percentSpent;
        ConstraintLayout initialBalanceWrapper;
        TextView initialBalanceValue;


        /**
         * Each branch looks up the ids of the layout that onCreateViewHolder inflates for that
         * type, so a new type needs a matching branch in all three places.
         */
        public ViewHolder(View v, int viewType) {
            super(v);

            if (viewType == 27) {

                titleText = v.findViewById(R.id.title);
                valueText = v.findViewById(R.id.budgetValue);
                labelText = v.findViewById(R.id.labelTxt);
                circleText = v.findViewById(R.id.circleText);

                this.viewType = 27;


            }

            if (viewType == 33) {

                totalIncome = v.findViewById(R.id.total_income);
                actualExpenditure = v.findViewById(R.id.actual_expenditure);
                savings = v.findViewById(R.id.savings);

                this.viewType = 33;


            }

            if (viewType == 31) {

                expenditureProgress = v.findViewById(R.id.progress_expenditure);
                savingProgress = v.findViewById(R.id.progress_saving);

                netIncomeValue = v.findViewById(R.id.net_income_value);
                spentValue = v.findViewById(R.id.spent_value);
                totalBudgetedValue = v.findViewById(R.id.total_budgeted_value);
                provisionalBalanceValue = v.findViewById(R.id.provisional_balance_value);
                spentRemainingValue = v.findViewById(R.id.spent_remaining_value);
                percentSpent = v.findViewById(R.id.percent_spent);
                initialBalanceWrapper = v.findViewById(R.id.initial_balance_wrapper);
                initialBalanceValue = v.findViewById(R.id.initial_balance_value);

                this.viewType = 31;


            }

            // Types 28 and 32 share one layout and one bind branch.
            if (viewType == 28||viewType == 32) {

                titleText = v.findViewById(R.id.title);
                circleText = v.findViewById(R.id.circleText);

                valueText = v.findViewById(R.id.budgetValue);
                actualBudget = v.findViewById(R.id.actualBudget);
                budgetSpent = v.findViewById(R.id.budgetSPent);

                labelText = v.findViewById(R.id.labelTxt);
                graphProgress = v.findViewById(R.id.GraphContainer);
                addExpenseButton = v.findViewById(R.id.add_expense);

                // Type 32 is stored as 28, so a holder never reports 32; onBindViewHolder checks
                // both values.
                this.viewType = 28;


            }

            if (viewType == 29) {

                titleText = v.findViewById(R.id.title);
                valueText = v.findViewById(R.id.budgetValue);
                this.viewType = 29;


            }

            if (viewType == 30) {

                titleText = v.findViewById(R.id.title);
                valueText = v.findViewById(R.id.budgetValue);
                this.viewType = 30;


            }
        }
    }


}
