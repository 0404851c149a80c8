/*
 * Sorts graph items alphabetically by title and ignores case by lowering both titles with the
 * default locale before comparing.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.GraphItem;

import java.util.Comparator;

public class BudgetTitleComparator implements Comparator<GraphItem> {


    @Override
    public int compare( GraphItem c1,  GraphItem c2) {
        return c1.getTitle().toLowerCase().compareTo(c2.getTitle().toLowerCase());
    }
}
