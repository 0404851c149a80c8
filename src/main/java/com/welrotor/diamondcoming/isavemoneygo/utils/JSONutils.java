/*
 * Reads bundled raw JSON resources as UTF-8 text. Every loader opens one resource, copies it into
 * a StringWriter in chunks of 1024 characters, and returns null if reading throws an IOException.
 * The currency, account and budget-template loaders return the raw text for the caller to parse.
 * The two suggestion loaders parse a top-level array into SuggestionItem objects. All methods are
 * static and keep no state between calls.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.res.Resources;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.SuggestionItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONutils {

    /**
     * Returns the whole currency_list resource as one string, or null on a read error.
     */
    public static String loadCurrencyJSONFromAsset(Resources resources) {
        String json = null;
        InputStream is = resources.openRawResource(R.raw.currency_list);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            // read returns -1 only at the end of the stream, and n may be less than 1024, so only
            // the first n characters of the buffer are written.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        json = writer.toString();
        return json;

    }

    /**
     * Uses the same read loop as the currency loader, over the accounts resource.
     */
    public static String loadAccountsJSONFromAsset(Resources resources) {
        String json = null;
        InputStream is = resources.openRawResource(R.raw.accounts);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        json = writer.toString();
        return json;

    }

    /**
     * Expects an array of objects, each holding a "name" string and an "items" array of strings.
     * Each object becomes one SuggestionItem, with its items copied in order.
     */
    public static ArrayList<SuggestionItem> loadCategoriesSuggestionFromAsset(Resources resources) {
        ArrayList<SuggestionItem> data = new ArrayList<>();
        String json = null;
        InputStream is = resources.openRawResource(R.raw.suggestions);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        json = writer.toString();

        // A JSONException ends parsing early: it is logged and the items parsed before it are
        // still returned, so a malformed entry cuts the list short rather than emptying it.
        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                SuggestionItem dataObject = new SuggestionItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                dataObject.name = jsonObject.getString("name");
                JSONArray jsonArray2 = jsonObject.getJSONArray("items");

                // Each element is read with getString; a JSONException here also ends the outer
                // loop, since both loops share the one catch.
                for (int j = 0; j < jsonArray2.length(); j++) {
                    dataObject.items.add(jsonArray2.getString(j));
                }

                data.add(dataObject);
            }


        } catch (JSONException e) {
            Log.v("CategoriesSuggestion", "jsonTrace: " + e.getMessage());
        }

        return data;

    }

    /**
     * Reads the income suggestions, which have the same array layout, but takes only each object's
     * "name". Any "items" field is ignored, so items stays as SuggestionItem creates it.
     */
    public static ArrayList<SuggestionItem> loadIncomesFromAsset(Resources resources) {
        ArrayList<SuggestionItem> data = new ArrayList<>();
        String json = null;
        InputStream is = resources.openRawResource(R.raw.suggestions_income);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        json = writer.toString();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                SuggestionItem dataObject = new SuggestionItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                dataObject.name = jsonObject.getString("name");

                data.add(dataObject);
            }


        } catch (JSONException e) {
            Log.v("CategoriesSuggestion", "jsonTrace: " + e.getMessage());
        }

        return data;

    }

    /**
     * Picks a budget template by id: 0, 4, 6, 7 and 8 each name a resource. Any other id falls to
     * template_budget, so id 5 returns the same text as id 4.
     */
    public static String loadJSONFromAsset(Resources resources, int id) {
        String json = null;
        InputStream is = null;
        switch(id) {
            case 0: is = resources.openRawResource(R.raw.basic_budget); break;
            case 4: is = resources.openRawResource(R.raw.template_budget); break;
            case 6: is = resources.openRawResource(R.raw.personnal_budget); break;
            case 7: is = resources.openRawResource(R.raw.family_budget); break;
            case 8: is = resources.openRawResource(R.raw.household_budget); break;
            default: is = resources.openRawResource(R.raw.template_budget); break;
        }

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Returns the full text unparsed; the caller decides how to read it.
        json = writer.toString();
        return json;

    }
}
