/*
 * Keeps the list of recent searches as one Gson-encoded JSON string under the PREF_SEARCH_DATA key
 * of the app's shared preferences. getRecent reads that string and decodes it through
 * MySearchesListType, and it gives an empty list when nothing is stored. putRecants encodes a list
 * and hands it to save, which writes it with apply. Every instance opens the same preferences
 * file, named after the package, so all of them see one stored list.
 */
package com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.TaggedLogger;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class LocalSearchDataBase {
    private final String tag = "LocalSearchDataBase";
    private final TaggedLogger logger = new TaggedLogger(this.tag);
    private SharedPreferences preferences;
    private final Context context;
    private Gson gson;

    public LocalSearchDataBase(Context context) {
        this.context = context;

        if (this.preferences == null) {
            // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
            this.preferences = context.getSharedPreferences(context.getPackageName(), 0);
        }
        this.gson = new Gson();
    }


    public final ArrayList<MySearches> getRecent() {
        Type myType = new MySearchesListType().getType();
        String json;
        if (this.preferences != null)
            json = preferences.getString(PREF_SEARCH_DATA, null);
        else
            json = null;

        // convert
        ArrayList<MySearches> mySearchesList;
        List<MySearches> list;
        if (gson != null)
            list = gson.fromJson(json, myType);
        else
            list = null;
        // A missing key gives a null string, which Gson decodes to null, so the first read returns
        // a new empty list rather than null.
        if (list == null) {
            mySearchesList = new ArrayList<MySearches>();
        } else {
            mySearchesList = (ArrayList<MySearches>) list;
        }
        return mySearchesList;
    }

    public final void putRecants(ArrayList<MySearches> search) {
        String value;
        if (gson != null)
            value = gson.toJson(search);
        else
            value = "";
        if (value == null)
            value = "";
        save(PREF_SEARCH_DATA, value);
    }

    public final void save(String key, String value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor editor1 = editor.putString(key, value);
                if (editor1 != null) {
                    // apply updates the in-memory values at once and writes the file in the
                    // background, so a following getRecent sees the new list but no write failure
                    // is reported.
                    editor1.apply();
                }
            }
        }
    }

    public static final String PREF_SEARCH_DATA = "PREF_SEARCH_DATA";

    public final Gson getGson() {
        return this.gson;
    }

    public final SharedPreferences getPreferences() {
        return this.preferences;
    }

    public final void setGson(Gson gson) {
        this.gson = gson;
    }

    /**
     * Setting null here makes getRecent return an empty list and makes save do nothing.
     */
    public final void setPreferences(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
