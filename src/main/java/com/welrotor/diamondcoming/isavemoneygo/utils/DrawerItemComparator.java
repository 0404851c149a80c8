/*
 * Orders drawer items ascending by rang, compared as doubles with Double.compare.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.DrawerItem;

import java.util.Comparator;

public class DrawerItemComparator implements Comparator<DrawerItem> {
    @Override
    public int compare(DrawerItem o1, DrawerItem o2) {
        return Double.compare(o1.rang, o2.rang);
    }
}
