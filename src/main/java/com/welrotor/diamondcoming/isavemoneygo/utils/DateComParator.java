package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.models.Expense;

import java.util.Comparator;

/**
 * Orders expenses by transaction date, newest first, as the other transaction lists are shown.
 */
public class DateComParator implements Comparator<Expense> {
    @Override
    public int compare(Expense e1, Expense e2) {
        // The arguments are swapped for descending order. Long.compare avoids the overflow that
        // subtracting could cause.
        return Long.compare(e2.transaction_date, e1.transaction_date);
    }
}
