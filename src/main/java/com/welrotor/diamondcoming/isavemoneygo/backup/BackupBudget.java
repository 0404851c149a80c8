/*
 * Holds one budget for a backup: its plain fields, copied in from a Budget by init and out by
 * getBudget, plus its categories and its incomes, each keyed by gid. Each category wrapper carries
 * its own expenses, so categories must be added before expenses: addExpense only files an expense
 * under a category already in the map. getJSON turns the whole tree into one org.json object, with
 * incomes and categories as nested arrays. toJSON reads such an object back, filling the fields
 * and rebuilding both maps.
 */
package com.welrotor.diamondcoming.isavemoneygo.backup;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupBudget {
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
     * Starts at 1 and keeps that value when init is not called or when toJSON finds no "invalid"
     * value; last_opened starts at 0 in the same way.
     */
    public int invalid=1;
    public long insert_date;
    public int last_update;
    public String owner;
    public String owner_name;
    public long last_opened=0;


    /**
     * Keyed by category gid. Adding a category whose gid is already present replaces the earlier
     * wrapper, and any expenses already filed in that wrapper go with it.
     */
    public HashMap<String, BackupCategory> categoryObjectHashMap = new HashMap<>();
    /**
     * Keyed by income gid, so an income whose gid is already present replaces the earlier one.
     */
    public HashMap<String, Income> incomeObjectHashMap = new HashMap<>();

    public void addCategory(Category category){
        BackupCategory backupCategory = new BackupCategory();
        // Copies the category's plain fields into the wrapper; its expense map starts empty.
        backupCategory.init(category);
        categoryObjectHashMap.put(backupCategory.gid,backupCategory);

    }

    /*
    Adds an expense to the category it belongs to
     */

    public void addExpense(Expense expense){
        // Looks for the entry whose key equals the expense's category_gid. When none matches, the
        // expense is dropped without notice: with keys "a" and "b" and an expense for "c", nothing
        // is stored.
        for (Map.Entry<String, BackupCategory> entry: categoryObjectHashMap.entrySet()){
            if(entry.getKey().equals(expense.category_gid)){
                BackupCategory backupCategory = categoryObjectHashMap.get(expense.category_gid);
                backupCategory.addExpense(expense);
                // Puts the same wrapper back under the same key, so the entry does not change.
                categoryObjectHashMap.put(expense.category_gid,backupCategory);
            }
        }
    }

    public void addIncome(Income income){
        incomeObjectHashMap.put(income.gid,income);
    }

    /**
     * Builds a fresh Budget from the plain fields only; categories, expenses and incomes are not
     * carried over.
     */
    public Budget getBudget(){
        Budget budget = new Budget();
        budget.gid = gid;
        budget.start_date = start_date;
        budget.end_date = end_date;
        budget.type = type;
        budget.expenses = expenses;
        budget.incomes = incomes;
        budget.planned = planned;
        budget.comment = comment;
        budget.month_year = month_year;
        budget.active = active;
        budget.invalid = invalid;
        budget.insert_date = insert_date;
        budget.last_update = last_update;
        budget.owner = owner;
        budget.owner_name = owner_name;
        budget.last_opened = last_opened;
        return budget;

    }

    /**
     * Lists the category gids in the map's iteration order, which HashMap leaves undefined.
     */
    public ArrayList<String> getCategoryGIDs(){
        ArrayList<String> arrayList = new ArrayList<>();
        for (Map.Entry<String, BackupCategory> entry: categoryObjectHashMap.entrySet()){
            arrayList.add(entry.getKey());

        }
        return arrayList;

    }

    /**
     * The reverse of getBudget: copies every plain field from the given Budget and leaves both
     * maps as they are.
     */
    public void init(Budget budget){
        this.gid = budget.gid;
        this.start_date = budget.start_date;
        this.end_date = budget.end_date;
        this.type = budget.type;
        this.expenses = budget.expenses;
        this.incomes = budget.incomes;
        this.planned = budget.planned;
        this.comment = budget.comment;
        this.month_year = budget.month_year;
        this.active = budget.active;
        this.invalid = budget.invalid;
        this.insert_date = budget.insert_date;
        this.last_update = budget.last_update;
        this.owner = budget.owner;
        this.owner_name = budget.owner_name;
        this.last_opened = budget.last_opened;


    }

    /**
     * The "expenses" total is written; the incomes total is not, as "incomes" holds the array of
     * income objects.
     */
    public JSONObject getJSON(){
        JSONObject json = new JSONObject();
        try {
            json.put("gid",this.gid);
            json.put("start_date",this.start_date);
            json.put("end_date",this.end_date);
            json.put("type",this.type);
            json.put("expenses",this.expenses);
            json.put("planned",this.planned);
            json.put("comment",this.comment);
            json.put("month_year",this.month_year);
            json.put("active",this.active);
            json.put("invalid",this.invalid);
            json.put("insert_date",this.insert_date);
            json.put("last_update",this.last_update);
            json.put("owner",this.owner);
            json.put("owner_name",this.owner_name);
            json.put("last_opened",this.last_opened);

            // Incomes and categories are written in HashMap order, so the order of each array can
            // differ between runs for the same data.
            JSONArray jsonIncomes=new JSONArray();
            for(Map.Entry<String,Income> entry: incomeObjectHashMap.entrySet())
                jsonIncomes.put(entry.getValue().getJSON());
            json.put("incomes",jsonIncomes);

            JSONArray categoriesJSON=new JSONArray();
            for(Map.Entry<String,BackupCategory> entry: categoryObjectHashMap.entrySet())
                categoriesJSON.put(entry.getValue().getJSON());
            json.put("categories",categoriesJSON);


        } catch (JSONException e) {
            // After a JSONException the object is still returned, holding only the keys put before
            // the failing call.
            Log.v("BackupJSOException",e.getMessage());
        }
        return json;
    }

    /**
     * Reads a backup object into this budget. isNull is true for a missing key as well as for a
     * JSON null, so such values leave the field at its current or default value. No incomes total
     * is read, because the "incomes" key holds the income array.
     */
    public void toJSON(JSONObject backupJSON){

        try {
            if (!backupJSON.isNull("gid"))
                this.gid = backupJSON.getString("gid");
            if (!backupJSON.isNull("start_date"))
                this.start_date = backupJSON.getLong("start_date");
            if (!backupJSON.isNull("end_date"))
                this.end_date = backupJSON.getLong("end_date");
            if (!backupJSON.isNull("type"))
                this.type = backupJSON.getInt("type");
            if (!backupJSON.isNull("expenses"))
                this.expenses = backupJSON.getDouble("expenses");
            if (!backupJSON.isNull("planned"))
                this.planned = backupJSON.getDouble("planned");
            if (!backupJSON.isNull("comment"))
                this.comment = backupJSON.getString("comment");
            if (!backupJSON.isNull("month_year"))
                this.month_year = backupJSON.getString("month_year");
            if (!backupJSON.isNull("active"))
                this.active = backupJSON.getInt("active");
            if (!backupJSON.isNull("invalid"))
                this.invalid = backupJSON.getInt("invalid");
            if (!backupJSON.isNull("insert_date"))
                this.insert_date = backupJSON.getLong("insert_date");
            if (!backupJSON.isNull("last_update"))
                this.last_update = backupJSON.getInt("last_update");
            if (!backupJSON.isNull("owner"))
                this.owner = backupJSON.getString("owner");
            if (!backupJSON.isNull("owner_name"))
                this.owner_name = backupJSON.getString("owner_name");

            if (!backupJSON.isNull("last_opened"))
                this.last_opened = backupJSON.getLong("last_opened");

            // Null elements are skipped. Each income is keyed by the gid its own toJSON sets, so a
            // later entry with the same gid wins.
            if(!backupJSON.isNull("incomes")){
                JSONArray jSONArray = backupJSON.getJSONArray("incomes");
                if(jSONArray!=null && jSONArray.length()>0){
                    for(int i=0;i<jSONArray.length();i++){
                        if(!jSONArray.isNull(i)){
                            JSONObject incomeJSONObject = jSONArray.getJSONObject(i);
                            if(incomeJSONObject!=null){
                                Income income = new Income();
                                income.toJSON(incomeJSONObject);
                                this.incomeObjectHashMap.put(income.gid,income);
                            }

                        }
                    }
                }
            }

            // "categories" is read without an isNull check. When the key is missing or null,
            // getJSONArray throws and the catch logs it; the plain fields read above stay set and
            // no categories are added.
            JSONArray jSONArray = backupJSON.getJSONArray("categories");
            if(jSONArray !=null && jSONArray.length()>0){
                for(int i=0;i<jSONArray.length();i++){
                    if(!jSONArray.isNull(i)){
                        // A non-null element that is not an object throws here and ends the loop;
                        // the categories stored before it remain.
                        JSONObject categoryJSONObject = jSONArray.getJSONObject(i);
                        BackupCategory backupCategory = new BackupCategory();
                        backupCategory.toJSON(categoryJSONObject);
                        this.categoryObjectHashMap.put(backupCategory.gid,backupCategory);

                    }
                }
            }

        } catch (JSONException e) {
            // Any JSONException stops reading at that point, and the values and map entries set
            // before it are kept.
            Log.v("BackupJSOException", e.getMessage());
            e.getStackTrace();
        }

    }
}
