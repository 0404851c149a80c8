/*
 * Callback that delivers a computed total expense as a double.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public class ExpenseListener {
    public interface OnTotalExpenseListener{
        void onRead(double total);
    }
}
