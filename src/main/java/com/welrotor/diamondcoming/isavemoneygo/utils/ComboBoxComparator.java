/*
 * Sorts combo box items by name, ignoring case. Unnamed items go after named ones and compare
 * equal to each other.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;

import java.util.Comparator;

public class ComboBoxComparator implements Comparator<ComboBoxItem> {

    @Override
    public int compare(ComboBoxItem lhs,ComboBoxItem rhs) {
        if(lhs.getName()!=null && rhs.getName()!=null){
            // Uppercasing both names makes "apple" and "Apple" compare equal.
            return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
        }
        // Items without a name are placed after items with a name.
        if(lhs.getName()==null){
            return rhs.getName()==null ? 0 : 1;
        }
        return -1;
    }
}
