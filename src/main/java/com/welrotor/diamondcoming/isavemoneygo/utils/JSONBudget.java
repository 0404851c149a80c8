/*
 * Serialises a synced budget into one JSONObject for export: the budget's own JSON plus localized
 * labels, sheet names, a date pattern, its incomes and its categories, each category carrying its
 * matching expenses. A caller builds it with a Context and a SyncBudgetObject, then calls
 * makeJson. makeJson passes the finished object, or null when there is no budget, to the
 * JsonCompleted callback before it returns. The private helpers are called only from makeJson and
 * share no state with it beyond the fields.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.CategoryObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ExpensesObject;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;

import app.crash.CrashReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONBudget {
    JsonCompleted callback;
    JSONObject json = new JSONObject();
    Context context;
    SyncBudgetObject syncBudget;
    String[] months;

    private MyPreferences preferences;
    Locale locale;

    public JSONBudget(Context context, SyncBudgetObject syncBudget) {
        this.context = context;
        this.syncBudget = syncBudget;
        months = context.getResources().getStringArray(R.array.months_array);
    }

    /**
     * Builds one JSON object per category from the category's own JSON and adds an "expenses"
     * array to it. The order follows HashMap iteration, so it is not stable between runs. On a
     * JSONException the error is reported and the array built so far is returned.
     */
    private JSONArray categoriesToJson(HashMap<String, CategoryObject> categoryList) {
        JSONArray jsonArray = new JSONArray();

        try {
            for (Map.Entry<String, CategoryObject> entry : categoryList.entrySet()) {
                Category category = entry.getValue().getCategory();
                JSONObject jsonObject = category.getJSON();

                ArrayList<Expense> expenseArrayList = new ArrayList<>();
                for (Map.Entry<String, ExpensesObject> expenseEntry: entry.getValue().expensesObjectHashMap.entrySet()) {
                    Expense expense = expenseEntry.getValue().getExpense();
                    // Skips null expenses and any expense whose category_gid differs from this
                    // category's gid, so an expense held in the wrong map never appears under this
                    // category.
                    if(expense != null && category.gid.equals(expense.category_gid)) {
                        expenseArrayList.add(expense);
                    }
                }

                jsonObject.put("expenses", expensesToJson(expenseArrayList));
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        return jsonArray;
    }

    /**
     * Keeps the list's order, one entry per expense.
     */
    private JSONArray expensesToJson(ArrayList<Expense> expenseList) {
        JSONArray jsonArray = new JSONArray();
        for (Expense expense : expenseList) {
            jsonArray.put(expense.getJSON());
        }
        return jsonArray;
    }

    private JSONArray incomesToJson(HashMap<String, Income> incomeList) {
        JSONArray jsonArray = new JSONArray();

        for (Map.Entry<String, Income> entry : incomeList.entrySet()) {
            jsonArray.put(entry.getValue().getJSON());
        }

        return jsonArray;
    }

    /**
     * Runs synchronously: the callback is invoked before this method returns, with null when
     * syncBudget or its budget is null.
     */
    public void makeJson(final JsonCompleted callback) {

        this.callback = callback;

        // Preferences are read again on each call, so a changed currency or date format takes
        // effect on the next export.
        preferences = new MyPreferences(context);
        locale = CCurrency.getCurrencyCode(preferences.getCurrency());

        if(syncBudget == null) {
            this.callback.send(null);
            return;
        }

        Budget budget = syncBudget.getBudget();

        if(budget != null) {
            // The budget's JSON becomes the base object and the keys below are added to it; any
            // key the budget already set under the same name is overwritten.
            json = budget.getJSON();
            try {

                //put context data
                json.put("lang", context.getString(R.string.res_lang));
                json.put("net_dispose_income", context.getString(R.string.budget_total_income));
                json.put("total_expenditure", context.getString(R.string.budget_total_spent));
                json.put("budget_month", DateFormatterClass.makeTitle(budget.start_date, budget.end_date, context));
                json.put("budget_name", context.getResources().getString(R.string.csv_title));

                json.put("sheet_budget", context.getResources().getString(R.string.sheet_budget));
                json.put("sheet_actual", context.getResources().getString(R.string.sheet_actual));
                json.put("sheet_variance", context.getResources().getString(R.string.sheet_variance));
                json.put("sheet_incomes", context.getResources().getString(R.string.sheet_incomes));
                json.put("sheet_expenses", context.getResources().getString(R.string.sheet_expenses));
                json.put("sheet_saving", context.getResources().getString(R.string.sheet_saving));

                // Changes the case of the stored pattern, e.g. "dd/mm/yyyy" becomes "dd/MM/yyyy",
                // then "DD/MM/yyyy", then "DD/MM/YYYY".
                json.put("dateFormat", preferences.getDateFormat().
                        replace("mm", "MM").
                        replace("dd", "DD").
                        replace("y", "Y"));


                json.put("incomes", incomesToJson(syncBudget.incomeHashMap));
                json.put("categories", categoriesToJson(syncBudget.categoryObjectHashMap));

                // Reached only after every put above has succeeded.
                this.callback.send(json);

            } catch (JSONException e) {
                CrashReporter.logException(e);
            }
        } else {
            this.callback.send(null);
        }
    }

    /**
     * Receives the finished export object, or null when there is nothing to export.
     */
    public interface JsonCompleted {
        void send(JSONObject json);
    }
}
