/*
 * Backs a day-book view that holds one budget's header fields and caches every expense and income
 * added to it. Only transactions whose transaction_date falls inside the displayed range are shown
 * in a DayBookAdaptor. The constructor sets that range to the current day in seconds. init must
 * then supply the adaptor before any add, remove, reset or setDateRange call, since each of them
 * uses it. Add and remove calls update both the gid-keyed caches and the adaptor, while
 * setDateRange rebuilds the adaptor's list from the caches. After each of these changes the totals
 * in the two optional TextViews are re-read from the adaptor.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.DayBookAdaptor;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DayBookObject {
    public String gid;
    public String owner;
    public String owner_name;
    public long start_date;
    public long end_date;
    /**
     * Both bounds are in seconds and the range check is inclusive at both ends. Transaction dates
     * are compared with them directly.
     */
    public long displayStartDate;
    public long displayEndDate;
    public String month_year;
    public double expenses;
    public double incomes;
    public double planned;
    public String comment;
    public int type;
    public int active;
    public int invalid=1;
    public long insert_date;
    public long last_update;

    private DayBookAdaptor adaptor;
    /**
     * Optional: when one of these labels is left null, the matching total update skips it.
     */
    public TextView textViewTotalExpense;
    public TextView textViewTotalIncome;

    /**
     * The original Expense and Income records by gid, served by getExpenseById and getIncomeById.
     * reset does not clear these.
     */
    public HashMap< String, Expense > expenseObj;
    public HashMap< String, Income > incomeObj;

    /**
     * Copies used to rebuild the adaptor's list when the range changes. Whether a gid is present
     * here decides whether an add is taken or ignored.
     */
    public HashMap<String, ExpensesObject> expensesObjectHashMap;
    public HashMap<String, IncomeObject> incomeObjectHashMap;

    private Context context;
    public Locale locale;

    public DayBookObject(Context context, Locale locale) {
        displayStartDate=0;
        displayEndDate=0;

        expenseObj = new HashMap<>();
        incomeObj = new HashMap<>();
        expensesObjectHashMap = new HashMap<>();
        incomeObjectHashMap = new HashMap<>();

        this.context = context;
        this.locale=locale;

        //init dates
        Calendar cal = Calendar.getInstance();
        // As in setDateRange, the values are divided by 1000 to put the range on a seconds scale.
        displayStartDate = Util.getFirstHourOfDay(cal.getTimeInMillis())/1000;
        displayEndDate = Util.getLastHourOfDay(cal.getTimeInMillis())/1000;
    }

    /**
     * Stores the adaptor and writes the starting totals. It must run before any method that uses
     * adaptor, because a null adaptor fails with NullPointerException.
     */
    public void init(DayBookAdaptor adaptor){
        this.adaptor = adaptor;
        updateExpenseTotal();
        updateIncomeTotal();
    }

    /**
     * Empties the adaptor and the two rebuild caches, so a later setDateRange shows nothing until
     * items are added again. The gid lookups in expenseObj and incomeObj survive, and totals are
     * not refreshed here.
     */
    public void reset(){
        adaptor.reset(new ArrayList<Transaction>());
        expensesObjectHashMap = new HashMap<>();
        incomeObjectHashMap = new HashMap<>();
    }

    public Expense getExpenseById(String gid){
        return expenseObj.get(gid);
    }

    public Income getIncomeById(String gid){
        return incomeObj.get(gid);
    }

    /**
     * Copies the header fields from the budget. No transactions are touched, and the displayed
     * range stays as it was.
     */
    public void addBudget(Budget budget){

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
    }

    /**
     * Takes milliseconds and stores seconds: a start of 1700000000000 becomes 1700000000. The
     * adaptor's list is then rebuilt for the new range.
     */
    public void setDateRange(long start, long end){
        displayStartDate = start/1000;
        displayEndDate = end/1000;

        Log.v("TraceDateTime", "setDateRange: "+ displayStartDate+" : "+displayEndDate);

        refreshTransactions();

    }

    /**
     * Adds an expense once per gid; a later call with the same gid is ignored even if its fields
     * changed, so a change must go through removeExpense first. The record goes into both caches
     * whatever its date, but into the adaptor only when displayStartDate <= transaction_date <=
     * displayEndDate. An out-of-range expense can therefore appear later after setDateRange.
     */
    public void addExpense(Expense expense){

        //check if not exist
        ExpensesObject expensesObject = expensesObjectHashMap.get(expense.gid);
        if(expensesObject==null){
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
            expenseObj.put(expense.gid, expense);

            //just add the transaction only if it in same range date
            if(this.displayStartDate <= expense.transaction_date && expense.transaction_date <= this.displayEndDate) {
                adaptor.addItem(expenseToTransaction(expense));
            }

            //update total
            updateExpenseTotal();
        }
    }

    /**
     * Removes the gid from both caches and hands the adaptor a Transaction built from the
     * argument, whether or not that transaction lies in the displayed range. An unknown gid does
     * nothing.
     */
    public void removeExpense(Expense expense){
        //check if exists
        ExpensesObject expensesObject = expensesObjectHashMap.get(expense.gid);
        if(expensesObject!=null){
            expensesObjectHashMap.remove(expense.gid);
            expenseObj.remove(expense.gid);

            adaptor.removeItem(expenseToTransaction(expense));

            updateExpenseTotal();
        }
    }

    /**
     * Follows the same rules as addExpense, for incomes: the first call per gid wins, and only
     * in-range incomes reach the adaptor.
     */
    public void addIncome(Income income){
        //check if not exist
        IncomeObject incomeObject = incomeObjectHashMap.get(income.gid);
        if(incomeObject==null){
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

            //add
            incomeObjectHashMap.put(incomeObject.gid, incomeObject);
            incomeObj.put(income.gid, income);

            if(this.displayStartDate <= incomeObject.transaction_date && incomeObject.transaction_date <= this.displayEndDate) {
                adaptor.addItem(incomeToTransaction(income));
            }

            //update total
            updateIncomeTotal();
        }
    }

    public void removeIncome(Income income){
        //check if exists
        IncomeObject incomeObject = incomeObjectHashMap.get(income.gid);
        if(incomeObject!=null){
            //remove
            incomeObjectHashMap.remove(income.gid);
            incomeObj.remove(income.gid);

            adaptor.removeItem(incomeToTransaction(income));

            //update total
            updateIncomeTotal();
        }
    }


    /**
     * The four converters build the same Transaction shape. The expense pair sets type 28 and the
     * income pair 27, so type is the only field that tells the two apart. The *Object versions
     * serve refreshTransactions; the others serve the add and remove paths.
     */
    private Transaction expenseObjectToTransaction(ExpensesObject income){
        Transaction transaction = new Transaction();
        transaction.setGid(income.gid);
        transaction.setType(28);
        transaction.setDescription(income.title);
        transaction.setDatetime(income.transaction_date);
        transaction.setValue(income.amount);

        return transaction;
    }

    private Transaction expenseToTransaction(Expense income){
        Transaction transaction = new Transaction();
        transaction.setGid(income.gid);
        transaction.setType(28);
        transaction.setDescription(income.title);
        transaction.setDatetime(income.transaction_date);
        transaction.setValue(income.amount);

        return transaction;
    }

    private Transaction incomeObjectToTransaction(IncomeObject income){
        Transaction transaction = new Transaction();
        transaction.setGid(income.gid);
        transaction.setType(27);
        transaction.setDescription(income.title);
        transaction.setDatetime(income.transaction_date);
        transaction.setValue(income.amount);

        return transaction;
    }

    private Transaction incomeToTransaction(Income income){
        Transaction transaction = new Transaction();
        transaction.setGid(income.gid);
        transaction.setType(27);
        transaction.setDescription(income.title);
        transaction.setDatetime(income.transaction_date);
        transaction.setValue(income.amount);

        return transaction;
    }

    /**
     * Asks the adaptor to clear by the new range, then walks both caches and adds each cached
     * transaction that falls within the inclusive range. Both totals are re-read at the end.
     * HashMap iteration order is not fixed, so items reach the adaptor in no particular order.
     */
    private void refreshTransactions(){
        adaptor.clearOutDate(displayStartDate, displayEndDate);

        for (Map.Entry<String, ExpensesObject> entry : expensesObjectHashMap.entrySet()) {
            ExpensesObject expense = entry.getValue();
            Transaction transaction = expenseObjectToTransaction(expense);

            if(displayStartDate <= transaction.getDatetime() && transaction.getDatetime() <= displayEndDate) {
                adaptor.addItem(transaction);
                Log.v("AddTransaction", "Expense added");
            }
        }

        for (Map.Entry<String, IncomeObject> entry : incomeObjectHashMap.entrySet()) {
            IncomeObject income = entry.getValue();
            Transaction transaction = incomeObjectToTransaction(income);

            if(displayStartDate <= transaction.getDatetime() && transaction.getDatetime() <= displayEndDate) {
                adaptor.addItem(transaction);
                Log.v("AddTransaction", "Income added");
            }
        }

        updateExpenseTotal();
        updateIncomeTotal();
    }

    /**
     * Takes the expense total from the adaptor rather than the caches, so it reflects what the
     * adaptor holds. The amount is formatted for locale and put in place of "[value]" in the
     * text_out string.
     */
    private void updateExpenseTotal(){
        double total = this.adaptor.getTotalExpense();
        if(this.textViewTotalExpense!=null){
            this.textViewTotalExpense.setText(context.getString(R.string.text_out).replace("[value]", CurrencyFormat.format(total, locale)));
        }
    }

    /**
     * Works the same way for incomes, using the text_in string.
     */
    private void updateIncomeTotal(){
        double total = this.adaptor.getTotalIncome();
        if(this.textViewTotalIncome!=null){
            this.textViewTotalIncome.setText(context.getString(R.string.text_in).replace("[value]", CurrencyFormat.format(total, locale)));
        }
    }


    @Exclude public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("gid", gid);
        result.put("start_date", start_date);
        result.put("end_date", end_date);
        result.put("expenses", expenses);
        result.put("incomes", incomes);
        result.put("planned", planned);
        result.put("comment", comment);
        result.put("active", active);
        result.put("invalid", invalid);
        result.put("insert_date", insert_date);
        result.put("last_update",last_update);
        result.put("owner", owner);
        result.put("owner_name", owner_name);

        return result;
    }
}
