/*
 * Gathers the current user's soft-deleted incomes, expenses, categories, budgets, accounts, payees
 * and payers from Firestore into one trash list, and restores or permanently deletes them. Calling
 * getTrashData stores the TrashListener and starts seven query listeners, and their callbacks add
 * entries to or remove them from hashMap, keyed by gid and tagged with a type code. Each change
 * rebuilds listTrash, sorted by type, and hands it to the listener. restoreItem and deleteItem
 * both branch on the type code. Call stopListeners when the screen goes away so the registrations
 * stop delivering callbacks.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash

import android.content.Context
import android.util.Log
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayer
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser
import com.welrotor.diamondcoming.isavemoneygo.domaines.TrashObject
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Account
import com.welrotor.diamondcoming.isavemoneygo.models.Category
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import com.welrotor.diamondcoming.isavemoneygo.models.Payee
import com.welrotor.diamondcoming.isavemoneygo.models.Payer
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

class GetTrashManager(context: Context) {

    /**
     * Stays null until getTrashData runs, so changes that arrive before that are stored in hashMap
     * but nobody is notified.
     */
    var mTrashListener: TrashListener? = null
    /**
     * Each start method overwrites its registration field, and stopListeners removes whatever
     * these fields hold.
     */
    var incomeListener: ListenerRegistration? = null
    var budgetListner: ListenerRegistration? = null
    var categoriesListener: ListenerRegistration? = null
    var expenseListener: ListenerRegistration? = null
    var accountListener: ListenerRegistration? = null
    var payeeListener: ListenerRegistration? = null
    private var payerListener: ListenerRegistration? = null
    /**
     * Every kind shares one key space, so a later entry with the same gid replaces an earlier one
     * whatever its type; a null gid is stored under the empty string.
     */
    var hashMap = HashMap<String, TrashObject>()
    /**
     * This same instance is cleared and refilled on every change and passed to the listener each
     * time, so a receiver that keeps it sees the contents change.
     */
    var listTrash = ArrayList<TrashObject>()
    val appLogger = TaggedLogger("GetTrashManager")

    var mContext: Context? = null
    var myPreferences: MyPreferences? = null
    var mDatabase: FirebaseFirestore? = null
    var fbBudget: FbBudget? = null
    var fbAccount: FbAccount? = null
    var fbPayee: FbPayee? = null
    var fbPayer: FbPayer? = null
    var fbUser: FbUser? = null
    var fbCategory: FbCategory? = null
    var fbExpense: FbExpense? = null
    var fbIncome: FbIncome? = null

    /**
     * These helpers share one Firestore instance; the start methods build fresh helpers later and
     * replace them.
     */
    init {
        mContext = context
        myPreferences = MyPreferences(mContext)
        mDatabase = FirebaseFirestore.getInstance()
        fbBudget = FbBudget(mDatabase)
        fbAccount = FbAccount(mDatabase)
        fbPayee = FbPayee(mDatabase)
        fbPayer = FbPayer(mDatabase)
        fbUser = FbUser(mDatabase)
        fbCategory = FbCategory(mDatabase)
        fbExpense = FbExpense(mDatabase)
        fbIncome = FbIncome(mDatabase)
    }

    /**
     * Status 1 marks the record as restored, and the whole expense is written back. The local
     * entry is removed straight after the update is issued, not in its callback, so the row leaves
     * the list at once.
     */
    private fun restoreExpense(expense: Expense) {
        expense.status = 1
        fbExpense?.update(expense, object : OnEntryRead<Expense> {
            override fun onRead(entry: Expense) {
            }

            override fun onDelete(entry: Expense) {
            }

            override fun onError(error: ISAError) {
            }
        })
        removeExpense(expense)
    }

    private fun restoreIncome(income: Income) {
        income.status = 1
        fbIncome?.update(income, object : OnEntryRead<Income> {
            override fun onRead(entry: Income) {
            }

            override fun onDelete(entry: Income) {
            }

            override fun onError(error: ISAError) {
            }
        })
        removeIncome(income)
    }

    /**
     * Unlike expenses, a payee is restored by setting its soft-delete field to 1 by gid rather
     * than by writing back the whole object.
     */
    private fun restorePayee(payee: Payee) {
        fbPayee?.updateSoftDeleted(payee.gid, 1)
        removePayee(payee)
    }

    private fun restorePayer(payer: Payer) {
        fbPayer?.updateSoftDeleted(payer.gid, 1)
        removePayer(payer)
    }

    /**
     * Adding the same gid again replaces the map entry, so repeated onRead calls for one account
     * update its row and do not duplicate it. Code 4 matches the account branch of restoreItem and
     * deleteItem.
     */
    private fun addAccount(account: Account) {
        val trashObject = TrashObject(account.gid, 4, account)
        hashMap[trashObject.gid ?: ""] = trashObject
        onDataChanged()
    }

    private fun addBudget(budget: UserOwnBudget) {
        val trashObject = TrashObject(budget.gid, 3, budget)
        hashMap[trashObject.gid ?: ""] = trashObject
        onDataChanged()
    }

    private fun addCategory(category: Category) {
        val trashObject = TrashObject(category.gid, 2, category)
        hashMap[trashObject.gid ?: ""] = trashObject
        onDataChanged()
    }

    private fun addExpense(expense: Expense) {
        val trashObject = TrashObject(expense.gid, 1, expense)
        hashMap[trashObject.gid ?: ""] = trashObject
        onDataChanged()
    }

    private fun addIncome(income: Income) {
        val trashObject = TrashObject(income.gid, 0, income)
        hashMap[trashObject.gid ?: ""] = trashObject
        onDataChanged()
    }

    private fun addPayee(payee: Payee) {
        val trashObject = TrashObject(payee.gid, 5, payee)
        hashMap[trashObject.gid ?: ""] = trashObject
        onDataChanged()
    }

    private fun addPayer(payer: Payer) {
        val trashObject = TrashObject(payer.gid, 6, payer)
        hashMap[trashObject.gid ?: ""] = trashObject
        onDataChanged()
    }

    /**
     * Only expenses that are already in the trash map are scanned, so expenses that are not
     * soft-deleted are left alone. The == comparison also matches an expense whose category_gid is
     * null when categoryGid is null.
     */
    private fun deleteExpensesForCategory(categoryGid: String?) {
        for (mapItem in hashMap) {
            val e = mapItem.value
            if(e.type == 1) {
                val expense = e.data as Expense
                if (expense.category_gid == categoryGid) {
                    fbExpense?.delete(expense.gid)
                }
            }
        }
    }

    /**
     * The list is rebuilt from the map on every add or remove. sortBy is stable, so items are
     * grouped by type code (incomes 0 first, payers 6 last), while order within one type follows
     * HashMap iteration, which is not defined.
     */
    private fun onDataChanged() {
        listTrash.clear()
        for (mapItem in hashMap) {
            val e = mapItem.value
            listTrash.add(e)
        }
        listTrash.sortBy {
            it.type
        }
        mTrashListener?.onChanges(listTrash)
    }

    /**
     * Each start method builds its helper again and subscribes with the user identifier read from
     * preferences at call time.
     */
    private fun startAccountListener() {
        fbAccount = FbAccount(mDatabase)
        accountListener = fbAccount?.getSoftDeleteAccounts(myPreferences?.userIdentifier, object : OnEntryRead<Account> {
            // Account, payee and payer callbacks may receive null, so each one checks before it
            // touches the map.
            override fun onRead(account: Account?) {
                if (account != null)
                    addAccount(account)
            }

            override fun onDelete(account: Account?) {
                if (account != null)
                    removeAccount(account)
            }

            // Account errors are ignored; the trash list keeps whatever it already holds.
            override fun onError(e: ISAError) {

            }

        })
    }

    private fun startBudgetListener() {
        fbBudget = FbBudget(mDatabase)
        // Budget callbacks receive non-null values, so they go straight to add and remove with no
        // check.
        budgetListner = fbBudget?.getUserBudgetsSyncSoftDeleted(myPreferences?.userIdentifier, object : OnEntryRead<UserOwnBudget> {
            override fun onRead(userOwnBudget: UserOwnBudget) {
                addBudget(userOwnBudget)
            }

            override fun onDelete(userOwnBudget: UserOwnBudget) {
                removeBudget(userOwnBudget)
            }

            override fun onError(error: ISAError) {
                Log.v("ErrorLoadBudget",error.message)
            }
        })
    }

    private fun startCategoryListener() {
        fbCategory = FbCategory(mDatabase)
        // The onRead here takes a non-null Category, while onDelete accepts null and checks it.
        categoriesListener = fbCategory?.getSoftDeletedCategories(myPreferences?.userIdentifier, object : OnEntryRead<Category> {

            override fun onRead(category: Category) {
                addCategory(category)
            }

            override fun onDelete(category: Category?) {
                if (category != null)
                    removeCategory(category)
            }

            override fun onError(error: ISAError) {
                appLogger.infoWithArg("ErrorReadData", error.message)
            }

        })
    }

    private fun startExpenseListener() {
        fbExpense = FbExpense(mDatabase)
        expenseListener = fbExpense?.getSoftDeletedExpense(myPreferences?.userIdentifier, object : OnEntryRead<Expense> {
            override fun onRead(expense: Expense) {
                addExpense(expense)
            }

            // A delete event removes the expense from the trash list, and the gid is logged first.
            override fun onDelete(expense: Expense?) {
                if (expense != null) {
                    appLogger.info("fbExpense onDelete " + expense.gid)
                    removeExpense(expense)
                }
            }

            override fun onError(error: ISAError) {
                appLogger.error("ErrorReadData fbExpense" + error.message)
            }
        })
    }

    private fun startIncomeListener() {
        fbIncome = FbIncome(mDatabase)
        incomeListener = fbIncome?.getSoftDeletedIncomes(myPreferences?.userIdentifier, object : OnEntryRead<Income> {
            override fun onRead(income: Income) {
                addIncome(income)
            }

            override fun onDelete(income: Income?) {
                if (income != null)
                    removeIncome(income)
            }

            override fun onError(error: ISAError) {
                Log.v("ErrorReadData", error.message)
            }
        })
    }

    private fun startPayeeListener() {
        fbPayee = FbPayee(mDatabase)
        payeeListener = fbPayee?.getSoftDeletedPayee(myPreferences?.userIdentifier, object : OnEntryRead<Payee> {
            override fun onRead(payee: Payee?) {
                if (payee != null)
                    addPayee(payee)
            }

            override fun onDelete(payee: Payee?) {
                if (payee != null)
                    removePayee(payee)
            }

            override fun onError(e: ISAError) {

            }

        })
    }

    private fun startPayerListener() {
        fbPayer = FbPayer(mDatabase)
        payerListener = fbPayer?.getSoftDeletedPayer(myPreferences?.userIdentifier, object : OnEntryRead<Payer> {
            override fun onRead(payer: Payer?) {
                if (payer != null)
                    addPayer(payer)
            }

            override fun onDelete(payer: Payer?) {
                if (payer != null)
                    removePayer(payer)
            }

            override fun onError(e: ISAError) {

            }

        })
    }

    /**
     * Each remove method is called both by listener delete events and by restore methods, and each
     * one rebuilds and republishes the list.
     */
    private fun removeAccount(account: Account) {
        hashMap.remove(account.gid)
        onDataChanged()
    }

    private fun removeBudget(budget: UserOwnBudget) {
        hashMap.remove(budget.gid)
        onDataChanged()
    }

    private fun removeCategory(category: Category) {
        hashMap.remove(category.gid)
        onDataChanged()
    }

    private fun removeExpense(expense: Expense) {
        hashMap.remove(expense.gid)
        onDataChanged()
    }

    private fun removeIncome(income: Income) {
        hashMap.remove(income.gid)
        onDataChanged()
    }

    private fun removePayee(payee: Payee) {
        hashMap.remove(payee.gid)
        onDataChanged()
    }

    private fun removePayer(payer: Payer) {
        hashMap.remove(payer.gid)
        onDataChanged()
    }

    /**
     * The soft-delete field is written by gid, and the map entry is dropped before any reply comes
     * from the server.
     */
    private fun restoreAccount(account: Account) {
        fbAccount?.updateSoftDeleted(account.gid, 1)
        removeAccount(account)
    }

    /**
     * The server write uses budgetGid, while the local removal uses the gid of the same object,
     * because the two can be different fields.
     */
    private fun restoreBudget(budget: UserOwnBudget) {
        fbBudget?.setSoftDelete(budget.budgetGid, 1)
        removeBudget(budget)
    }

    /**
     * Category restore works like expense restore: it sets status to 1, writes the whole object
     * with callbacks that do nothing, and then drops the entry locally.
     */
    private fun restoreCategory(category: Category) {
        category.status = 1
        fbCategory?.update(category, object : OnEntryRead<Category> {
            override fun onRead(entry: Category) {

            }

            override fun onDelete(entry: Category) {

            }

            override fun onError(error: ISAError) {

            }

        })
        removeCategory(category)
    }

    // Type codes: 0 income, 1 expense, 2 category, 3 budget, 4 account, 5 payee, 6 payer
    fun deleteItem(gid: String?, type: Int?) {
        // deleteItem never changes hashMap, so an item stays in the list until a listener delete
        // event calls a remove method. A null or unknown type matches no branch, and nothing
        // happens.
        when (type) {
            // An expense is deleted by gid directly, while the other kinds look up the stored
            // object in hashMap by gid.
            1 -> fbExpense?.delete(gid)
            2 -> {
                // Deleting a category also deletes every trashed expense that points to it, found
                // by deleteExpensesForCategory.
                fbCategory?.delete(hashMap[gid]?.data as Category)
                deleteExpensesForCategory(gid)
            }
            0 -> fbIncome?.delete(hashMap[gid]?.data as Income)
            3 -> {
                // The analytics event is logged before the delete is sent, and only when a context
                // is set.
                mContext?.let { AnalyticsEvents.logBudgetDestroyed(it) }
                fbBudget?.delete((hashMap[gid]?.data as UserOwnBudget).budgetGid)
            }
            4 -> fbAccount?.delete(hashMap[gid]?.data as Account)
            5 -> fbPayee?.delete(hashMap[gid]?.data as Payee)
            6 -> fbPayer?.delete(hashMap[gid]?.data as Payer)
        }
    }

    /**
     * The listener has to be set before any listener starts, because callbacks call onDataChanged,
     * which reads mTrashListener.
     */
    fun getTrashData(listener: TrashListener) {
        mTrashListener = listener
        startBudgetListener()
        startIncomeListener()
        startExpenseListener()
        startCategoryListener()
        startAccountListener()
        startPayeeListener()
        startPayerListener()
    }

    /**
     * dataAtPosition.data must really be of the class that matches its type code, because each
     * branch casts it straight to that class.
     */
    fun restoreItem(dataAtPosition: TrashObject) {
        when (dataAtPosition.type) {
            1 -> restoreExpense(dataAtPosition.data as Expense)
            2 -> restoreCategory(dataAtPosition.data as Category)
            0 -> {
                restoreIncome(dataAtPosition.data as Income)
            }
            3 -> restoreBudget(dataAtPosition.data as UserOwnBudget)
            4 -> restoreAccount(dataAtPosition.data as Account)
            5 -> restorePayee(dataAtPosition.data as Payee)
            6 -> restorePayer(dataAtPosition.data as Payer)
        }
    }

    /**
     * Registrations that were never started are null and are skipped. hashMap and listTrash keep
     * their contents after this.
     */
    fun stopListeners() {
        incomeListener?.remove()
        budgetListner?.remove()
        categoriesListener?.remove()
        expenseListener?.remove()
        accountListener?.remove()
        payeeListener?.remove()
        payerListener?.remove()
    }
}
