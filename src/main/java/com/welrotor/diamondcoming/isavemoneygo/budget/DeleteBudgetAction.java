package com.welrotor.diamondcoming.isavemoneygo.budget;

import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The undo of a budget deletion as a no-argument callback: when invoked it takes the budget back
 * out of the trash.
 */
public final class DeleteBudgetAction implements Function0<Unit> {
    public final FbBudget database;
    public final UserOwnBudget budget;

    public DeleteBudgetAction(FbBudget database, UserOwnBudget budget) {
        this.database = database;
        this.budget = budget;
    }

    @Override
    public final Unit invoke() {
        // Status 1 puts the budget back; 2 had moved it to the trash.
        database.setSoftDelete(budget.budgetGid, 1);
        return Unit.INSTANCE;
    }
}
