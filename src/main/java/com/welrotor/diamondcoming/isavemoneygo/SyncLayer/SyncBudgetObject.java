/*
 * Keeps an in-memory copy of one budget, its incomes, its categories and each category's expenses,
 * filled by Firestore listeners, and turns that copy into a flat list of display rows. startSync
 * reads the budget by gid, and once it arrives readBudget starts the income and category
 * listeners. Each category that is read then starts its own expense listener. Every listener
 * callback updates incomeHashMap or categoryObjectHashMap, recomputes the totals on mBudget and
 * pushes getBudgetItems() with the budget to the BudgetEventListener, so that listener must be set
 * through startSync before any data arrives. The other methods write status changes or deletions
 * back through the store classes, and stopListening removes the registrations held.
 */
package com.welrotor.diamondcoming.isavemoneygo.SyncLayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.ListenerClasses.BudgetEventListener;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem;
import com.welrotor.diamondcoming.isavemoneygo.domaines.CategoryObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ExpensesObject;
import com.welrotor.diamondcoming.isavemoneygo.listeners.BudgetListeners;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.IncomeListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class SyncBudgetObject {

    public Context mContext;
    /**
     * Width in pixels used as the full length of a category spending bar in createCategoryItem.
     */
    public int deviceWidth;
    /**
     * Income remembered by the last moveIncomeToTrash call with to_trash true; a restore uses it
     * instead of a map lookup.
     */
    Income trashedIncome = null;
    Category trashedCategory = null;
    FbUser userStore;
    public BudgetEventListener mBudgetEventListener;
    /**
     * Date range filled by updateMinMaxDate from transaction_date values; -1 means no income or
     * expense was found.
     */
    public long minRegionDate = -1, maxRegionDate = -1;

    /**
     * Whether the income and expense sections list their rows; the setOpen methods flip them and
     * getBudgetItems reads them.
     */
    public boolean openIncomesIndicator =  true, openExpenseIndicator = true;
    /**
     * Budget being synced; readBudget sets it, and setTotalCategory and setTotalIncomes write
     * their sums into it.
     */
    public Budget mBudget;
    //=====STORES=====
    FbBudget budgetStore;
    public MyPreferences myPreferences;

    //==========BudgetItem Database =====================
    public FirebaseFirestore mDatabase;
    //==========CategoryObjects==================================
    public HashMap<String, CategoryObject> categoryObjectHashMap = new HashMap<>();
    /**
     * Incomes keyed by income gid; createIncomeItem turns each into one row.
     */
    public HashMap<String, Income> incomeHashMap = new HashMap<>();
    FbIncome incomeStore;
    FbCategory categoryStore;
    ListenerRegistration categoryListenerRegistration;
    ListenerRegistration incomeListenerRegistration;
    FbExpense expenseStore;
    /**
     * One registration per category whose expenses are watched; created lazily by watchExpenses
     * and removed by stopListening.
     */
    ArrayList<ListenerRegistration> expenseListenerRegistrations;

    /**
     * Leaves mContext, mDatabase and the stores unset; only the Context constructor prepares them.
     */
    public SyncBudgetObject(){

    }

    private void logDebug(String s){
        String TAG = "BudgetObject";
        Log.d(TAG, s);
    }

    /**
     * Builds the preferences helper, the Firestore instance and the budget and user stores; the
     * category, income and expense stores are made later, when their listeners start.
     */
    public SyncBudgetObject(Context context){
        mContext = context;
        myPreferences = new MyPreferences(mContext);
        mDatabase = FirebaseFirestore.getInstance();
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // The width is the screen width in pixels minus 32 dp in pixels.
        deviceWidth = displayMetrics.widthPixels - dpToPixels(32);
        budgetStore = new FbBudget(mDatabase);
        userStore = new FbUser(mDatabase);
    }

    private int dpToPixels(int dpValue) {
        // Scales dp by xdpi / 160, so 32 dp on a 320 xdpi screen gives Math.round(32 * 2) = 64 px.
        return Math.round(dpValue * (mContext.getResources().getDisplayMetrics().xdpi / 160.0F));
    }

    /**
     * Resets the category map before registering, so categories from a previously synced budget
     * are not kept. Each category read is wrapped in a new CategoryObject, stored under its gid
     * and given an expense listener. A delete removes the entry by gid, and either change triggers
     * a total recompute and a push of fresh rows.
     */
    private void watchCategories(String budget_gid){
        categoryStore = new FbCategory(mDatabase);
        categoryObjectHashMap = new HashMap<>();
        categoryListenerRegistration = categoryStore.getForBudgetSync(budget_gid, new OnEntryRead<Category>() {
            @Override
            public void onError(ISAError error) {
                Log.v("ErrorReadCategory", "" + error.message);
            }

            @Override
            public void onRead(Category entry) {
                if(entry != null){
                    CategoryObject mCategoryObject = new CategoryObject();
                    mCategoryObject.setCategory(entry);
                    // The expense callbacks find their category through categoryObjectHashMap,
                    // using the entry put just below.
                    watchExpenses(entry.gid);
                    categoryObjectHashMap.put(mCategoryObject.gid, mCategoryObject);
                    // Totals are recomputed before the push, so the statistics and header rows
                    // built by getBudgetItems show the change.
                    setTotalCategory();
                    mBudgetEventListener.onChanges(getBudgetItems(), getBudget(), false);
                }
            }

            @Override
            public void onDelete(Category entry) {
                if(entry != null){
                    CategoryObject mCategoryObject = new CategoryObject();
                    mCategoryObject.setCategory(entry);
                    // The CategoryObject is built only to obtain the gid used as the map key.
                    categoryObjectHashMap.remove(mCategoryObject.gid);
                    setTotalCategory();
                    mBudgetEventListener.onChanges(getBudgetItems(), getBudget(), false);
                }
            }
        });
    }


    /**
     * Resets the income map and registers a listener for the budget; reads put or replace an
     * income by gid and deletes remove it. Each change recomputes mBudget.incomes before the rows
     * are pushed.
     */
    private void watchIncomes(final String budget_gid){
        incomeStore = new FbIncome(mDatabase);
        incomeHashMap = new HashMap<>();
        incomeListenerRegistration = incomeStore.forBudgetSync(budget_gid, new OnEntryRead<Income>() {
            @Override
            public void onError(ISAError error) {
                Log.v("ErrorReadIncome", "" + error.message);
            }

            @Override
            public void onRead(Income entry) {
                if(entry != null){
                    incomeHashMap.put(entry.gid, entry);
                    setTotalIncomes();
                    mBudgetEventListener.onChanges(getBudgetItems(), getBudget(), false);
                }
            }

            @Override
            public void onDelete(Income entry) {
                if(entry != null){
                    incomeHashMap.remove(entry.gid);
                    setTotalIncomes();
                    mBudgetEventListener.onChanges(getBudgetItems(), getBudget(), false);

                }
            }
        });
    }

    /**
     * Registers an expense listener for one category and adds it to the list rather than replacing
     * a single field, so stopListening can remove every category's listener.
     */
    private void watchExpenses(String category_gid){
        // one registration per category, so keep the ones already added
        if(expenseListenerRegistrations == null)
            expenseListenerRegistrations = new ArrayList<>();
        expenseStore = new FbExpense(mDatabase);

        ListenerRegistration expenseListenerRegistration = expenseStore.forCategorySync(category_gid, new OnEntryRead<Expense>() {
            @Override
            public void onError(ISAError error) {
                Log.v("ErrorReadExpense", "" + error.message);
            }

            @Override
            public void onRead(Expense entry) {
                if(entry != null){
                    // An expense whose category is not in the map is not stored anywhere; only the
                    // totals are recomputed and pushed.
                    CategoryObject mCategoryObject = categoryObjectHashMap.get(entry.category_gid);
                    if(mCategoryObject != null){
                        mCategoryObject.addExpense(entry);
                        // Putting under the same gid again keeps the entry the map already had.
                        categoryObjectHashMap.put(mCategoryObject.gid, mCategoryObject);
                    }
                    setTotalCategory();
                    mBudgetEventListener.onChanges(getBudgetItems(), getBudget(), false);

                }

            }

            @Override
            public void onDelete(Expense entry) {
                if(entry != null){
                    // Unlike onRead, a delete for an unknown category triggers neither a recompute
                    // nor a push.
                    CategoryObject mCategoryObject = categoryObjectHashMap.get(entry.category_gid);
                    if(mCategoryObject != null){
                        mCategoryObject.removeExpense(entry);
                        categoryObjectHashMap.put(mCategoryObject.gid, mCategoryObject);
                        setTotalCategory();
                        mBudgetEventListener.onChanges(getBudgetItems(), getBudget(), false);
                    }
                }
            }
        });
        expenseListenerRegistrations.add(expenseListenerRegistration);
    }

    /**
     * Builds a category row whose bar length is deviceWidth * spent / amount, rounded. With
     * deviceWidth 1000, spent 30 and amount 120 the bar is 250. With spent 150 and amount 100 it
     * would be 1500, so it is capped at 1000, isOverFlow is set to 1 and the type is 32. A
     * category with nothing spent keeps a bar of 0.
     */
    private BudgetItem createCategoryItem(CategoryObject mCategoryObject){
        // rang 9999 matches the expense header and expense bottom rows built in getBudgetItems.
        int rang = 9999, percent = 0;
        BudgetItem mBudgetItem = new BudgetItem();
        mBudgetItem.gid = mCategoryObject.gid;
        mBudgetItem.title = mCategoryObject.title;
        mBudgetItem.budget_gid = mCategoryObject.budget_gid;
        mBudgetItem.InitialValue = mCategoryObject.amount;
        mBudgetItem.spent = mCategoryObject.spent;
        // 32: overflowing category layout, 28: category layout
        mBudgetItem.type =  mCategoryObject.spent > mCategoryObject.amount ? 32 : 28;

        if(mCategoryObject.spent > 0){

            percent = (int) Math.round(((double)deviceWidth* mCategoryObject.spent) / mCategoryObject.amount);
        }
        mBudgetItem.spendingGraph = percent;
        if(mBudgetItem.spendingGraph > deviceWidth){
            mBudgetItem.spendingGraph = deviceWidth;
            mBudgetItem.isOverFlow = 1;
        }
        mBudgetItem.rang = rang;

        return mBudgetItem;
    }

    /**
     * Builds an income row in which value and InitialValue both carry the amount; rang 1 matches
     * the income header and bottom rows.
     */
    private BudgetItem createIncomeItem(Income entry){
        BudgetItem mBudgetItem = new BudgetItem();
        mBudgetItem.gid = entry.gid;
        mBudgetItem.budget_gid = entry.budget_gid;
        mBudgetItem.payer_gid = entry.payer_gid;
        mBudgetItem.account_gid = entry.account_gid;

        mBudgetItem.title = entry.title;
        mBudgetItem.value = entry.amount;
        mBudgetItem.InitialValue = entry.amount;
        // income item layout
        mBudgetItem.type = 27;
        mBudgetItem.rang = 1;
        return mBudgetItem;
    }

    /**
     * Builds the rows in a fixed order: a statistics row, the income header, the sorted incomes,
     * an income bottom row, the expense header, the sorted categories and an expense bottom row. A
     * header and its bottom row appear only when their section has entries. A collapsed section
     * keeps its header and bottom row but drops its entries. The headers read mBudget, so mBudget
     * must be set whenever either map has entries.
     */
    public ArrayList<BudgetItem> getBudgetItems(){
        ArrayList<BudgetItem> mBudgetItems = new ArrayList<>();
        // 31: statistics layout
        BudgetItem mBudgetItem0 = new BudgetItem("", "", 0, 0, 0,0, "", 31);
        mBudgetItem0.rang = 0;
        mBudgetItem0.gid = "budget-statistics";
        mBudgetItem0.noAction = true;
        if(mBudget != null) {
            mBudgetItem0.InitialValue = mBudget.planned;
            mBudgetItem0.spent = mBudget.expenses;
            mBudgetItem0.value = mBudget.incomes;
            // True only when initialBalance is present and not zero; only then is it copied onto
            // the statistics row.
            mBudgetItem0.hasInitialBalance = mBudget.initialBalance != null && mBudget.initialBalance != 0 && mBudget.initialBalance.doubleValue() != 0;
            if(mBudgetItem0.hasInitialBalance)
                mBudgetItem0.initialBalance = mBudget.initialBalance;
        }
        mBudgetItems.add(mBudgetItem0);


        //create income items
        ArrayList<BudgetItem> incomeItems = new ArrayList<>();
        for(Map.Entry<String, Income> mEntry : incomeHashMap.entrySet()){
            Income mIncome = mEntry.getValue();
            incomeItems.add(createIncomeItem(mIncome));
        }
        // Rows are sorted by title without case or accents; rows without a title go last.
        Collections.sort(incomeItems, new Comparator<BudgetItem>() {
            @Override
            public int compare(BudgetItem o1, BudgetItem o2) {
                if(o1 != null && o2 != null && o1.title != null && o2.title != null){
                    return Util.sansAccent(o1.title.toLowerCase()).compareTo(Util.sansAccent(o2.title.toLowerCase())) ;
                }
                if(o1.title == null){
                    return o2.title == null ? 0 : 1;
                }
                return -1;
            }
        });
        // The header carries the income total and the current open state, which lets the view show
        // a collapse toggle.
        if(incomeItems.size() > 0) {
            // 29: income header layout
            BudgetItem incomeHeader = new BudgetItem("", mContext.getString(R.string.budget_total_income), 0, 0, 0,0, "", 29);
            incomeHeader.isOpen = this.openIncomesIndicator;
            incomeHeader.rang = 1;
            incomeHeader.gid = "budget-total-incomes";
            incomeHeader.noAction = true;
            incomeHeader.value = this.mBudget.incomes;
            mBudgetItems.add(incomeHeader);
        }
        // When collapsed, only the entries are skipped; the header above and the bottom row below
        // are still added.
        if(openIncomesIndicator)
            mBudgetItems.addAll(incomeItems);
        if(incomeItems.size() > 0) {
            // 34: section bottom layout
            BudgetItem bottom = new BudgetItem("", "", 0, 0, 0,0, "", 34);
            bottom.rang = 1;
            bottom.gid = "bottom-section";
            mBudgetItems.add(bottom);
        }
        //create category items
        ArrayList<BudgetItem> categoryItems = new ArrayList<>();
        for(Map.Entry<String, CategoryObject> mEntry : categoryObjectHashMap.entrySet()){
            CategoryObject mCategoryObject = mEntry.getValue();
            categoryItems.add(createCategoryItem(mCategoryObject));
        }
        // Categories are ordered the same way as incomes, by accent-free lower-case title.
        Collections.sort(categoryItems, new Comparator<BudgetItem>() {
            @Override
            public int compare(BudgetItem o1, BudgetItem o2) {
                if(o1 != null && o2 != null && o1.title != null && o2.title != null){
                    return  Util.sansAccent(o1.title.toLowerCase()).compareTo(Util.sansAccent(o2.title.toLowerCase()));
                }
                if(o1.title == null){
                    return o2.title == null ? 0 : 1;
                }
                return -1;
            }
        });

        // The expense header shows mBudget.expenses, the sum of spent values from
        // setTotalCategory.
        if(categoryItems.size() > 0) {
            // 30: expense header layout
            BudgetItem expenseHeader = new BudgetItem("", mContext.getString(R.string.budget_total_spent), 0, 0, 0,0, "", 30);
            expenseHeader.isOpen = this.openExpenseIndicator;
            expenseHeader.rang = 9999;
            expenseHeader.gid = "budget-total-expenses";
            expenseHeader.noAction = true;
            expenseHeader.value = this.mBudget.expenses;
            mBudgetItems.add(expenseHeader);
        }
        if(openExpenseIndicator)
            mBudgetItems.addAll(categoryItems);

        if(categoryItems.size() > 0) {
            BudgetItem bottom = new BudgetItem("", "", 0, 0, 0,0, "", 34);
            bottom.rang = 9999;
            bottom.gid = "bottom-section";
            mBudgetItems.add(bottom);
        }

        return mBudgetItems;
    }


    /**
     * A null or empty gid skips reading and listening and sends an empty row list, a new Budget
     * and false at once.
     */
    public void startSync(String budget_gid, BudgetEventListener budgetEventListener){
        mBudgetEventListener = budgetEventListener;
        Log.d("TraceLoadBudget", "Budget Gid: "+budget_gid);
        if(budget_gid != null && !"".equals(budget_gid))
            readBudget(budget_gid);
        else{
            mBudgetEventListener.onChanges(new ArrayList<BudgetItem>(), new Budget(), false);
        }
    }

    /**
     * Reads the budget once. An error sends an empty list, a null budget and true. On success the
     * budget is stored and the income and category listeners start. setTotalIncomes and
     * setTotalCategory then replace the totals read from the store with sums over the local maps,
     * which the watch calls have just reset; the listener callbacks recompute them as entries
     * arrive.
     */
    public void readBudget(String budgetGid){

        Log.d("TraceLoadBudget", "Readbuget: "+budgetGid);
        budgetStore.get(budgetGid, new OnEntryRead<Budget>() {
            @Override
            public void onError(ISAError error) {
                mBudgetEventListener.onChanges(new ArrayList<BudgetItem>(), null, true);
                Log.d("TraceLoadBudget", "error: "+error.description);
            }

            @Override
            public void onRead(Budget entry) {
                if(entry != null){
                    addBudget(entry);
                    watchIncomes(entry.gid);
                    watchCategories(entry.gid);
                    setTotalIncomes();
                    setTotalCategory();
                    if(mBudget != null)
                    mBudgetEventListener.onChanges(getBudgetItems(), getBudget(), false);
                    else
                        mBudgetEventListener.onChanges(new ArrayList<BudgetItem>(), null, true);

                    Log.d("TraceLoadBudget", "Readbuget: "+entry.toMap().toString());

                }
            }

            @Override
            public void onDelete(Budget entry) {

            }
        });
    }

    /**
     * Compares the lower-cased title with name as given, so name must already be lower case to
     * match. Returns the first hit in map iteration order, or null when none matches.
     */
    public CategoryObject findCategoryByName(String name){
        for (Map.Entry<String, CategoryObject> mEntry : categoryObjectHashMap.entrySet()) {
            CategoryObject value = mEntry.getValue();
            if(value != null && value.title.toLowerCase().equals(name)) {
                return value;
            }
        }
        return null;
    }

    /*
    Budget Processing
     */
    public void addBudget(Budget budget){
        mBudget = budget;
    }

    /**
     * Sets status 2 on the held budget itself, so mBudget changes before the write completes. The
     * listener is told only after the store reports the update; on an error nothing is called.
     */
    public void softDeleteBudget(final BudgetListeners.OnDeleteListener listener){
        Budget mBudget = getBudget();
        // 2: deleted
        mBudget.status = 2;
        budgetStore.update(mBudget, new OnEntryRead<Budget>() {
            @Override
            public void onError(ISAError error) {

            }

            @Override
            public void onRead(Budget entry) {
                // A null budget tells the listener this budget no longer exists, so it is dropped
                // from the selection instead of being shown again as an empty budget.
                mBudgetEventListener.onChanges(new ArrayList<BudgetItem>(), null, true);
                listener.onDeleted();
            }

            @Override
            public void onDelete(Budget entry) {

            }
        });
    }
    /**
     * Deletes in a chain: every income, then every category with its expenses, then the budget,
     * after the selected-budget preference is cleared. The callbacks fire straight after the
     * delete calls are issued, not when the store confirms them.
     */
    public void delete(final BudgetListeners.OnDeleteListener listener){
        deleteAllIncomes(new IncomeListener.OnIncomeDeletedListener() {
            @Override
            public void onDelete() {
                deleteCategory(new BudgetListeners.OnDeletedCategoryListener() {
                    @Override
                    public void onDeleted() {
                        myPreferences.setSelectedBudget("");
                        budgetStore.delete(getBudget().gid);
                        mBudgetEventListener.onChanges(new ArrayList<BudgetItem>(), new Budget(), true);
                        listener.onDeleted();
                    }
                });
            }
        });
    }
    
    /**
     * Issues one delete per income in the map and then calls the listener without waiting for
     * results.
     */
    private void deleteAllIncomes(IncomeListener.OnIncomeDeletedListener listener){
        FbIncome mStore = new FbIncome(mDatabase);
        for(Map.Entry<String, Income> mIncomeObject : incomeHashMap.entrySet()){
            mStore.delete(mIncomeObject.getValue());
        }
        listener.onDelete();
    }

    /**
     * Each category's expenses are deleted before the category itself, and the listener runs once
     * the loop has issued all deletes.
     */
    public void deleteCategory(BudgetListeners.OnDeletedCategoryListener listener){
        FbCategory mStore = new FbCategory(mDatabase);

        for(Map.Entry<String, CategoryObject> mEntry : categoryObjectHashMap.entrySet()){
            deleteExpense(mEntry.getValue().expensesObjectHashMap);
            mStore.delete(mEntry.getValue().getCategory());
        }
        listener.onDeleted();
    }
    /**
     * category_gid must be in categoryObjectHashMap; otherwise get returns null and the field
     * access throws NullPointerException.
     */
    public void deleteCategory(String category_gid){
        logDebug("delete category "+category_gid);
        FbCategory mStore = new FbCategory(mDatabase);
        deleteExpense(categoryObjectHashMap.get(category_gid).expensesObjectHashMap);
        mStore.delete(categoryObjectHashMap.get(category_gid).getCategory());
    }

    /**
     * trashed true sets status 2 and false sets status 1. last_update is set in whole seconds, so
     * 5,000 ms becomes 5. The update result is ignored.
     */
    public void softDeleteExpense(Expense expense, Boolean trashed){
        FbExpense mStore = new FbExpense(mDatabase);
        // 2: deleted, 1: active
        expense.status = trashed ? 2 : 1;
        Calendar mCurrentDate = Calendar.getInstance();
        expense.last_update = (int) (mCurrentDate.getTimeInMillis() /1000);
        mStore.update(expense, new OnEntryRead<Expense>() {
            @Override
            public void onError(ISAError error) {

            }

            @Override
            public void onRead(Expense entry) {

            }

            @Override
            public void onDelete(Expense entry) {

            }
        });
    }

    public void deleteExpense(String expense_gid){
        FbExpense mStore = new FbExpense(mDatabase);
        mStore.delete(expense_gid);
    }

    /**
     * Deletes the Expense wrapped by each ExpensesObject; the map itself is left unchanged here.
     */
    public void deleteExpense(HashMap<String, ExpensesObject> expenses){
        FbExpense mStore = new FbExpense(mDatabase);

        for(Map.Entry<String, ExpensesObject> mEntry : expenses.entrySet()){
            mStore.delete(mEntry.getValue().getExpense());
        }
    }
    public Budget getBudget(){
        return mBudget;
    }

    public void updateBudget(Budget budget){
        mBudget = budget;
    }

    /**
     * expenses sums every category's spent. planned adds each amount, or the category's spent when
     * the amount is 0. Categories with amount 100 and spent 40, and amount 0 and spent 25, give
     * expenses 65 and planned 125. mBudget must be non-null.
     */
    public void setTotalCategory(){
        mBudget.expenses = 0;
        mBudget.planned = 0;
        for(Map.Entry<String, CategoryObject> categoryObjectStore : categoryObjectHashMap.entrySet()){
            mBudget.expenses += categoryObjectStore.getValue().spent;
            mBudget.planned += categoryObjectStore.getValue().amount == 0 || categoryObjectStore.getValue().amount == 0 ? categoryObjectStore.getValue().spent : categoryObjectStore.getValue().amount;
        }
    }

    /**
     * Sums every income amount into mBudget.incomes; with an empty map the total is 0. mBudget
     * must be non-null.
     */
    public void setTotalIncomes(){
        mBudget.incomes = 0;
        for(Map.Entry<String, Income> incomeEntry : incomeHashMap.entrySet()){
            mBudget.incomes += incomeEntry.getValue().amount;
        }
    }

    /**
     * Returns the live CategoryObjects in map iteration order, so changes to them show up in the
     * synced state.
     */
    public ArrayList<CategoryObject> getTotalCategories(){
        ArrayList<CategoryObject> categoryObjects = new ArrayList<>();
        for(Map.Entry<String, CategoryObject> categoryObjectStore : categoryObjectHashMap.entrySet()){
            categoryObjects.add(categoryObjectStore.getValue());
        }
        return categoryObjects;
    }
    /*
    Income Processing
     */

    public Income getIncome(String userKey){
        return incomeHashMap.get(userKey);
    }

    /**
     * Trashing looks up the income by gid, sets status 2 and remembers it. Restoring uses the
     * remembered income when there is one, otherwise the map entry; it sets status 1 and forgets
     * the remembered income. With no matching income nothing is written, and the update result is
     * ignored.
     */
    public void moveIncomeToTrash(BudgetItem budgetItem, boolean to_trash){
        logDebug("delete income "+budgetItem);
        FbIncome mStore = new FbIncome(mDatabase);
        Income incomeObject = to_trash || trashedIncome == null ? incomeHashMap.get(budgetItem.gid) : trashedIncome;
        if(incomeObject != null) {
            if (to_trash){
                incomeObject.status = 2;
                trashedIncome = incomeObject;
            }else{
                incomeObject.status = 1;
                trashedIncome = null;
            }
            mStore.update(incomeObject, new OnEntryRead<Income>() {
                @Override
                public void onError(ISAError error) {

                }

                @Override
                public void onRead(Income entry) {

                }

                @Override
                public void onDelete(Income entry) {

                }
            });
        }
    }

    /**
     * Moves a category to the trash (status 2) or back (status 1). A trashed category leaves the
     * map, so a restore uses the one remembered by the last trash, as incomes do.
     */
    public void softDeleteCategory(BudgetItem budgetItem, boolean to_trash){
        logDebug("delete category "+budgetItem);
        FbCategory mStore = new FbCategory(mDatabase);
        CategoryObject categoryObject = categoryObjectHashMap.get(budgetItem.gid);
        Category category = to_trash || trashedCategory == null ? (categoryObject != null ? categoryObject.getCategory() : null) : trashedCategory;
        // When the gid is missing from the map and no category was trashed before, no write
        // happens.
        if(category != null) {
            category.status = to_trash ? 2 : 1;
            trashedCategory = to_trash ? category : null;
            mStore.update(category, new OnEntryRead<Category>() {
                @Override
                public void onError(ISAError error) {

                }

                @Override
                public void onRead(Category entry) {

                }

                @Override
                public void onDelete(Category entry) {

                }
            });
        }
    }

    public void moveExpenseToTrash(String expense_gid){
        logDebug("delete income "+expense_gid);
        FbIncome mStore = new FbIncome(mDatabase);
        Income incomeObject = incomeHashMap.get(expense_gid);
        if(incomeObject != null) {
            incomeObject.status = 2;
            mStore.update(incomeObject, new OnEntryRead<Income>() {
                @Override
                public void onError(ISAError error) {

                }

                @Override
                public void onRead(Income entry) {

                }

                @Override
                public void onDelete(Income entry) {

                }
            });
        }
    }

    public void deleteIncome(String budgetItemGid){
            logDebug("delete income "+budgetItemGid);
            FbIncome mStore = new FbIncome(mDatabase);
            mStore.delete(incomeHashMap.get(budgetItemGid));
    }

    /**
     * Unwraps each CategoryObject to its Category, in map iteration order.
     */
    public ArrayList<Category> getCategories(){
        ArrayList<Category> mCategories = new ArrayList<>();
        for(Map.Entry<String, CategoryObject> categoryObjectEntry : categoryObjectHashMap.entrySet()){
            mCategories.add(categoryObjectEntry.getValue().getCategory());
        }
        return mCategories;
    }


    /*
    Expense Processing
     */

    public void updateMinMaxDate(){
        minRegionDate = -1;
        maxRegionDate = -1;
        ArrayList<Income>  incomes = new ArrayList<>();
        for(Map.Entry<String, Income> incomeEntry : incomeHashMap.entrySet()){
            incomes.add(incomeEntry.getValue());
        }
        // A single income gives the same min and max.
        if(incomes != null && incomes.size() > 0 && incomes.size() == 1){
            minRegionDate = incomes.get(0).transaction_date;
            maxRegionDate = incomes.get(0).transaction_date;
        }
        //take two dates
        if(incomes != null && incomes.size() > 0 && incomes.size() > 1){
            //assign min and max dates
            if(incomes.get(0).transaction_date > incomes.get(1).transaction_date){
                maxRegionDate = incomes.get(0).transaction_date;
                minRegionDate = incomes.get(1).transaction_date;
            }else{
                maxRegionDate = incomes.get(1).transaction_date;
                minRegionDate = incomes.get(0).transaction_date;
            }
            //find min and max dates
            for(int i = 0; i < incomes.size(); i++){
                if(incomes.get(i).transaction_date > maxRegionDate)
                    maxRegionDate = incomes.get(i).transaction_date;
                else if(incomes.get(i).transaction_date < minRegionDate){
                    minRegionDate = incomes.get(i).transaction_date;
                }
            }
        }
        //Expenses Dates
        ArrayList<Expense> expenses = new ArrayList<>();
        for(Map.Entry<String, CategoryObject> categoryObjectStore : categoryObjectHashMap.entrySet()){
            for(Map.Entry<String, ExpensesObject> expensesObjectEntry : categoryObjectStore.getValue().expensesObjectHashMap.entrySet()){
                expenses.add(expensesObjectEntry.getValue().getExpense());
            }
        }
        // Income dates were found, so expense dates only widen that range.
        if(minRegionDate != -1 && maxRegionDate != -1){
            if(expenses != null && expenses.size() > 0){
                for(int i = 0; i < expenses.size(); i++){
                    if(expenses.get(i).transaction_date > maxRegionDate)
                        maxRegionDate = expenses.get(i).transaction_date;
                    else if(expenses.get(i).transaction_date < minRegionDate){
                        minRegionDate = expenses.get(i).transaction_date;
                    }
                }
            }
        }else {
            // No income gave a date, so the expenses seed the range with the same
            // one-or-two-element logic.
            if (expenses != null && expenses.size() > 0 && expenses.size() == 1) {
                minRegionDate = expenses.get(0).transaction_date;
                maxRegionDate = expenses.get(0).transaction_date;
            }
            //take two dates
            if (expenses != null && expenses.size() > 0 && expenses.size() > 1) {
                //assign min and max dates
                if (expenses.get(0).transaction_date > expenses.get(1).transaction_date) {
                    maxRegionDate = expenses.get(0).transaction_date;
                    minRegionDate = expenses.get(1).transaction_date;
                } else {
                    maxRegionDate = expenses.get(1).transaction_date;
                    minRegionDate = expenses.get(0).transaction_date;
                }
                //find min and max dates
                for (int i = 0; i < expenses.size(); i++) {
                    if (expenses.get(i).transaction_date > maxRegionDate)
                        maxRegionDate = expenses.get(i).transaction_date;
                    else if (expenses.get(i).transaction_date < minRegionDate) {
                        minRegionDate = expenses.get(i).transaction_date;
                    }
                }
            }
        }
    }

    /**
     * Flattens all categories' expenses into one list, in map iteration order.
     */
    public ArrayList<Expense> getAllExpenses(){
        ArrayList<Expense> expenses = new ArrayList<>();
        for(Map.Entry<String, CategoryObject> categoryObjectStore : categoryObjectHashMap.entrySet()){
            for(Map.Entry<String, ExpensesObject> expensesObjectEntry : categoryObjectStore.getValue().expensesObjectHashMap.entrySet()){
                expenses.add(expensesObjectEntry.getValue().getExpense());
            }
        }
        return expenses;
    }

    /**
     * Both gids must exist in the maps; otherwise a get returns null and the chained call throws
     * NullPointerException.
     */
    public Expense getExpense(String expense_gid, String category_gid){
        return categoryObjectHashMap.get(category_gid).expensesObjectHashMap.get(expense_gid).getExpense();
    }

    /**
     * Flips the flag and pushes rows again at once; the header stays and only its entries appear
     * or vanish.
     */
    public void setOpenIncomeIndicator(){
        this.openIncomesIndicator = !openIncomesIndicator;
        mBudgetEventListener.onChanges(getBudgetItems(), getBudget(), false);
    }
    public void setOpenExpenseIndicator(){
        this.openExpenseIndicator = !openExpenseIndicator;
        mBudgetEventListener.onChanges(getBudgetItems(), getBudget(), false);
    }

    /**
     * Removes the income, category and per-category expense listeners. Null checks skip any
     * listener that was never started.
     */
    public void stopListening(){
        if(incomeListenerRegistration != null)
        incomeListenerRegistration.remove();
        if(categoryListenerRegistration != null)
        categoryListenerRegistration.remove();
        if(expenseListenerRegistrations != null && expenseListenerRegistrations.size() > 0){
            for (ListenerRegistration expenseListenerRegistration : expenseListenerRegistrations){
                if(expenseListenerRegistration != null)
                    expenseListenerRegistration.remove();
            }
        }
    }

    public void stopListener(){

    }
}
