/*
 * Sorts graph items by title in reverse alphabetical order, ignoring case, by comparing the
 * lowered second title against the first.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.GraphItem;

import java.util.Comparator;

public class BudgetTitleDescComparator implements Comparator<GraphItem> {


    @Override
    public int compare( GraphItem c1,  GraphItem c2) {
        return c2.getTitle().toLowerCase().compareTo(c1.getTitle().toLowerCase());
    }
}
