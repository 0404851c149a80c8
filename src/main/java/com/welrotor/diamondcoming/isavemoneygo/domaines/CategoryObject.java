/*
 * Keeps a budget category together with the expenses filed under it and the amount spent on them.
 * setCategory copies the category's fields in, and addExpense, updateExpense and removeExpense
 * maintain expensesObjectHashMap keyed by expense gid. Every change made through these methods
 * recomputes spent from that map in updateSpent. getCategory and toMap carry the state back out,
 * one as a new Category and one as a string-keyed map.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class CategoryObject extends Category {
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
     * Starts at 1 and is written by toMap as it stands; setCategory does not copy it from the
     * source Category.
     */
    public int invalid = 1;
    public long insert_date;
    public long last_update;
    /**
     * Expenses of this category keyed by expense gid. This map is the only input to updateSpent,
     * so each change made through this class recomputes spent from it.
     */
    public HashMap<String, ExpensesObject> expensesObjectHashMap = new HashMap<>();

    /**
     * Copies the identifying and budget fields from category, so the source category's own spent
     * value is discarded. spent is zeroed and then recomputed from any expenses already in the
     * map, so expenses added before this call still count.
     */
    public void setCategory(Category category) {
        this.gid = category.gid;
        this.category_gid = category.category_gid;
        this.user_gid = category.user_gid;
        this.budget_gid = category.budget_gid;
        this.category_root = category.category_root;
        this.type = category.type;
        this.title = category.title;
        this.amount = category.amount;
        this.originalAmount = category.originalAmount;
        this.spent = 0;
        this.comment = category.comment;
        this.active = category.active;
        this.insert_date = category.insert_date;
        this.last_update = category.last_update;
        updateSpent();
    }

    /**
     * Adds up the amount of every stored expense, counting a null amount as zero. For example,
     * entries of 12.5, 7.5 and null give spent 20.0, and an empty map gives 0.
     */
    private void updateSpent() {
        double spent = 0;

        for (Map.Entry<String, ExpensesObject> entry : expensesObjectHashMap.entrySet()) {
            ExpensesObject tmp = entry.getValue();
            spent = spent + (tmp.amount != null ? tmp.amount : 0);
        }

        this.spent = spent;
    }

    /**
     * Inserts or overwrites the expense under its gid, then recomputes spent. An expense with
     * active 0 is removed instead, so deactivating it through this method drops its amount from
     * spent. Adding gid "a" with 10 and then again with 4 leaves one entry and spent 4, not 14.
     */
    public void addExpense(Expense expense) {
        if(expense.active == 0){
            removeExpense(expense);
            return;
        }

        // Reusing the existing entry lets a repeated gid update in place instead of adding a
        // second amount.
        ExpensesObject expensesObject = expensesObjectHashMap.get(expense.gid);
        if (expensesObject == null) expensesObject = new ExpensesObject();
        expensesObject.gid = expense.gid;
        expensesObject.budget_gid = expense.budget_gid;
        expensesObject.user_gid = expense.user_gid;
        expensesObject.category_gid = expense.category_gid;
        expensesObject.category_str = expense.category_str;
        expensesObject.payee_gid = expense.payee_gid;
        expensesObject.payee_str = expense.payee_str;
        expensesObject.account_gid = expense.account_gid;
        expensesObject.account_str = expense.account_str;
        expensesObject.schedule_gid = expense.schedule_gid;
        expensesObject.title = expense.title;
        expensesObject.amount = expense.amount;
        expensesObject.comment = expense.comment;
        expensesObject.transaction_date = expense.transaction_date;
        expensesObject.active = expense.active;
        expensesObject.invalid = expense.invalid;
        expensesObject.insert_date = expense.insert_date;
        expensesObject.last_update = expense.last_update;

        //add
        expensesObjectHashMap.put(expensesObject.gid, expensesObject);

        updateSpent();
    }

    /**
     * Only the gid of the argument is read. An unknown gid leaves both the map and spent
     * untouched.
     */
    public void removeExpense(Expense expense) {
        ExpensesObject expensesObject = expensesObjectHashMap.get(expense.gid);

        if (expensesObject != null) {
            expensesObjectHashMap.remove(expense.gid);
            updateSpent();
        }

    }

    /**
     * Takes the same path as addExpense, including removal when active is 0.
     */
    public void updateExpense(Expense expense) {
        addExpense(expense);
    }

    /**
     * Builds a fresh Category from the current fields, including the computed spent. invalid is
     * set to 0 here, whatever this object's own invalid holds.
     */
    public Category getCategory() {
        Category category = new Category();
        category.gid = this.gid;
        category.category_gid = this.category_gid;
        category.user_gid = this.user_gid;
        category.budget_gid = this.budget_gid;
        category.category_root = this.category_root;
        category.type = this.type;
        category.title = this.title;
        category.amount = this.amount;
        category.originalAmount = this.originalAmount;
        category.spent = this.spent;
        category.comment = this.comment;
        category.active = this.active;
        category.invalid=0;
        category.insert_date = this.insert_date;
        category.last_update = this.last_update;

        return category;
    }

    @Override
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("category_gid", category_gid);
        result.put("user_gid", user_gid);
        result.put("budget_gid", budget_gid);
        result.put("category_root", category_root);
        result.put("type", type);
        result.put("title", title);
        result.put("amount", amount);
        result.put("originalAmount", originalAmount);
        result.put("spent", spent);
        result.put("comment", comment);
        result.put("active", active);
        result.put("invalid", invalid);
        // insert_date is already in seconds, like last_update.
        result.put("insert_date", insert_date);
        result.put("last_update", last_update);
        result.put("gid", gid);

        return result;
    }

}
