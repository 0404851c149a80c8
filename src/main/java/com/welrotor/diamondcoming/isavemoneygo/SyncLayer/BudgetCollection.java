/*
 * Keeps an in-memory cache of budgets read from Firestore through FbBudget, keyed by gid.
 * getBudget fetches one budget, stamps it with the caller's last-opened time and caches it when
 * the read callback runs. getBudgets returns a copy of the cache sorted newest-opened first.
 * startSync empties the cache through stopSync, logs the user identifier from MyPreferences and
 * asks FbBudget for that user's budget list.
 */
package com.welrotor.diamondcoming.isavemoneygo.SyncLayer;

import android.content.Context;

import app.log.TaggedLogger;

import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BudgetCollection {

    FirebaseFirestore firestore;
    FbBudget budgetDatabase;

    TaggedLogger logger = new TaggedLogger("BudgetCollection");

    /**
     * Keyed by budget gid, so a second read of the same gid replaces the earlier entry and each
     * budget appears once in getBudgets.
     */
    HashMap<String, Budget> budgets;

    Context context;

    MyPreferences preferences;

    public BudgetCollection(FirebaseFirestore firestore, Context context) {
        this.firestore = firestore;
        budgets = new HashMap<>();

        this.context = context;
        preferences = new MyPreferences(this.context);
    }

    public void getBudget(String gid, long lastOpened) {

        budgetDatabase = new FbBudget(this.firestore);
        budgetDatabase.get(gid, new OnEntryRead<Budget>() {
            @Override
            public void onRead(Budget entry) {
                if (entry != null) {
                    // The caller's value overwrites whatever came from Firestore, so the order in
                    // getBudgets follows the times passed to getBudget.
                    entry.last_opened = lastOpened;
                    budgets.put(entry.gid, entry);
                }
            }

            @Override
            public void onDelete(Budget entry) {

            }

            @Override
            public void onError(ISAError error) {
                logger.error("ReadDataError : " + error.description);
            }
        });
    }

    public ArrayList<Budget> getBudgets() {
        ArrayList<Budget> sorted = new ArrayList<>();
        for (Map.Entry<String, Budget> item : this.budgets.entrySet()
        ) {
            sorted.add(item.getValue());
        }
        // Most recently opened first
        Collections.sort(sorted, (o1, o2) -> Double.compare(o2.last_opened, o1.last_opened));
        return sorted;
    }

    public void startSync() {
        stopSync();

        this.logger.infoWithArg("BootStrap", "User Gid: " + this.preferences.getUserIdentifier());

        budgetDatabase = new FbBudget(this.firestore);
        budgetDatabase.getUserBudgets(this.preferences.getUserIdentifier(), new OnListOfEntryRead<UserOwnBudget>() {

            @Override
            public void onRead(ArrayList<UserOwnBudget> entries) {

            }

            @Override
            public void onError(ISAError error) {

            }
        });


    }

    public void stopSync() {
        // The callbacks in getBudget write through this field when they run, so a read that
        // completes after stopSync lands in the new empty map.
        budgets = new HashMap<>();
    }
}
