/*
 * Sorts budget items by spent amount with the largest first, because o2 is compared against o1.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem;

import java.util.Comparator;

public class BudgetItemByExpenseComparator implements Comparator<BudgetItem> {

    @Override
    public int compare( BudgetItem o1,  BudgetItem o2) {
        return Double.compare(o2.spent,o1.spent);
    }
}
