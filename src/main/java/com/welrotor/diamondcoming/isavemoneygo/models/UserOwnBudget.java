/*
 * Holds one user's link to a budget, with its period, flags and opening balance, and flattens it
 * two ways: getJSON builds a JSONObject and toMap a HashMap, both under the same thirteen keys.
 * The type field and the owner name appear in neither form. ProcessRecurringTransaction compares
 * start_date and end_date with a run date counted in seconds, so both bounds are in that unit
 * there.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import android.util.Log;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserOwnBudget {


    public String gid;
    public String userGid;
    public String budgetGid;
    public String budgetTitle;
    public String owner;
    public long start_date;
    public long end_date;
    public int last_used;
    /**
     * Both start at 1. The no-argument constructor keeps these values, and the other constructor
     * overwrites only active.
     */
    public int active = 1, status = 1;
    public boolean unread;
    /**
     * Boxed types, so these two can be null. toMap then stores a null value, while JSONObject.put
     * with null removes the key, so getJSON leaves the key out.
     */
    public Boolean allowOutRange;
    public Double initialBalance;
    public int type;

    private String owner_name;

    public UserOwnBudget() {
    }

    /**
     * The int dates widen into the long fields. gid, status, unread and the boxed fields keep
     * their defaults.
     */
    public UserOwnBudget(String userGid, String budgetGid, String budgetTitle, String owner,
                         int start_date, int end_date, int last_used, int active) {
        this.userGid = userGid;
        this.budgetGid = budgetGid;
        this.budgetTitle = budgetTitle;
        this.owner = owner;
        this.start_date = start_date;
        this.end_date = end_date;
        this.last_used = last_used;
        this.active = active;
    }

    public final JSONObject getJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("gid", gid);
            result.put("userGid", userGid);
            result.put("budgetGid", budgetGid);
            result.put("budgetTitle", budgetTitle);
            result.put("owner", owner);
            result.put("start_date", start_date);
            result.put("end_date", end_date);
            result.put("last_used", last_used);
            result.put("active", active);
            result.put("unread", unread);
            result.put("allowOutRange", allowOutRange);
            result.put("initialBalance", initialBalance);
            result.put("status", status);
        } catch (JSONException e) {
            Log.v("BackupJSOException", e.getMessage());
        }

        return result;
    }

    public final String getOwner_name() {
        return this.owner_name;
    }

    public final void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    /**
     * Marks the method so Firebase Database's object mapping skips it.
     */
    @Exclude
    public final Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("gid", this.gid);
        result.put("userGid", this.userGid);
        result.put("budgetGid", this.budgetGid);
        result.put("budgetTitle", this.budgetTitle);
        result.put("owner", this.owner);
        result.put("start_date", this.start_date);
        result.put("end_date", this.end_date);
        result.put("last_used", this.last_used);
        result.put("active", this.active);
        result.put("unread", this.unread);
        result.put("allowOutRange", this.allowOutRange);
        result.put("initialBalance", this.initialBalance);
        result.put("status", this.status);
        return result;
    }
}
