/*
 * Orders chart points in ascending order of their numeric date using Double.compare, so sorting a
 * list puts the earliest points first.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.charts.DailyBarChartFragment;

import java.util.Comparator;

public class BarPointComparator implements Comparator<DailyBarChartFragment.GraphPoint> {

    @Override
    public int compare( DailyBarChartFragment.GraphPoint p1,  DailyBarChartFragment.GraphPoint p2) {
        return Double.compare(p1.mDateNumeric,p2.mDateNumeric);
    }
}
