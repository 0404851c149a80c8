package com.welrotor.diamondcoming.isavemoneygo.budget;

import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;

import g.a0.b.a;

/**
 * Wraps a budget deletion as a no-argument callback so the delete runs only when b() is called.
 */
public final class DeleteBudgetAction implements a {
    public final FbBudget database;
    public final UserOwnBudget budget;

    public DeleteBudgetAction(FbBudget database, UserOwnBudget budget) {
        this.database = database;
        this.budget = budget;
    }

    @Override
    public final Object b() {
        // Hands the deletion to the listener's static helper with the stored database and budget.
        BudgetsActiveFragment$BudgetItemClickListener.access$000(database, budget);
        return null;
    }
}
