/*
 * Holds one budget category in public fields, which Firebase Realtime Database can fill through
 * the no-argument constructor. The fields are links by gid to the category itself, a parent
 * category, a user, a budget and a root category, plus type, title, amounts, comment and flags.
 * getJSON and toMap render all sixteen fields into a JSONObject and a HashMap.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import android.util.Log;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public String gid;
    public String category_gid;
    public String user_gid;
    public String budget_gid;
    public String category_root;
    public int type;
    public String title;
    public double amount;
    public double originalAmount;
    public double spent;
    public String comment;
    public int active;
    /**
     * status and invalid both start at 1. The full constructor sets invalid to 1 again and leaves
     * status at its default.
     */
    public int status=1;
    public int invalid=1;
    public long insert_date;
    public long last_update;

    public Category(){

    }
    /**
     * The user_gid argument is stored along with the other fields.
     */
    public Category(
            String gid,
            String  category_gid,
            String  user_gid,
            String  budget_gid,
            String  category_root,
            int  type,
            String  title,
            double  amount,
            double  spent,
            String  comment,
            int  active,
            int insert_date,
            int last_update) {

        // insert_date and last_update arrive as int and widen to long. originalAmount is not a
        // parameter, so it stays 0.0 after this constructor and status stays 1.
        this.gid=gid;
        this.category_gid=category_gid;
        this.user_gid=user_gid;
        this.budget_gid=budget_gid;
        this.category_root=category_root;
        this.type=type;
        this.title=title;
        this.amount=amount;
        this.spent=spent;
        this.comment=comment;
        this.active=active;
        this.invalid=1;
        this.insert_date=insert_date;
        this.last_update=last_update;

    }
    /**
     * A NaN or infinite value in amount, originalAmount or spent makes put throw, so later keys
     * are left out of the returned object. A null string such as a missing comment drops its key.
     */
    @Exclude
    public final JSONObject getJSON() {
        JSONObject obj=new JSONObject();
        try {
            obj.put("category_gid",category_gid);
            obj.put("user_gid",user_gid);
            obj.put("budget_gid",budget_gid);
            obj.put("category_root",category_root);
            obj.put("type",type);
            obj.put("title",title);
            obj.put("amount",amount);
            obj.put("originalAmount",originalAmount);
            obj.put("spent",spent);
            obj.put("comment",comment);
            obj.put("active",active);
            obj.put("invalid",invalid);
            obj.put("insert_date",(insert_date/1000));
            obj.put("last_update",last_update);
            obj.put("gid",gid);
            obj.put("status",status);
        } catch (JSONException ex) {
            // Android's Log rejects a null message, so the log call is skipped when the message is
            // null. The partly filled object is returned regardless.
            String msg = ex.getMessage();
            if (msg!=null)
                Log.v("BackupJSOException", msg);
        }
        return obj;
    }
    /**
     * Unlike getJSON this method is not final, so a subclass can change what it writes. Keys whose
     * value is null are kept as null entries.
     */
    @Exclude
    public Map<String, Object> toMap() {
        Map<String, Object> map=new HashMap<String, Object>();

        map.put("category_gid",category_gid);
        map.put("user_gid",user_gid);
        map.put("budget_gid",budget_gid);
        map.put("category_root",category_root);
        map.put("type",type);
        map.put("title",title);
        map.put("amount",amount);
        map.put("originalAmount",originalAmount);
        map.put("spent",spent);
        map.put("comment",comment);
        map.put("active",active);
        map.put("invalid",invalid);
        // Stored as it stands, already in seconds, so each save keeps the same value.
        map.put("insert_date",insert_date);
        map.put("last_update",last_update);
        map.put("gid",gid);
        map.put("status",status);

        return map;
    }
}
