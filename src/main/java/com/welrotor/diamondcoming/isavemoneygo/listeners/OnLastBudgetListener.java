/*
 * Callback that delivers a budget id as a String.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface OnLastBudgetListener {
    void onRead(String budgetId);
}
