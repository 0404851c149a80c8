/*
 * Orders chart entries by ascending timestamp, so daily points are sorted chronologically before
 * indexing.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payers.fragments

import app.chart.ChartEntry

internal object TimestampComparator : java.util.Comparator<ChartEntry> {
    override fun compare(x: ChartEntry, y: ChartEntry): Int {
        val x1 = x.timestamp
        val y1 = y.timestamp

        return if (x1 < y1) -1 else if (x1 == y1) 0 else 1
    }
}
