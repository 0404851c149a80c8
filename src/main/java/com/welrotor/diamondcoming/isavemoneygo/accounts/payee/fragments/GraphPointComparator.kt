/*
 * Sorts the merged chart points into time order before they are plotted.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payee.fragments

import app.chart.ChartEntry

// Orders chart points by ascending timestamp
internal object GraphPointComparator : Comparator<ChartEntry> {
    override fun compare(first: ChartEntry, second: ChartEntry): Int {
        val firstTime: Long = first.timestamp
        val secondTime: Long = second.timestamp
        // Comparing instead of subtracting avoids a Long-to-Int overflow.
        return if (firstTime < secondTime) -1 else if (firstTime == secondTime) 0 else 1
    }
}
