/*
 * Groups callback interfaces for reading a Budget or an Expense and for signalling that a category
 * or an item was deleted.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;

public class BudgetListeners {
    public interface OnBudgetReadListener{
        void onRead(Budget budget);
    }
    public interface OnExpenseReadListener{
        void onRead(Expense expense);
    }
    public interface OnDeletedCategoryListener{
        void onDeleted();
    }
    public interface OnDeleteListener{
        void onDeleted();
    }
}
