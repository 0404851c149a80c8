/*
 * Orders transactions newest first. The arguments to Double.compare are swapped, so a larger
 * datetime sorts before a smaller one.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction;

import java.util.Comparator;

public class TransactionDateComparator implements Comparator<Transaction> {
    @Override
    public int compare(Transaction t1, Transaction t2) {
        return Double.compare(t2.getDatetime(),t1.getDatetime());
    }
}
