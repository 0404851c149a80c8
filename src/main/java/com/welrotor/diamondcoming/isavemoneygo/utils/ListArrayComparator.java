/*
 * Orders strings by case-sensitive String.compareTo, so "Zoo" sorts before "apple".
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import java.util.Comparator;

public class ListArrayComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
