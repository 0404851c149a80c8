/*
 * Sorts budget items in ascending order of rang, compared as doubles, so the lowest rang comes
 * first.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem;

import java.util.Comparator;

public class BudgetItemSortByRang implements Comparator<BudgetItem> {

    @Override
    public int compare( BudgetItem o1,  BudgetItem o2) {
        return Double.compare(o1.rang,o2.rang);
    }
}
