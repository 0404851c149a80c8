/*
 * Shows one category's budget on a detail screen: it copies a Category into its inherited fields,
 * keeps the category's expenses in a BudgetItemsAdapter, and writes the remaining, spent and
 * budgeted amounts into TextViews and a Progress bar. The caller must assign the views and
 * mBudgetItemsAdapter before calling addCategory, addThisExpense, removeThisExpense or init, since
 * each of them dereferences them. Each expense change goes first to the inherited bookkeeping and
 * then to the adapter, and refreshAmounts then recomputes spent from the adapter's list.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.BudgetItemsAdapter;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.views.Progress;

import app.ui.helpers.ColorHelper;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryDetailsObject extends CategoryObject{

    public BudgetItemsAdapter mBudgetItemsAdapter;
    public TextView headerTitle;

    public TextView textTitle;
    public TextView textInitialAmount;
    public TextView textAmount;
    public TextView textBudgetSpent;
    public Progress GraphContainer;


    public double amountRemaining = 0.0;

    Locale locale;
    public Context mContext;

    public CategoryDetailsObject(Context context,Locale locale){
        this.mContext = context;
        this.locale = locale;
    }

    /**
     * Spent is recomputed from the adapter's full list rather than taken from the inherited value,
     * and null amounts are skipped: amounts 50, null and 30 against 200 give spent 80 and 120
     * remaining. A budget of 0 or less shows the no-limit text and hides the progress bar.
     */
    private void refreshAmounts(){

        Log.v("CategoryDisplay","CategoryDisplay: "+toMap().toString());
        ArrayList<Expense> expenseArrayList = mBudgetItemsAdapter.getAllItem();
        spent = 0;
        for (Expense expense: expenseArrayList){
            spent += (expense.amount != null) ? expense.amount : 0;
        }

        amountRemaining = amount - spent;

        textAmount.setText(CurrencyFormat.format(amount - spent, locale));
        textBudgetSpent.setText( CurrencyFormat.format(spent, locale));
        textInitialAmount.setText( amount > 0 ? CurrencyFormat.format(amount, locale) : mContext.getString(R.string.no_limit));
        if (amount > 0)
            GraphContainer.setRefreshValues( amount, spent);
        else
            GraphContainer.setVisibility(View.GONE);
    }


    public void addCategory(Category category){
        if(category != null){
            this.gid = category.gid;
            this.category_gid = category.category_gid;
            this.user_gid = category.user_gid;
            this.budget_gid = category.budget_gid;
            this.category_root = category.category_root;
            this.type = category.type;
            this.title = category.title;
            this.amount = category.amount;
            this.spent = category.spent;
            this.comment = category.comment;

            this.active = category.active;
            this.invalid = category.invalid;
            this.insert_date = category.insert_date;
            this.last_update = category.last_update;

            textTitle.setText(title);
            headerTitle.setText(title);
            int color = ColorHelper.colorFor(title,mContext);
            // Drawable.setTint exists only from API 21, so older devices keep the header's default
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                headerTitle.getBackground().setTint(color);
            }
            Log.v("CategoryDisplay","CategoryDisplay:+ "+this.toMap().toString());
            refreshAmounts();

        } else {
            // A null category only logs; fields and views keep their previous values.
            Log.v("CategoryDisplay","Category is null "+this.toMap().toString());
        }
    }


    public void addThisExpense(Expense expense){
        if(expense != null){
            addExpense(expense);
            mBudgetItemsAdapter.addItem(expense);
            refreshAmounts();
        }
    }

    public void init(){
        // Empties the expense list by handing the adapter a new empty list.
        mBudgetItemsAdapter.reset(new ArrayList<Expense>());
    }

    public void removeThisExpense(Expense expense){
        if(expense != null){
            removeExpense(expense);
            // update display
            mBudgetItemsAdapter.removeItem(expense);
            refreshAmounts();
        }
    }
}
