package com.welrotor.diamondcoming.isavemoneygo.dashboard;

import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred callback that hands a swiped budget item and its touch listener back to the fragment.
 */
public final class BudgetDismissAction implements Function0<Unit> {

    public final BudgetsFragment fragment;
    public final BudgetItem budgetItem;
    public final SwipeToDismissTouchListener touchListener;

    public BudgetDismissAction(BudgetsFragment fragment, BudgetItem budgetItem, SwipeToDismissTouchListener touchListener) {
        this.fragment = fragment;
        this.budgetItem = budgetItem;
        this.touchListener = touchListener;
    }

    @Override
    public final Unit invoke() {
        // The undo: the item is dismissed again with wipeData false, which restores it.
        this.fragment.dismissItem(this.budgetItem, this.touchListener, false);
        return Unit.INSTANCE;
    }

}
