package com.welrotor.diamondcoming.isavemoneygo.budget;

import com.welrotor.diamondcoming.isavemoneygo.models.Expense;

import g.a0.b.a;

/**
 * Wraps an expense deletion as a no-argument callback that returns null, for code that expects
 * such an action.
 */
public final class DeleteExpenseAction implements a {
    public final BudgetSectionFragment$ExpenseListener listener;
    public final Expense expense;

    public DeleteExpenseAction(BudgetSectionFragment$ExpenseListener listener, Expense expense) {
        this.listener = listener;
        this.expense = expense;
    }

    @Override
    public final Object b() {
        this.listener.deleteExpense(expense);
        return null;
    }
}
