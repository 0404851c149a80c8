/*
 * Holds one budget's header fields with in-memory maps of its categories and incomes, and mirrors
 * each change into a BudgetSectionsAdapter as BudgetItem rows. The caller assigns
 * mBudgetSectionsAdapter and then calls init(). init() adds the statistics, expense-total and
 * income-total rows and measures the bar width. Only after that may the add, remove or toggle
 * methods run, because they edit those shared rows. Each change edits a map first and then
 * recomputes totals by summing the whole map, so totals follow the maps rather than being adjusted
 * step by step. reset() clears the adapter and maps and runs init() again, and toMap() gives the
 * fields written to the database.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import android.content.Context;
import android.util.DisplayMetrics;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.dashboard.adapter.BudgetSectionsAdapter;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BudgetObject {
    /**
     * The three header rows created in init(); they stay null until then, and the update methods
     * edit and resend these same instances rather than creating new ones.
     */
    private BudgetItem categoryTotalsItem;
    private BudgetItem statisticsItem;
    private BudgetItem incomeTotalsItem;

    public String owner_name;

    public String gid;
    public String month_year;
    public long start_date;
    public long end_date;
    public int active;
    public long insert_date;
    public long last_update;
    public int type;
    /**
     * Defaults to 1 until addBudget copies the budget's value; toMap also writes it out.
     */
    public int invalid = 1;
    public String owner;
    public String comment;
    public double expenses;
    public double incomes;
    public double planned;

    private Context context;

    /**
     * Expanded state of the income and expense sections; the toggle methods flip them and init
     * reads them, and reset does not touch them, so a reset keeps whatever state was last set.
     */
    private boolean incomesOpen = true;
    private boolean expensesOpen = true;

    /**
     * Keyed by gid; addCategory and addIncome use the record's own gid, while addExpense and
     * removeExpense look categories up by the expense's category_gid.
     */
    public HashMap<String,CategoryObject> categoryObjectHashMap = new HashMap<String,CategoryObject>();
    public HashMap<String,IncomeObject> incomeObjectHashMap = new HashMap<String,IncomeObject>();

    /**
     * Must be assigned by the caller before init() or any add, remove or toggle call, since all of
     * them send rows to it.
     */
    public BudgetSectionsAdapter mBudgetSectionsAdapter;
    /**
     * Pixel width of a full spending bar, set in init(); it is 0 before that, which makes every
     * computed bar width 0.
     */
    int graphWidth;

    public BudgetObject (Context context){
        this.context = context;
    }

    /**
     * Builds the row from the incoming Category, not the stored CategoryObject, and adds it as a
     * new row.
     */
    private void addCategoryItem(Category category){
        BudgetItem item = createCategoryItem(category);
        mBudgetSectionsAdapter.addItem(item);
    }

    private void addIncomeItem(Income income){
        // Income rows carry the amount in both value and InitialValue and use type 27 and rang 1,
        // the same rang the income total header gets in init().
        BudgetItem item = new BudgetItem();
        item.gid = income.gid;
        item.budget_gid = income.budget_gid;
        item.payer_gid = income.payer_gid;
        item.account_gid = income.account_gid;
        item.title = income.title;
        item.value = income.amount;
        item.InitialValue = income.amount;
        item.type = 27;
        item.rang = 1;
        mBudgetSectionsAdapter.addItem(item);
    }

    private BudgetItem createCategoryItem(Category category){
        BudgetItem item = new BudgetItem();
        item.gid = category.gid;
        item.title = category.title;
        item.budget_gid = category.budget_gid;
        item.InitialValue = category.amount;

        item.spent = category.spent;
        // Type 32 when spending exceeds the budgeted amount, 28 otherwise; equal amounts stay 28.
        item.type = (item.spent > item.InitialValue) ? 32 : 28;
        // Width of the spending bar, proportional to the spent share of the budgeted amount
        item.spendingGraph = (item.spent > 0) ?
                (int) Math.round(graphWidth * item.spent/item.InitialValue) : 0;
        // With graphWidth 1000, InitialValue 100 and spent 150 the raw width is 1500, so it is
        // clamped to 1000 and isOverFlow becomes 1; with spent 40 it stays 400.
        if(item.spendingGraph > graphWidth){
            item.spendingGraph = graphWidth;
            item.isOverFlow = 1;
        }
        // Expense rows share rang 9999 with the expense total header.
        item.rang = 9999;
        return item;
    }

    private int dpToPx(int dp) {
        // Scales by horizontal dots per inch over DisplayMetrics.DENSITY_DEFAULT (160): at an xdpi
        // of 320, 32 dp becomes 64 px.
        float density = context.getResources().getDisplayMetrics().xdpi /  DisplayMetrics.DENSITY_DEFAULT;
        return Math.round((float) dp * density);
    }

    /**
     * Re-adds one row per stored category when the expense section is opened, with the same type,
     * bar and clamping rules as createCategoryItem; HashMap iteration gives no fixed order.
     */
    private void addExpenseItems(){
        for (Map.Entry<String, CategoryObject> entry : categoryObjectHashMap.entrySet()) {
            BudgetItem item = new BudgetItem();
            item.gid = entry.getValue().gid;
            item.title = entry.getValue().title;
            item.budget_gid = entry.getValue().budget_gid;
            item.InitialValue = entry.getValue().amount;

            item.spent = entry.getValue().spent;
            item.type = (item.spent > item.InitialValue) ? 32 : 28;
            item.spendingGraph = (item.spent > 0) ?
                    (int) Math.round(graphWidth * item.spent/item.InitialValue) : 0;
            if(item.spendingGraph > graphWidth){
                item.spendingGraph = graphWidth;
                item.isOverFlow = 1;
            }
            item.rang = 9999;
            mBudgetSectionsAdapter.addItem(item);
        }
    }
    /**
     * Re-adds one row per stored income when the income section is opened, built as in
     * addIncomeItem but from the stored IncomeObject.
     */
    private void addIncomeItems(){
        for (Map.Entry<String, IncomeObject> entry : incomeObjectHashMap.entrySet()) {
            BudgetItem item = new BudgetItem();
            item.gid = entry.getValue().gid;
            item.budget_gid = entry.getValue().budget_gid;
            item.payer_gid = entry.getValue().payer_gid;
            item.account_gid = entry.getValue().account_gid;
            item.title = entry.getValue().title;
            item.value = entry.getValue().amount;
            item.InitialValue = entry.getValue().amount;
            item.type = 27;
            item.rang = 1;
            mBudgetSectionsAdapter.addItem(item);
        }
    }

    /**
     * Sums amount and spent over every stored category, so an empty map gives 0 for both; the
     * spent total goes into the expense header's value, and both totals go into the statistics
     * row.
     */
    private void updateCategoryTotals(){
        double totalSpending = 0;
        double totalBudgeted = 0;
        for (Map.Entry<String, CategoryObject> entry : categoryObjectHashMap.entrySet()) {
            totalBudgeted += entry.getValue().amount;
            totalSpending += entry.getValue().spent;
        }
        // Mutates the shared header instance in place and then asks the adapter to refresh it.
        BudgetItem item = categoryTotalsItem;
        item.value = totalSpending;
        mBudgetSectionsAdapter.updateItem(item);

        // Update statistics components
        BudgetItem statItem = statisticsItem;
        statItem.InitialValue = totalBudgeted;
        statItem.spent = totalSpending;
        mBudgetSectionsAdapter.updateItem(statItem);
    }
    /**
     * Sums every stored income amount into both the income header's value and the statistics row's
     * value, so the statistics row holds incomes in value and category totals in InitialValue and
     * spent.
     */
    private void updateIncomeTotals(){
        double totalSpending = 0;

        for (Map.Entry<String, IncomeObject> entry : incomeObjectHashMap.entrySet()) {
            totalSpending += entry.getValue().amount;
        }
        BudgetItem item = incomeTotalsItem;
        item.value = totalSpending;
        mBudgetSectionsAdapter.updateItem(item);
        BudgetItem statItem = statisticsItem;
        statItem.value = totalSpending;
        mBudgetSectionsAdapter.updateItem(statItem);
    }

    /**
     * Copies the budget's header fields only; the maps and the adapter are untouched, so no row
     * changes.
     */
    public void addBudget (Budget budget){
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

    public void addCategory(Category category){
        // Reuses an existing entry with the same gid, so a repeat call overwrites its fields
        // instead of adding a second map entry.
        CategoryObject cateO = categoryObjectHashMap.get(category.gid);
        cateO = (cateO == null) ? new CategoryObject() : cateO;

        cateO.gid = category.gid;
        cateO.category_gid = category.category_gid;
        cateO.user_gid = category.user_gid;
        cateO.budget_gid = category.budget_gid;
        cateO.category_root = category.category_root;
        cateO.type = category.type;
        cateO.title = category.title;
        cateO.amount = category.amount;
        cateO.spent = category.spent;
        cateO.comment = category.comment;

        cateO.active = category.active;
        cateO.invalid = category.invalid;
        cateO.insert_date = category.insert_date;
        cateO.last_update = category.last_update;
        categoryObjectHashMap.put(cateO.gid,cateO);

        // Update display
        addCategoryItem(category);
        // A new row is added on every call, including repeats for a gid already in the map; the
        // totals are then recomputed from the whole map.
        updateCategoryTotals();
    }
    public void addExpense(Expense expense){
        // An expense whose category_gid matches no stored category changes neither rows nor
        // totals.
        CategoryObject cateO = categoryObjectHashMap.get(expense.category_gid);
        if(cateO != null){
            cateO.addExpense(expense);
            categoryObjectHashMap.put(cateO.gid,cateO);

            //Update display
            BudgetItem item = createCategoryItem(cateO.getCategory());
            // Totals are recomputed first; then the category row, rebuilt from
            // cateO.getCategory(), is sent as an update rather than an add.
            updateCategoryTotals();
            mBudgetSectionsAdapter.updateItem(item);
        }
    }

    public void addIncome(Income income){
        IncomeObject cateO = incomeObjectHashMap.get(income.gid);
        // Only a gid not yet stored creates an entry; for a gid already present the stored fields
        // stay as they were, but a row is still added and totals recomputed below.
        if(cateO == null){
            cateO = new IncomeObject();

            cateO.gid = income.gid;
            cateO.budget_gid = income.budget_gid;
            cateO.user_gid = income.user_gid;
            cateO.payer_gid = income.payer_gid;
            cateO.payer_str = income.payer_str;
            cateO.account_gid = income.account_gid;
            cateO.account_str = income.account_str;
            cateO.schedule_gid = income.schedule_gid;
            cateO.title = income.title;
            cateO.amount = income.amount;
            cateO.comment = income.comment;
            cateO.transaction_date = income.transaction_date;

            cateO.active = income.active;
            cateO.invalid = income.invalid;
            cateO.insert_date = income.insert_date;
            cateO.last_update = income.last_update;
            incomeObjectHashMap.put(cateO.gid,cateO);
        }

        addIncomeItem(income);
        updateIncomeTotals();
    }


    /**
     * The statistics row gets rang 0, the income header rang 1 and the expense header rang 9999,
     * matching the rang given to their child rows; the gid strings are fixed so later updates
     * refer to the same rows.
     */
    public void init(){

        statisticsItem = new BudgetItem("","",0,0,0,0,"",31);
        statisticsItem.rang = 0;
        statisticsItem.gid = "budget-statistics";
        statisticsItem.noAction = true;
        mBudgetSectionsAdapter.addItem(statisticsItem);

        categoryTotalsItem = new BudgetItem("",context.getString(R.string.budget_total_spent),0,0,0,0,"",30);
        categoryTotalsItem.isOpen = true;
        categoryTotalsItem.rang = 9999;
        categoryTotalsItem.gid = "budget-total-expenses";
        // The expense header is always marked open here, while its noAction follows expensesOpen.
        categoryTotalsItem.noAction = expensesOpen;
        mBudgetSectionsAdapter.addItem(categoryTotalsItem);

        incomeTotalsItem = new BudgetItem("",context.getString(R.string.budget_total_income),0,0,0,0,"",29);
        incomeTotalsItem.isOpen = incomesOpen;
        incomeTotalsItem.rang = 1;
        incomeTotalsItem.gid = "budget-total-incomes";
        incomeTotalsItem.noAction = true;
        mBudgetSectionsAdapter.addItem(incomeTotalsItem);


        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Bar width is the screen width minus 32 dp: a 1080 px screen at xdpi 320 gives 1080 - 64
        // = 1016 px.
        graphWidth = metrics.widthPixels - dpToPx(32);

    }


    /**
     * Drops the category from the map and asks the adapter to remove a row rebuilt from the given
     * Category's identity fields; totals are recomputed even when the gid was not stored.
     */
    public void removeCategory(Category category){
        CategoryObject cateO = categoryObjectHashMap.get(category.gid);
        if(cateO != null){
            categoryObjectHashMap.remove(category.gid);

            BudgetItem item = new BudgetItem();
            item.gid = category.gid;
            item.title = category.title;
            item.budget_gid = category.budget_gid;
            item.InitialValue = category.amount;

            item.spent = category.spent;
            mBudgetSectionsAdapter.removeItem(item);
        }

        // Update display
        updateCategoryTotals();


    }

    public void removeExpense(Expense expense){
        // Looks the category up by the expense's category_gid; after cateO.removeExpense the row
        // is rebuilt with the createCategoryItem rules and sent as an update, then totals are
        // recomputed, while an unknown category changes nothing.
        CategoryObject cateO = categoryObjectHashMap.get(expense.category_gid);
        if(cateO != null){
            cateO.removeExpense(expense);
            categoryObjectHashMap.put(expense.category_gid,cateO);


            BudgetItem item = new BudgetItem();
            item.gid = cateO.gid;
            item.title = cateO.title;
            item.budget_gid = cateO.budget_gid;
            item.InitialValue = cateO.amount;

            item.spent = cateO.spent;
            item.type = (item.spent > item.InitialValue) ? 32 : 28;
            item.spendingGraph = (item.spent > 0) ?
                    (int) Math.round(graphWidth * item.spent/item.InitialValue) : 0;
            if(item.spendingGraph > graphWidth){
                item.spendingGraph = graphWidth;
                item.isOverFlow = 1;
            }
            item.rang = 9999;
            mBudgetSectionsAdapter.updateItem(item);

            // Update total
            updateCategoryTotals();
        }
    }

    public void removeIncome(Income income){
        // Only a stored gid leads to a row removal and new income totals; the row passed to
        // removeItem is rebuilt from the given Income.
        IncomeObject incomeObject = incomeObjectHashMap.get(income.gid);
        if(incomeObject != null){
            incomeObjectHashMap.remove(income.gid);
            BudgetItem item = new BudgetItem();
            item.gid = income.gid;
            item.budget_gid = income.budget_gid;
            item.payer_gid = income.payer_gid;
            item.account_gid = income.account_gid;
            item.title = income.title;
            item.value = income.amount;
            mBudgetSectionsAdapter.removeItem(item);

            // update income totals
            updateIncomeTotals();
        }
    }

    /**
     * Empties the adapter before the maps and then re-runs init(), so the three header rows are
     * added once more to an empty list and graphWidth is measured again.
     */
    public void reset(){

        mBudgetSectionsAdapter.reset(new ArrayList<BudgetItem>());
        resetIncomesAndCategories();
        init();
    }

    public void resetIncomesAndCategories(){

        // Replaces the maps with new ones rather than clearing them, so any reference to the old
        // maps keeps its contents.
        categoryObjectHashMap = new HashMap<String,CategoryObject>();
        incomeObjectHashMap = new HashMap<String,IncomeObject>();
    }

    /**
     * Flips the expense section: the header is refreshed, then either all category rows are
     * re-added from the map or the adapter hides them.
     */
    public void setOpenExpenseIndicator(){
        expensesOpen = !expensesOpen;
        categoryTotalsItem.isOpen = expensesOpen;
        mBudgetSectionsAdapter.updateItem(categoryTotalsItem);

        if(expensesOpen){
            addExpenseItems();
        } else {
            mBudgetSectionsAdapter.hideExpenses();
        }
    }

    /**
     * Flips the income section: the header is refreshed, then either all income rows are re-added
     * from the map or the adapter hides them.
     */
    public void setOpenIncomeIndicator(){
        incomesOpen = !incomesOpen;
        incomeTotalsItem.isOpen = incomesOpen;
        mBudgetSectionsAdapter.updateItem(incomeTotalsItem);

        if(incomesOpen){
            addIncomeItems();
        } else {
            mBudgetSectionsAdapter.hideIncomes();
        }
    }
    @Exclude
    public Map<String, Object> toMap() {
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
        result.put("last_update", last_update);

        result.put("owner", owner);
        result.put("owner_name",owner_name);

        return result;
    }

}
