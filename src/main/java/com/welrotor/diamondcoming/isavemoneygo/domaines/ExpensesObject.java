/*
 * Carries one expense's fields as a plain object and converts it two ways. getExpense rebuilds an
 * Expense model, and toMap flattens the fields into a string-keyed map. The two conversions keep
 * different field sets, as noted on each.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class ExpensesObject {
    public String gid;
    public String budget_gid;
    public String user_gid;
    public String category_gid;
    public String category_str;
    public String payee_gid;
    public String payee_str;
    public String account_gid;
    public String account_str;
    public String schedule_gid;
    public String title;
    /**
     * Boxed, so it can be null. Holders that sum amounts either treat null as zero or unbox it.
     */
    public Double amount;
    public String comment;
    public long transaction_date;
    public int active;
    public int invalid=1;
    public long insert_date;
    public long last_update;

    /**
     * Copies the fields into a new Expense. invalid is not copied, so the Expense keeps its own
     * default. Both timestamps are narrowed to int, which keeps the low 32 bits: values up to
     * 2147483647 survive, and larger ones wrap.
     */
    public Expense getExpense(){
        Expense expense = new Expense();
        expense.gid = gid;
        expense.budget_gid = budget_gid;
        expense.user_gid = user_gid;
        expense.category_gid = category_gid;
        expense.category_str = category_str;
        expense.payee_gid = payee_gid;
        expense.payee_str = payee_str;
        expense.account_gid = account_gid;
        expense.account_str = account_str;
        expense.schedule_gid = schedule_gid;
        expense.title = title;
        expense.amount = amount;
        expense.comment = comment;
        expense.transaction_date = transaction_date;
        expense.active = active;
        expense.insert_date = (int)insert_date;
        expense.last_update = (int)last_update;

        return expense;
    }

    @Exclude public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("gid", gid);
        result.put("budget_gid", budget_gid);
        result.put("user_gid", user_gid);
        result.put("category_gid", category_gid);
        result.put("category_str", category_str);
        result.put("payee_gid", payee_gid);
        result.put("payee_str", payee_str);
        result.put("account_gid", account_gid);
        result.put("account_str", account_str);
        result.put("title", title);
        result.put("amount", amount);
        result.put("comment", comment);
        result.put("transaction_date", transaction_date);
        result.put("active", active);
        result.put("invalid", invalid);
        result.put("insert_date", insert_date);
        result.put("last_update", last_update);

        return result;
    }
}
