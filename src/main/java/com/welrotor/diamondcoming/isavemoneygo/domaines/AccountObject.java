/*
 * Keeps a running picture of one account by extending Account with four maps keyed by transaction
 * gid. The maps hold copies of the expenses, incomes, transfers in and transfers out seen so far.
 * addAccount seeds the identity and opening balance and zeroes every counter. Each add or remove
 * call then updates one map and recomputes the matching total field by summing every amount in
 * that map. Because totals are rebuilt from the map rather than adjusted by a delta, repeating an
 * add for the same gid replaces the old amount instead of counting it twice.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;

import java.util.HashMap;
import java.util.Map;

/**
 * The maps are public, so a direct edit to one leaves its total field stale until the next add or
 * remove on that map recomputes it.
 */
public class AccountObject extends Account {
    /**
     * One entry per expense gid; a later add with the same gid overwrites the stored copy.
     */
    public HashMap<String, ExpensesObject> expensesObjectHashMap;
    public HashMap<String, IncomeObject> incomeObjectHashMap;
    /**
     * Incoming and outgoing transfers live in separate maps, so one transfer gid passed to both
     * addTransferIn and addTransferOut is stored twice and counts toward each total.
     */
    public HashMap<String, TransferObject> transferObjectInHashMap;
    public HashMap<String, TransferObject> transferObjectOutHashMap;


    /**
     * The maps are created here so that every add and remove can use them without null checks.
     */
    public AccountObject() {
        init();
    }

    private void init() {
        expensesObjectHashMap = new HashMap<>();
        incomeObjectHashMap = new HashMap<>();
        transferObjectInHashMap = new HashMap<>();
        transferObjectOutHashMap = new HashMap<>();

    }

    /**
     * Copies only gid, name, user_gid, type, balance, active and the two dates, and sets every
     * deposit, withdraw, total and invalid counter to zero whatever the source holds. The maps are
     * not touched, so transactions already stored stay and still count in later recomputed totals.
     */
    public void addAccount(Account accountObject) {

        Log.v("InitialBalance", "Initial balance: " + accountObject.balance);
        this.gid = accountObject.gid;
        this.name = accountObject.name;
        this.user_gid = accountObject.user_gid;
        this.type = accountObject.type;
        this.balance = accountObject.balance;
        this.deposit = (double) 0;
        this.withdraw = (double) 0;
        this.expenses = (double) 0;
        this.incomes = (double) 0;
        this.transfers_in = (double) 0;
        this.transfers_out = (double) 0;
        this.invalid_expenses = 0;
        this.invalid_incomes = 0;
        this.invalid_transfers_in = 0;
        this.invalid_transfers_out = 0;
        this.active = accountObject.active;
        this.invalid = 0;
        this.insert_date = accountObject.insert_date;
        this.last_update = accountObject.last_update;
    }

    // Update account by the expense data
    public void addExpense(Expense expense) {
        // Reusing the existing entry means the put below replaces it. For example, adding gid "a"
        // with amount 10 and then again with 15 leaves one entry and expenses = 15, not 25.
        ExpensesObject expensesObject = expensesObjectHashMap.get(expense.gid);
        if (expensesObject == null)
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
        expensesObject.invalid = expense.invalid ;
        expensesObject.insert_date = expense.insert_date;
        expensesObject.last_update = expense.last_update;
        expensesObjectHashMap.put(expense.gid, expensesObject);
        // Sums every stored amount whatever its active or invalid flag, so inactive expenses still
        // count toward the total.
        double totalValue = 0;
        for (Map.Entry e : expensesObjectHashMap.entrySet()) {
            Log.v("LoopExpense", ": " + ((ExpensesObject) e.getValue()).amount);
            totalValue += ((ExpensesObject) e.getValue()).amount;
        }
        this.expenses = totalValue;
    }

    // Update account by the income data
    public void addIncome(Income income) {
        // Uses the same lookup-then-overwrite scheme as addExpense, so a repeated income gid
        // updates its entry rather than adding another.
        IncomeObject incomeObject = incomeObjectHashMap.get(income.gid);
        if (incomeObject == null)
            incomeObject = new IncomeObject();
        incomeObject.gid = income.gid;
        incomeObject.budget_gid = income.budget_gid;
        incomeObject.user_gid = income.user_gid;
        incomeObject.payer_gid = income.payer_gid;
        incomeObject.payer_str = income.payer_str;
        incomeObject.account_gid = income.account_gid;
        incomeObject.account_str = income.account_str;
        incomeObject.schedule_gid = income.schedule_gid;
        incomeObject.title = income.title;
        incomeObject.amount = income.amount;
        incomeObject.comment = income.comment;
        incomeObject.transaction_date = income.transaction_date;
        incomeObject.active = income.active;
        incomeObject.invalid = income.invalid;
        incomeObject.insert_date = income.insert_date;
        incomeObject.last_update = income.last_update;
        incomeObjectHashMap.put(income.gid, incomeObject);
        double totalValue = 0;
        for (Map.Entry e : incomeObjectHashMap.entrySet()) {
            totalValue += ((IncomeObject) e.getValue()).amount;
        }
        this.incomes = totalValue;
    }

    // Update account by transfer in data
    public void addTransferIn(Transfer transfer) {
        Log.v("Sum-In", "In:------" + transferObjectInHashMap.size() + " : " + transfer.gid);

        // A fresh object is built on every call, but the put keyed by gid still replaces any
        // earlier entry for that transfer, so its amount is not counted twice.
        TransferObject transferObjectIn = new TransferObject();

        transferObjectIn.gid = transfer.gid;
        transferObjectIn.user_gid = transfer.user_gid;
        transferObjectIn.from = transfer.from;
        transferObjectIn.from_str = transfer.from_str;
        transferObjectIn.to = transfer.to;
        transferObjectIn.to_str = transfer.to_str;
        transferObjectIn.schedule_gid = transfer.schedule_gid;
        transferObjectIn.note = transfer.note;
        transferObjectIn.type = transfer.type;
        transferObjectIn.amount = transfer.amount;
        transferObjectIn.comment = transfer.comment;
        transferObjectIn.transaction_date = transfer.transaction_date;
        transferObjectIn.insert_date = transfer.insert_date;
        transferObjectIn.last_update = transfer.last_update;
        transferObjectIn.active = transfer.active;
        // The input's invalid flag is not copied; every stored incoming transfer is marked 0.
        transferObjectIn.invalid = 0;
        transferObjectInHashMap.put(transferObjectIn.gid, transferObjectIn);
        double totalValue = 0;

        Log.v("Sum-In", "In:------" + transferObjectInHashMap.size());
        for (Map.Entry e : transferObjectInHashMap.entrySet()) {
            Log.v("Sum-In", "In:" + ((TransferObject) e.getValue()).amount);
            totalValue += ((TransferObject) e.getValue()).amount;

        }
        this.transfers_in = totalValue;

    }

    // Update account by transfer out data
    public void addTransferOut(Transfer transfer) {

        // Looks up the existing entry the same way as addExpense, so a repeated gid overwrites it
        // and the total reflects only its latest amount.
        TransferObject transferObjectOut = transferObjectOutHashMap.get(transfer.gid);
        if (transferObjectOut == null)
            transferObjectOut = new TransferObject();

        transferObjectOut.gid = transfer.gid;
        transferObjectOut.user_gid = transfer.user_gid;
        transferObjectOut.from = transfer.from;
        transferObjectOut.from_str = transfer.from_str;
        transferObjectOut.to = transfer.to;
        transferObjectOut.to_str = transfer.to_str;
        transferObjectOut.schedule_gid = transfer.schedule_gid;
        transferObjectOut.note = transfer.note;
        transferObjectOut.type = transfer.type;
        transferObjectOut.amount = transfer.amount;
        transferObjectOut.comment = transfer.comment;
        transferObjectOut.transaction_date = transfer.transaction_date;
        transferObjectOut.insert_date = transfer.insert_date;
        transferObjectOut.last_update = transfer.last_update;
        transferObjectOut.active = transfer.active;
        // As with incoming transfers, the stored copy is always marked 0 whatever the input
        // carries.
        transferObjectOut.invalid = 0;
        transferObjectOutHashMap.put(transfer.gid, transferObjectOut);
        double totalValue = 0;
        for (Map.Entry e : transferObjectOutHashMap.entrySet()) {
            totalValue += ((TransferObject) e.getValue()).amount;
        }
        this.transfers_out = totalValue;

    }

    /**
     * Returns this same instance, not a copy, so later add or remove calls show up in the returned
     * Account's totals.
     */
    public Account getAccount() {

        return (Account) this;
    }

    /**
     * A gid that was never added leaves the map unchanged, but the total is still recomputed from
     * what remains. With an empty map the total becomes 0.
     */
    public void removeExpense(Expense expense) {
        ExpensesObject expensesObject = expensesObjectHashMap.get(expense.gid);
        if (expensesObject != null)
            expensesObjectHashMap.remove(expense.gid);
        double totalValue = 0;
        for (Map.Entry e : expensesObjectHashMap.entrySet()) {
            totalValue += ((ExpensesObject) e.getValue()).amount;
        }
        this.expenses = totalValue;
    }

    public void removeIncome(Income income) {
        IncomeObject incomeObject = incomeObjectHashMap.get(income.gid);
        if (incomeObject != null)
            incomeObjectHashMap.remove(income.gid);
        double totalValue = 0;
        for (Map.Entry e : incomeObjectHashMap.entrySet()) {
            totalValue += ((IncomeObject) e.getValue()).amount;
        }
        this.incomes = totalValue;
    }

    /**
     * Follows the same pattern as removeExpense: a missing gid is ignored and transfers_in is
     * rebuilt from the remaining entries.
     */
    public void removeTransferIn(Transfer transfer) {
        TransferObject transferObjectIn = transferObjectInHashMap.get(transfer.gid);

        if (transferObjectIn != null)
            transferObjectInHashMap.remove(transfer.gid);
        double totalValue = 0;
        for (Map.Entry e : transferObjectInHashMap.entrySet()) {
            totalValue += ((TransferObject) e.getValue()).amount;
        }
        this.transfers_in = totalValue;

    }

    public void removeTransferOut(Transfer transfer) {
        TransferObject transferObjectOut = transferObjectOutHashMap.get(transfer.gid);

        if (transferObjectOut != null)
            transferObjectOutHashMap.remove(transfer.gid);
        double totalValue = 0;
        for (Map.Entry e : transferObjectOutHashMap.entrySet()) {
            totalValue += ((TransferObject) e.getValue()).amount;
        }
        this.transfers_out = totalValue;

    }

    /**
     * Only swaps in four empty maps; the total fields keep their current values until an add or
     * remove on a map recomputes them from its new contents.
     */
    public void reset() {
        expensesObjectHashMap = new HashMap<>();
        incomeObjectHashMap = new HashMap<>();
        transferObjectInHashMap = new HashMap<>();
        transferObjectOutHashMap = new HashMap<>();

    }
}
