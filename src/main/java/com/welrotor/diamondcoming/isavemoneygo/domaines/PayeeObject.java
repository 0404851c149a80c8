/*
 * Tracks a payee together with the expenses paid to it and their running total. addPayee copies
 * the payee's own fields, and addExpense and removeExpense keep a gid-keyed map of expense copies.
 * Each change to that map recomputes totalExpense. The payee's own total field is copied over
 * untouched and is separate from totalExpense.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;

import java.util.HashMap;
import java.util.Map;

public class PayeeObject extends Payee {
    public double totalExpense =0;
    public HashMap<String, ExpensesObject> expensesObjectHashMap;

    public PayeeObject() {
        expensesObjectHashMap = new HashMap<>();
    }

    /**
     * invalid is forced to 1 rather than copied. The expense map and totalExpense are kept, so
     * expenses added earlier still count.
     */
    public void addPayee(Payee payee) {


        this.gid = payee.gid;
        this.user_gid = payee.user_gid;
        this.name = payee.name;
        this.telephone = payee.telephone;
        this.address = payee.address;
        this.total = payee.total;
        this.active = payee.active;
        this.invalid = 1;
        this.insert_date = payee.insert_date;
        this.last_update = payee.last_update;
    }

    /**
     * Stores an expense only the first time its gid appears; later calls with that gid change
     * nothing, even with a new amount. active is not checked, so inactive expenses count as well.
     */
    public void addExpense(Expense expense) {
        ExpensesObject expensesObject = expensesObjectHashMap.get(expense.gid);

        if (expensesObject == null) {
            expensesObject = new ExpensesObject();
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

            updateTotalExpense();
        }

    }

    /**
     * Only the gid of the argument matters. An unknown gid leaves the map and total as they are.
     */
    public void removeExpense(Expense expense) {
        ExpensesObject expensesObject = expensesObjectHashMap.get(expense.gid);

        if (expensesObject != null) {
            expensesObjectHashMap.remove(expense.gid);
            updateTotalExpense();
        }

    }

    /**
     * Adds up every stored amount: two expenses of 30.0 and 12.5 give 42.5. amount is a Double
     * that is unboxed here, so a null amount throws NullPointerException, unlike CategoryObject,
     * which counts null as zero.
     */
    private void updateTotalExpense() {
        double total = 0;

        for (Map.Entry<String, ExpensesObject> entry : expensesObjectHashMap.entrySet()) {
            ExpensesObject tmp = entry.getValue();
            total = total + tmp.amount;
        }

        this.totalExpense = total;
    }


}
