/*
 * Describes a stored user file and gives two flat forms with the same nine keys: a json-simple
 * JSONObject from getJSON and a map from toMap. toStringValue writes all nine to the verbose log.
 * last_update is private and reached through its getter and setter, while the other fields are
 * public.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import android.util.Log;

import com.google.firebase.database.Exclude;

import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class UserFile {

    public String gid;
    public String user_gid;
    public String filePath;
    public String name;
    public String filename;
    public int active;
    public boolean restore;
    public long insert_date;
    private long last_update;
    @Exclude
    public final JSONObject getJSON() {
        JSONObject obj = new JSONObject();
        obj.put("gid",this.gid);
        obj.put("user_gid",this.user_gid);
        obj.put("filePath",this.filePath);
        obj.put("name",this.name);
        obj.put("filename",this.filename);
        obj.put("active", this.active);
        obj.put("restore",this.restore );
        obj.put("insert_date", this.insert_date);
        obj.put("last_update", this.last_update);
        return obj;
    }

    public final long getLast_update() {
        return this.last_update;
    }

    public final void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    /**
     * Uses the same keys and values as getJSON, but in a plain map for database writes.
     */
    @Exclude
    public final Map<String, Object> toMap() {
        HashMap row = new HashMap();

        row.put("gid", this.gid);
        row.put("user_gid", this.user_gid);
        row.put("filePath", this.filePath);
        row.put("name", this.name);
        row.put("filename", this.filename);
        row.put("active", this.active);
        row.put("restore", this.restore);
        row.put("insert_date", this.insert_date);
        row.put("last_update", this.last_update);
        return row;
    }

    /**
     * Logs every field at verbose level under the same tag that User uses.
     */
    @Exclude
    public final void toStringValue() {
        String tag = "PrintObjectAttributes";
        String printObj = "Transfer( gid: " + this.gid + " / ";
        printObj = printObj + "user_gid: " + this.user_gid + " / ";
        printObj = printObj + "filePath: " + this.filePath + " / ";
        printObj = printObj + "name: " + this.name + " / ";
        printObj = printObj + "filename: " + this.filename + " / ";
        printObj = printObj + "active: " + this.active + " / ";
        printObj = printObj + "restore: " + this.restore + " / ";
        printObj = printObj + "insert_date: " + this.insert_date + " / ";
        printObj = printObj + "last_update: " + this.last_update + ")";
        Log.v(tag, printObj);
    }
}
