/*
 * Holds one FAQ entry: its question, answer, language, a list named os, gid and insert date. These
 * are private fields behind getters and setters, except question, which is a public field.
 * Firebase Realtime Database's class mapper uses the accessors, the public question field and the
 * no-argument constructor to fill an instance from stored data. getJSON and toMap write the same
 * six keys into a JSONObject and a HashMap.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import android.util.Log;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Faq {
    private long insert_date;
    private ArrayList<String> os;
    private String gid;
    private String answer;
    private String lang;
    public String question;

    public Faq() {
    }

    public final String getAnswer() {
        return this.answer;
    }

    public final String getGid() {
        return this.gid;
    }

    public final long getInsert_date() {
        return this.insert_date;
    }

    public final String getLang() {
        return this.lang;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * Faq. setOs likewise keeps the caller's list rather than a copy.
     */
    public final ArrayList<String> getOs() {
        return this.os;
    }

    public final void setAnswer(String answer) {
        this.answer = answer;
    }

    public final void setGid(String gid) {
        this.gid = gid;
    }

    public final void setInsert_date(long insert_date) {
        this.insert_date = insert_date;
    }

    public final void setLang(String lang) {
        this.lang = lang;
    }

    public final void setOs(ArrayList<String> os) {
        this.os = os;
    }
    /**
     * A null answer, lang, os or question leaves its key out of the returned object. insert_date
     * is written as 0 until it is set.
     */
    @Exclude
    public final JSONObject getJSON() {
        JSONObject obj=new JSONObject();
        try {
            obj.put("gid",this.gid);
            obj.put("answer",this.answer);
            obj.put("insert_date",this.insert_date);
            obj.put("lang",this.lang);
            obj.put("os",this.os);
            obj.put("question",this.question);


        } catch (JSONException ex) {
            String msg = ex.getMessage();
            if (msg!=null)
                Log.v("BackupJSOException",msg);
        }
        return obj;
    }
    @Exclude
    public final Map<String, Object> toMap() {
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("gid",this.gid);
        map.put("answer",this.answer);
        map.put("insert_date",this.insert_date);
        map.put("lang",this.lang);
        map.put("os",this.os);
        map.put("question",this.question);

        return map;
    }
}
