/*
 * Sorts graph items by spent amount in descending order by swapping the arguments, so the largest
 * spending comes first.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.GraphItem;

import java.util.Comparator;

public class BudgetExpenseDescComparator implements Comparator<GraphItem> {

    @Override
    public int compare( GraphItem o1,  GraphItem o2) {
        return Double.compare(o2.spent,o1.spent);
    }
}
