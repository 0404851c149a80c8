/*
 * Holds a message from one user to another, with a title, a body, a gid and two timestamps.
 * from_user and the two timestamps are private behind getters and setters, and the other fields
 * are public. toMap writes all seven values under their field names.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public final class Message {
    private String from_user;
    public String title;
    private long insert_date;
    private long last_update;
    public String gid;
    public String to_user;
    public String body;
    /**
     * Firebase Realtime Database needs this no-argument constructor to build instances from stored
     * data. The two timestamps start at 0.
     */
    public Message(){}

    public final String getFrom_user() {
        return this.from_user;
    }

    public final long getInsert_date() {
        return this.insert_date;
    }

    public final long getLast_update() {
        return this.last_update;
    }

    public final void setFrom_user(String from_user) {
        this.from_user = from_user;
    }

    public final void setInsert_date(long insert_date) {
        this.insert_date = insert_date;
    }

    public final void setLast_update(long last_update) {
        this.last_update = last_update;
    }
    @Exclude
    public final Map<String, Object> toMap() {
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("gid",this.gid);
        map.put("from_user",this.from_user);
        map.put("to_user",this.to_user);
        map.put("title",this.title);
        map.put("body",this.body);
        map.put("insert_date",this.insert_date);
        map.put("last_update",this.last_update);

        return map;
    }
}
