package com.welrotor.diamondcoming.isavemoneygo.budget;

import com.welrotor.diamondcoming.isavemoneygo.models.Expense;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The undo action of the snackbar shown after an expense is swiped to the trash: it restores the
 * expense. A no-argument callback that returns null, for code that expects such an action.
 */
public final class DeleteExpenseAction implements Function0<Unit> {
    public final BudgetSectionFragment.ExpenseListener listener;
    public final Expense expense;

    public DeleteExpenseAction(BudgetSectionFragment.ExpenseListener listener, Expense expense) {
        this.listener = listener;
        this.expense = expense;
    }

    @Override
    public final Unit invoke() {
        this.listener.undoDismiss(expense);
        return null;
    }
}
