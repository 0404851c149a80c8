/*
 * Holds one category for a backup: its plain fields, copied in from a Category by init and out by
 * getCategory, plus its expenses keyed by expense gid. getJSON writes the fields with the expenses
 * as a nested "expenses" array. toJSON reads such an object back and rebuilds the expense map.
 * BackupBudget nests these objects in its own "categories" array.
 */
package com.welrotor.diamondcoming.isavemoneygo.backup;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupCategory {
    public String gid;
    public String category_gid;
    public String user_gid;
    public String budget_gid;
    public String category_root;
    public int type;
    public String title;
    public double amount;
    public double spent;
    public String comment;
    public int active;
    /**
     * Starts at 1 and keeps that value when init is not called or when toJSON finds no "invalid"
     * value.
     */
    public int invalid = 1;
    public long insert_date;
    public long last_update;

    /**
     * Keyed by expense gid; adding an expense whose gid is already present replaces the earlier
     * one.
     */
    public HashMap<String,Expense> expenseHashMap = new HashMap<>();

    public void addExpense(Expense expense){
        expenseHashMap.put(expense.gid,expense);

    }

    /**
     * Returns a new Category built from the plain fields alone; the expenses stay only in this
     * wrapper.
     */
    public Category getCategory(){
        Category category = new Category();
        category.gid = gid;
        category.category_gid = category_gid;
        category.user_gid = user_gid;
        category.budget_gid = budget_gid;
        category.category_root = category_root;
        category.type = type;
        category.title = title;
        category.amount = amount;
        category.spent = spent;
        category.comment = comment;
        category.active = active;
        category.invalid = invalid;
        category.insert_date = insert_date;
        category.last_update = last_update;
        return category;

    }

    /**
     * Copies every plain field from the Category. The expense map is not touched, so expenses
     * already added stay.
     */
    public void init(Category category){
        this.gid = category.gid;
        this.category_gid = category.category_gid;
        this.user_gid = category.user_gid;
        this.budget_gid = category.budget_gid;
        this.category_root = category.category_root;
        this.type = category.type;
        this.title = category.title;
        this.amount = category.amount;
        this.spent = category.spent;
        this.comment = category.comment;
        this.active = category.active;
        this.invalid = category.invalid;
        this.insert_date = category.insert_date;
        this.last_update = category.last_update;

    }

    /**
     * Here "expenses" holds the array of expense objects, not a total as in a budget; the spent
     * amount goes under "spent".
     */
    public JSONObject getJSON(){
        JSONObject json = new JSONObject();
        try {
            json.put("gid",this.gid);
            json.put("budget_gid",this.budget_gid);
            json.put("user_gid",this.user_gid);
            json.put("category_gid",this.category_gid);
            json.put("category_root",this.category_root);
            json.put("type",this.type);
            json.put("title",this.title);
            json.put("amount",this.amount);
            json.put("spent",this.spent);
            json.put("comment",this.comment);
            json.put("active",this.active);
            json.put("invalid",this.invalid);
            json.put("insert_date",this.insert_date);
            json.put("last_update",this.last_update);

            JSONArray expensesJSON=new JSONArray();
            // Written in HashMap order, which is not fixed, so two backups of the same data can
            // list the expenses differently.
            for(Map.Entry<String,Expense> entry: expenseHashMap.entrySet())
                expensesJSON.put(entry.getValue().getJSON());
            json.put("expenses",expensesJSON);


        } catch (JSONException e) {
            // After a JSONException the object is still returned, holding only the keys put before
            // the failing call.
            Log.v("BackupJSOException",e.getMessage());
        }
        return json;
    }

    /**
     * Reads a category object into this wrapper. isNull is true for both a missing key and a JSON
     * null, so such values leave the field untouched. insert_date and last_update are read as
     * long, matching their declared type here.
     */
    public void  toJSON(JSONObject backupCategoryJSON){
        try {
            if (!backupCategoryJSON.isNull("gid"))
                this.gid = backupCategoryJSON.getString("gid");
            if (!backupCategoryJSON.isNull("category_gid"))
                this.category_gid = backupCategoryJSON.getString("category_gid");
            if (!backupCategoryJSON.isNull("user_gid"))
                this.user_gid = backupCategoryJSON.getString("user_gid");
            if (!backupCategoryJSON.isNull("budget_gid"))
                this.budget_gid = backupCategoryJSON.getString("budget_gid");
            if (!backupCategoryJSON.isNull("category_root"))
                this.category_root = backupCategoryJSON.getString("category_root");
            if (!backupCategoryJSON.isNull("type"))
                this.type = backupCategoryJSON.getInt("type");
            if (!backupCategoryJSON.isNull("title"))
                this.title = backupCategoryJSON.getString("title");
            if (!backupCategoryJSON.isNull("amount"))
                this.amount = backupCategoryJSON.getDouble("amount");
            if (!backupCategoryJSON.isNull("spent"))
                this.spent = backupCategoryJSON.getDouble("spent");
            if (!backupCategoryJSON.isNull("comment"))
                this.comment = backupCategoryJSON.getString("comment");
            if (!backupCategoryJSON.isNull("active"))
                this.active = backupCategoryJSON.getInt("active");
            if (!backupCategoryJSON.isNull("invalid"))
                this.invalid = backupCategoryJSON.getInt("invalid");
            if (!backupCategoryJSON.isNull("insert_date"))
                this.insert_date = backupCategoryJSON.getLong("insert_date");
            if (!backupCategoryJSON.isNull("last_update"))
                this.last_update = backupCategoryJSON.getLong("last_update");

            // A missing or null "expenses" key leaves the map as it is. Null elements are skipped,
            // and an expense whose gid matches one already stored replaces it.
            if(!backupCategoryJSON.isNull("expenses")){
                JSONArray jsonArray = backupCategoryJSON.getJSONArray("expenses");
                for(int i=0;i<jsonArray.length();i++){
                    if(!jsonArray.isNull(i)){
                        // An element that is not an object throws here; the catch below ends the
                        // loop and keeps the expenses stored before it.
                        JSONObject expenseJSONObject=jsonArray.getJSONObject(i);
                        if(expenseJSONObject !=null){
                            Expense expense = new Expense();
                            expense.toJSON(expenseJSONObject);
                            this.expenseHashMap.put(expense.gid,expense);
                        }
                        
                    }
                }
            }
        } catch (JSONException e) {
            Log.v("BackupJSOException",e.getMessage());

        }

    }
}
