/*
 * Receives the shared budget fetched by SharedBudgetLoader and joins the signed-in user to it. A
 * found budget with a valid owner gets the user added as an editor and recorded in the user's
 * budget list. A local UserOwnBudget is then built from the same fields, selected, appended to the
 * recent budgets and announced to the current fragment with action 144. Errors are logged and show
 * a not-found toast.
 */
package com.welrotor.diamondcoming.isavemoneygo;

import android.os.Bundle;
import android.widget.Toast;

import com.welrotor.diamondcoming.isavemoneygo.budget.RecentBudgetsManager;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

class SharedBudgetReader implements OnEntryRead<Budget> {
    final SharedBudgetLoader loader;


    SharedBudgetReader(SharedBudgetLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onDelete(Budget entry) {

    }

    @Override
    public void onRead(Budget entry) {
        // A null entry or one whose owner fails Util.validString is ignored without any message.
        if (entry != null) {
            if ((entry != null) && Util.validString(entry.owner)) {
                // Two remote writes: the user becomes an editor of the budget, and the budget is
                // added to the user's list with the current timestamp.
                loader.fbBudget.addEditorToBudget(entry.gid,
                        loader.activity.sharedPreferences.getUserIdentifier());
                loader.fbBudget.addBudgetForUSer(loader.activity.sharedPreferences.getUserIdentifier(),
                        entry, Util.getTimeStamp(), false);

                // Built from the fetched budget so the recent list and selection can be updated
                // without reading the new record back; the title comes from the budget's comment
                // field.
                UserOwnBudget currentBudget = new UserOwnBudget();
                currentBudget.gid = entry.gid;
                currentBudget.userGid = loader.activity.sharedPreferences.getUserIdentifier();
                currentBudget.budgetGid = entry.gid;
                currentBudget.start_date = entry.start_date;
                currentBudget.owner = entry.owner;
                currentBudget.active = 1;
                currentBudget.end_date = entry.end_date;
                currentBudget.last_used = Util.getTimeStamp();
                currentBudget.budgetTitle = entry.comment;
                Toast.makeText(loader.activity.getApplicationContext(),
                        loader.activity.getString(R.string.budget_shared_added), Toast.LENGTH_LONG).show();
                loader.activity.sharedPreferences.setSelectedBudget(currentBudget.budgetGid);
                loader.activity.sharedPreferences.setRecentBudget(RecentBudgetsManager.Companion.appendBudget(currentBudget,
                        loader.activity.sharedPreferences.getRecentBudget(), loader.activity.getApplicationContext()));
                loader.activity.sharedPreferences.setRemindMissingBudget(true);
                Bundle bun = new Bundle();
                bun.putInt("action", 144);
                // Same refresh action as the existing-budget path in SharedBudgetLoader; a
                // fragment must be registered.
                loader.activity.currentFragment.dialogResponse(bun);
            }
        }
    }

    @Override
    public void onError(ISAError error) {
        // Any lookup error is treated as the budget not being found.
        loader.activity.logger.error(error.message);
        Toast.makeText(loader.activity.getApplicationContext(),
                loader.activity.getString(R.string.budget_shared_notfound), Toast.LENGTH_LONG).show();

    }
}
