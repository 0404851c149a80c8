package com.welrotor.diamondcoming.isavemoneygo.dashboard;

import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;

import g.a0.b.a;

/**
 * Deferred callback that hands a swiped budget item and its touch listener back to the fragment.
 */
public final class BudgetDismissAction implements a {

    public final BudgetsFragment.BudgetDismissListener fragment;
    public final BudgetItem budgetItem;
    public final SwipeToDismissTouchListener touchListener;

    public BudgetDismissAction(BudgetsFragment.BudgetDismissListener fragment, BudgetItem budgetItem, SwipeToDismissTouchListener touchListener) {
        this.fragment = fragment;
        this.budgetItem = budgetItem;
        this.touchListener = touchListener;
    }

    @Override
    public final Object b() {
        this.fragment.dismissItem(this.budgetItem, this.touchListener);
        return null;
    }

}
