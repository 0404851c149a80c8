/*
 * Holds a group record that points at a budget by budget_gid, names an owner and carries a list of
 * users. Its private fields sit behind bean accessors for Firebase Realtime Database. toMap writes
 * only gid, budget_gid and owner and leaves the users list out.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Group {

    private String gid;
    private String budget_gid;
    private String owner;
    private ArrayList<User> users;
    public Group() {
    }

    /**
     * Leaves users null until setUsers is called.
     */
    public Group(String gid, String budget_gid, String owner) {
        this.gid = gid;
        this.budget_gid = budget_gid;
        this.owner = owner;
    }

    public final String getBudget_gid() {
        return this.budget_gid;
    }

    public final String getGid() {
        return this.gid;
    }

    public final String getOwner() {
        return this.owner;
    }

    /**
     * Hands back the held list itself, not a copy, and setUsers keeps the caller's list the same
     * way.
     */
    public final ArrayList<User> getUsers() {
        return this.users;
    }

    public final void setBudget_gid(String budget_gid) {
        this.budget_gid = budget_gid;
    }

    public final void setGid(String gid) {
        this.gid = gid;
    }

    public final void setOwner(String owner) {
        this.owner = owner;
    }

    public final void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    @Exclude
    public final Map<String, Object> toMap() {
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("gid",this.gid);
        map.put("budget_gid",this.budget_gid);
        map.put("owner",this.owner);
        return map;
    }
}
