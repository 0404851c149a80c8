/*
 * Callbacks for a total income as a double and for a finished income delete.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public class IncomeListener {
    public interface OnTotalIncomeListener{
        void onRead(double total);
    }
    public interface OnIncomeDeletedListener{
        void onDelete();
    }
}
