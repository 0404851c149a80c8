/*
 * Integer codes for entry kinds, one for income and two for expense.
 */
package com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions;

public final class EntryType {
    private EntryType() {
    }

    public static final int INCOME = 1;
    public static final int EXPENSE = 2;
    public static final EntryType INSTANCE = new EntryType();
}
