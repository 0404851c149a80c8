/*
 * Holds one budget record in public fields: its date range, type, expense, income and planned
 * totals, comment, month label, owner and status flags. It renders that record in two key-value
 * forms that use the same key names: getJSON builds an org.json JSONObject and toMap builds a
 * HashMap. The no-argument constructor and public fields let Firebase Realtime Database fill an
 * instance from stored data, and @IgnoreExtraProperties makes it skip stored keys that match no
 * field. Neither method writes last_opened.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import android.util.Log;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@IgnoreExtraProperties
public final class Budget {
    public String gid;
    public long start_date;
    public long end_date;
    public int type;
    public double expenses;
    public double incomes;
    public double planned;
    public String comment;
    public String month_year;
    public int active;
    /**
     * A new Budget from either constructor holds invalid 1 and status 1 until these are
     * reassigned.
     */
    public int invalid=1;
    public long insert_date;
    public int last_update;
    public long last_opened;
    public int status=1;
    public String owner;
    public String owner_name;
    /**
     * These two are boxed types, so they can be null. Neither constructor sets them, so getJSON
     * leaves their keys out while toMap keeps them as null entries.
     */
    public Boolean allowOutRange;
    public Double initialBalance;

    /**
     * Firebase Realtime Database needs this empty constructor to create an instance before it
     * fills the fields.
     */
    public Budget(){

    }

    /**
     * Sets every field named by a parameter. gid, last_opened, allowOutRange and initialBalance
     * keep their defaults of null or 0, and status stays 1.
     */
    public Budget(long start_date,
                  long end_date,
                  int type,
                  double expenses,
                  double incomes,
                  double planned,
                  String comment,
                  String month_year,
                  int active,
                  long insert_date,
                  int last_update,
                  String owner,
                  String owner_name) {
        this.start_date=start_date;
        this.end_date=end_date;
        this.type=type;
        this.expenses=expenses;
        this.incomes=incomes;
        this.planned=planned;
        this.comment=comment;
        this.month_year=month_year;
        this.active=active;
        this.invalid=1;
        this.insert_date=insert_date;
        this.last_update=last_update;
        this.owner=owner;
        this.owner_name=owner_name;

    }

    /**
     * Puts the keys in turn. A NaN or infinite double such as expenses makes put throw, so every
     * key after it is missing from the returned object. A null value such as a missing comment
     * leaves its key out.
     */
    public final JSONObject getJSON() {
        JSONObject obj=new JSONObject();
        try {
            obj.put("gid",gid);
            obj.put("start_date",start_date);
            obj.put("end_date",end_date);
            obj.put("type",type);
            obj.put("expenses",expenses);
            obj.put("incomes",incomes);
            obj.put("planned",planned);
            obj.put("comment",comment);
            obj.put("month_year",month_year);
            obj.put("active",active);
            obj.put("invalid",1);
            obj.put("insert_date",insert_date);
            obj.put("last_update",last_update);
            obj.put("owner",owner);
            obj.put("owner_name",owner_name);
            obj.put("allowOutRange",allowOutRange);
            obj.put("initialBalance",initialBalance);
            obj.put("status",status);

        } catch (JSONException ex) {
            // The message is checked first because Android's Log rejects a null message. The
            // exception goes no further, and the partly filled object is still returned.
            String msg = ex.getMessage();
            if (msg!=null)
            Log.v("BackupJSOException",msg);
        }
        return obj;
    }
    /**
     * Unlike getJSON, this keeps keys whose value is null and stores doubles without any finite
     * check, since a HashMap accepts any value.
     */
    @Exclude
    public final Map<String, Object> toMap() {
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("gid",gid);
        map.put("start_date",start_date);
        map.put("end_date",end_date);
        map.put("type",type);
        map.put("expenses",expenses);
        map.put("incomes",incomes);
        map.put("planned",planned);
        map.put("comment",comment);
        map.put("month_year",month_year);
        map.put("active",active);
        map.put("invalid",invalid);
        map.put("insert_date",insert_date);
        map.put("last_update",last_update);
        map.put("owner",owner);
        map.put("owner_name",owner_name);
        map.put("allowOutRange",allowOutRange);
        map.put("initialBalance",initialBalance);
        map.put("status",status);
        return map;
    }

}
