/*
 * Ties one user, identified by gid, name and email, to one budget gid. getJSON renders that link
 * as a JSONObject and toMap renders it as a HashMap, both with the same five keys. Neither method
 * writes canDelete or status.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import android.util.Log;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BudgetEditor {
    public String userGid;
    public String budgetGid;
    public String user_name;
    public String user_email;
    public String gid;
    public boolean canDelete=true;
    public int status;


    public BudgetEditor(){

    }

    /**
     * Leaves gid null. Until gid is assigned, getJSON omits the gid key, while toMap keeps it as a
     * null entry.
     */
    public BudgetEditor(
            String userGid,
            String budgetGid,
            String user_name,
            String user_email) {
        this.userGid=userGid;
        this.budgetGid=budgetGid;
        this.user_name=user_name;
        this.user_email=user_email;

    }

    public final JSONObject getJSON() {
        JSONObject obj=new JSONObject();
        try {
            obj.put("gid",gid);
            obj.put("userGid",userGid);
            obj.put("budgetGid",budgetGid);
            obj.put("user_name",user_name);
            obj.put("user_email",user_email);
        } catch (JSONException ex) {
            // Android's Log rejects a null message, so the log call is skipped when the exception
            // has none. The object is returned either way.
            String msg = ex.getMessage();
            if (msg!=null)
                Log.v("BackupJSOException",msg);
        }

        return obj;
    }
    @Exclude
    public final Map<String, Object> toMap() {
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("gid",gid);
        map.put("userGid",userGid);
        map.put("budgetGid",budgetGid);
        map.put("user_name",user_name);
        map.put("user_email",user_email);
        return map;
    }

}
