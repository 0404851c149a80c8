/*
 * Handles the reply to MainActivity's lookup of whether the signed-in user already holds a shared
 * budget. With no entry, it logs and fetches the budget itself through SharedBudgetReader, passing
 * itself on for the activity and FbBudget. With an existing entry, it selects that budget locally
 * and tells the current fragment to refresh.
 */
package com.welrotor.diamondcoming.isavemoneygo;

import android.os.Bundle;
import android.widget.Toast;

import com.welrotor.diamondcoming.isavemoneygo.budget.RecentBudgetsManager;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;

import java.util.ArrayList;

class SharedBudgetLoader implements OnListOfEntryRead<UserOwnBudget> {
    final MainActivity activity;
    final String budgetId;
    final FbBudget fbBudget;

    SharedBudgetLoader(MainActivity activity, String budgetId, FbBudget fbBudget) {
        this.activity = activity;
        this.budgetId = budgetId;
        this.fbBudget = fbBudget;
    }

    @Override
    public void onError(ISAError error) {

    }

    @Override
    public void onRead(ArrayList<UserOwnBudget> list) {
        // An empty list means the user has not joined the budget yet. Otherwise the first entry is
        // selected, appended to the recent budgets, the reminder flag is set and action 144 is
        // sent to the current fragment, which must be registered.
        if (list.size() <= 0) {
            activity.logger.info("Load budget " + budgetId);
            fbBudget.get(budgetId, new SharedBudgetReader(this));
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.budget_shared_exist), Toast.LENGTH_LONG).show();
            activity.mISaveMoneyApplication.getLastThreeBudgets();
            UserOwnBudget uBudget = list.get(0);
            activity.sharedPreferences.setSelectedBudget(uBudget.budgetGid);
            activity.sharedPreferences.setRecentBudget(RecentBudgetsManager.Companion.appendBudget(uBudget,
                    activity.sharedPreferences.getRecentBudget(), activity.getApplicationContext()));
            activity.sharedPreferences.setRemindMissingBudget(true);
            Bundle bun = new Bundle();
            bun.putInt("action", 144);
            activity.currentFragment.dialogResponse(bun);
        }
    }
}
