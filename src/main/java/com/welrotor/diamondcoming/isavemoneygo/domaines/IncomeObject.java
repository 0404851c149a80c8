/*
 * Carries one income's fields and flattens them into a string-keyed map through toMap.
 * DayBookObject caches these objects to rebuild its list when the date range changes.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class IncomeObject {

    public String gid;
    public String budget_gid;
    public String user_gid;
    public String payer_gid;
    public String payer_str;
    public String account_gid;
    public String account_str;
    public String schedule_gid;
    public String title;
    /**
     * Boxed, so it may be null; toMap passes it on as it is.
     */
    public Double amount;
    public String comment;
    public int active;
    public int invalid=1;
    public long insert_date;
    public long last_update;
    public long transaction_date;

    @Exclude public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("gid", gid);
        result.put("budget_gid", budget_gid);
        result.put("user_gid", user_gid);
        result.put("payer_gid", payer_gid);
        result.put("payer_str", payer_str);
        result.put("account_gid", account_gid);
        result.put("account_str", account_str);
        result.put("title", title);
        result.put("amount", amount);
        result.put("comment", comment);
        result.put("active", active);
        result.put("invalid", invalid);
        result.put("insert_date", insert_date);
        result.put("last_update", last_update);
        result.put("transaction_date", transaction_date);

        return result;
    }
}
