/*
 * Sorts graph items by spent amount in ascending order, smallest first; Double.compare places NaN
 * after every number.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.GraphItem;

import java.util.Comparator;

public class BudgetExpenseComparator implements Comparator<GraphItem> {

    @Override
    public int compare( GraphItem o1,  GraphItem o2) {
        return Double.compare(o1.spent,o2.spent);
    }
}
