package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;

import java.util.Comparator;

/**
 * Orders combo box items by name, ignoring case, A to Z.
 */
public class ComboBoxComparator implements Comparator<ComboBoxItem> {

    @Override
    public int compare(ComboBoxItem lhs,ComboBoxItem rhs) {
        if(lhs.getName()!=null && rhs.getName()!=null){
            return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
        }
        // If either name is null the result is always 1, even with the arguments swapped.
        return 1;
    }
}
