/*
 * Callback contract that hands a listener a list of budget items together with their budget and an
 * all flag.
 */
package com.welrotor.diamondcoming.isavemoneygo.SyncLayer.ListenerClasses;

import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;

import java.util.ArrayList;

public interface BudgetEventListener {
    void onChanges(ArrayList<BudgetItem> items, Budget budget,boolean all);
}
