/*
 * Builds a screen that splits one transaction across several category rows. It reads the current
 * budget's date bounds and loads the user's accounts and payees and the budget's categories from
 * Firestore, then saves each row as its own expense. loadData registers three live listeners whose
 * callbacks fill id-keyed maps and rebuild the spinner options, with a placeholder first. initRows
 * must run after it because every row takes the category adapter. Rows are kept in expensesRows
 * and in the container in the same order, and amount edits recompute the shown total. The save
 * menu item validates the rows, writes one expense per row with the shared payee, account, budget
 * and user, and pops back twice.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Account
import com.welrotor.diamondcoming.isavemoneygo.models.Category
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.welrotor.diamondcoming.isavemoneygo.models.Payee
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.welrotor.diamondcoming.isavemoneygo.utils.Util
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

import app.filter.model.FilterOption
import app.filter.ui.FilterOptionAdapter
import app.crash.CodeConstants as AppCodes

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray

class SplitCategoryFragment : BaseFragment() {

    /**
     * Set in onViewCreated from globalApplication; the current budget is read from it.
     */
    var iSaveMoneyApplication: ISaveMoneyApplication? = null
    lateinit var syncBudgetObject: SyncBudgetObject
    /**
     * Accounts keyed by gid and filled only by the account listener. Each read overwrites the
     * entry with the same gid, so duplicates collapse.
     */
    var accountMap: HashMap<String, Account> = hashMapOf()
    var payeeMap: HashMap<String, Payee> = hashMapOf()
    var categoryMap: HashMap<String, Category> = hashMapOf()
    /**
     * Spinner option lists: index 0 is always the placeholder with an empty first argument,
     * followed by the loaded entries sorted by value.
     */
    var comboBoxItemsPayee = ArrayList<FilterOption>()
    var comboBoxItemsAccount = ArrayList<FilterOption>()
    var comboBoxItemsSection = ArrayList<FilterOption>()
    lateinit var accountSpinnerAdapter: FilterOptionAdapter
    lateinit var payeeSpinnerAdapter: FilterOptionAdapter
    lateinit var categorySpinnerAdapter: FilterOptionAdapter
    lateinit var spinnerAccount: Spinner
    lateinit var spinnerPayee: Spinner
    lateinit var mFragmentView: View
    lateinit var sumOfCatgories: TextView
    /**
     * Holds only the row views, in the same order as expensesRows, which removeRow's paired
     * removeAt calls depend on.
     */
    lateinit var splitCategoriesContainer : LinearLayout
    lateinit var addExpenseBtn : ImageButton
    protected var myPreferences: MyPreferences? = null
    lateinit var currentDate: Calendar
    /**
     * One entry per visible row. Three rows are created up front and one more per add-button tap.
     */
    var expensesRows = ArrayList<SplitCategoryRow>()
    var mAlldata: JSONArray? = null
    var mDatabase: FirebaseFirestore? = null
    lateinit var accountListener: ListenerRegistration
    lateinit var payeeListener: ListenerRegistration
    lateinit var categoriesListener: ListenerRegistration

    var locale: Locale? = null
    var mBudgetGid: String? = null
    /**
     * Stay 0 when the budget has no data. Otherwise they hold the budget's start and end scaled by
     * 1000, and every row receives them as its bounds.
     */
    protected var minDate: Long = 0
    protected var maxDate: Long = 0
    protected var mTransactionDate: Calendar? = null

    private val appCode = "ism054"

    protected var mTag = "SplitCategoryFragment"

    override fun getTagText(): String {
        return mTag
    }

    companion object {
        /**
         * Kept in the companion, so all instances share one slot and each onCreateView replaces
         * it.
         */
        protected var set: AnimatorSet? = null

        @JvmStatic
        fun newInstance(extras: Bundle?): SplitCategoryFragment {
            val sl = SplitCategoryFragment()
            sl.arguments = extras
            return sl
        }
    }

    /**
     * Only inflates the layout and looks up views. Data loading waits for onViewCreated, which
     * needs these view fields already set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        mFragmentView = inflater.inflate(R.layout.fragment_split_category, container, false)
        mDatabase = FirebaseFirestore.getInstance()
        set = AnimatorInflater.loadAnimator(context, R.animator.property_alpha_animator) as AnimatorSet
        sumOfCatgories = mFragmentView.findViewById(R.id.sumOfCatgories)
        spinnerAccount = mFragmentView.findViewById(R.id.spinnerAccount)
        spinnerPayee = mFragmentView.findViewById(R.id.spinnerPayee)
        addExpenseBtn = mFragmentView.findViewById(R.id.addExpenseBtn)
        splitCategoriesContainer = mFragmentView.findViewById(R.id.splitCategoriesContainer)
        return mFragmentView

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items contributed by the host or earlier fragments, so only the
        // save menu is shown.
        menu.clear()
        inflater.inflate(R.menu.save_split_transaction, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Forces onCreateOptionsMenu to run again so the save item reappears when the fragment
            // resumes.
            it.invalidateOptionsMenu()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iSaveMoneyApplication = globalApplication as ISaveMoneyApplication
        val currentBudget = iSaveMoneyApplication!!.currentBudget
        // Without a budget the screen pops itself, but setup below still runs. minDate and maxDate
        // then stay 0.
        if (currentBudget == null) {
            hostActivityInterface.popBackStack()
        } else {
            syncBudgetObject = currentBudget
        }
        val budget = currentBudget?.budget
        if (budget != null) {
            // Example: a start_date of 1700 becomes a minDate of 1,700,000.
            minDate = budget.start_date * 1000L
            maxDate = budget.end_date * 1000L
        }
        myPreferences = MyPreferences(context)
        locale = CCurrency.getCurrencyCode(myPreferences!!.currency)
        mBudgetGid = myPreferences!!.currentId
        // The order matters. loadData creates categorySpinnerAdapter, which initRows and the add
        // button pass into each row, and reading the lateinit adapter before that would throw.
        loadData()
        initRows()
        // A row added here gets no rowIndex directly. updateRowNumbers at the end assigns it the
        // last position.
        addExpenseBtn.setOnClickListener {
            val rowObj =  SplitCategoryRow(requireContext(), layoutInflater, splitCategoriesContainer,
                childFragmentManager, categorySpinnerAdapter, minDate, maxDate)
            splitCategoriesContainer.addView(rowObj.mGroupMainWrapper)
            expensesRows.add(rowObj)
            rowObj.setOnDeleteRow(object : OnClickListener {
                override fun onClick(index: Int) {
                    removeRow(index)

                }
            })
            rowObj.setOnAmountChange(object : OnAmountChangeListener {
                override fun onChange(amount: Double, index: Int) {
                    updateSumOfCategories()

                }
            })
            updateRowNumbers()
        }
        // Shows a formatted zero until the first amount change triggers updateSumOfCategories.
        resetSumOfCategories()
        hostActivityInterface.setDrawerState(false)
    }

    /**
     * Recomputes the total from scratch by reading every row's amount text, not the amount passed
     * to the listener. Example: rows holding "12.50" and " 7.5 " give 20.0, formatted for the
     * currency locale.
     */
    private fun updateSumOfCategories() {
        var sum = 0.0
        for (row in expensesRows) {
            val textAmount = row.mTextAmount!!.text.toString()
            sum += Util.getDoubleFromString(textAmount.trim()).toDouble()
        }
        sumOfCatgories.text = CurrencyFormat.format(sum, locale)
    }

    private fun initRows() {
        // Replaces any previous list. Views already in the container are not removed here.
        expensesRows = ArrayList()
        // Creates exactly three rows, with indexes 0, 1 and 2.
        for (i in 0..2) {
            val rowObj =  SplitCategoryRow(requireContext(), layoutInflater, splitCategoriesContainer,
                childFragmentManager, categorySpinnerAdapter, minDate, maxDate)
            splitCategoriesContainer.addView(rowObj.mGroupMainWrapper)
            rowObj.rowIndex = i
            expensesRows.add(rowObj)
            rowObj.setOnDeleteRow(object : OnClickListener {
                override fun onClick(index: Int) {
                    removeRow(index)
                }
            })
            rowObj.setOnAmountChange(object : OnAmountChangeListener {
                override fun onChange(amount: Double, index: Int) {
                    updateSumOfCategories()

                }
            })
        }
        updateRowNumbers()

    }

    /**
     * Rebuilds the whole category option list on every call, and the listener calls it once per
     * read. The adapter ends up with the placeholder plus one option per map entry sorted by
     * value.
     */
    private fun loadCategories(){
        comboBoxItemsSection = ArrayList()
        val filterOptionArrayList: MutableList<FilterOption> = ArrayList()
        val defaultVal = getString(R.string.select_category_hint)
        comboBoxItemsSection.add(FilterOption("", defaultVal))
        // The map is non-null by type, so this check always passes.
        if (categoryMap != null) {
            for ((_, category) in categoryMap) {
                // Throws if a category arrives without a gid or title.
                val Id = category.gid!!
                val label = category.title!!
                val filterOption = FilterOption(Id, label)
                filterOptionArrayList.add(filterOption)
            }
        }
        // Sorting is skipped for zero or one entry, where the order cannot change.
        if (filterOptionArrayList.size > 1) {
            filterOptionArrayList.sortBy { it.value }
        }
        comboBoxItemsSection.addAll(filterOptionArrayList)
        categorySpinnerAdapter.setItems(comboBoxItemsSection)
    }

    /**
     * Same rebuild pattern as loadCategories, using payee names and a generic select hint as the
     * placeholder.
     */
    private fun loadPayee() {
        comboBoxItemsPayee = ArrayList()
        val filterOptionArrayList: MutableList<FilterOption> = ArrayList()
        val defaultVal = getString(R.string.base_select_text)
        comboBoxItemsPayee.add(FilterOption("", defaultVal))
        if (payeeMap != null) {
            for ((_, payee) in payeeMap!!) {
                val Id = payee.gid!!
                val label = payee.name!!
                val filterOption = FilterOption(Id, label)
                filterOptionArrayList.add(filterOption)
            }
        }
        if (filterOptionArrayList.size > 1) {
            filterOptionArrayList.sortBy { it.value }
        }
        comboBoxItemsPayee.addAll(filterOptionArrayList)
        payeeSpinnerAdapter!!.setItems(comboBoxItemsPayee)

    }

    /**
     * Sets up each source in the same order: a fresh map and adapter, an initial list that is only
     * the placeholder, then a snapshot listener that refills the map and rebuilds the list on each
     * read. onDestroy removes the three registrations.
     */
    private fun loadData() {
        val accountDao = FbAccount(mDatabase)
        comboBoxItemsAccount = ArrayList()
        val payeeDao = FbPayee(mDatabase)
        comboBoxItemsAccount = ArrayList()
        val categorieDao = FbCategory(mDatabase)
        comboBoxItemsAccount = ArrayList()
        accountMap = hashMapOf()
        this.accountSpinnerAdapter = FilterOptionAdapter(requireContext(), 0, ArrayList())
        // Fills the new adapter with the placeholder before it is attached, so the spinner is
        // never bound to an empty list.
        refreshAccounts()
        spinnerAccount.adapter = accountSpinnerAdapter
        accountListener = accountDao.forUserSync(myPreferences!!.getUserIdentifier(), object :
            OnEntryRead<Account> {
            override fun onRead(account: Account) {
                // Only accounts whose status passes AppCodes.isKnownCode enter the map. The list
                // is still rebuilt after every read, even when nothing was added.
                if(AppCodes.isKnownCode(account.status)){
                        accountMap[account.gid!!] = account
                }
                refreshAccounts()
            }

            // Deletions do not remove entries from accountMap, so a deleted account stays
            // selectable.
            override fun onDelete(account: Account?) {

            }

            override fun onError(error: ISAError) {

            }
        })
        payeeMap = hashMapOf()
        this.payeeSpinnerAdapter = FilterOptionAdapter(requireContext(), 0, ArrayList())
        spinnerPayee.adapter = payeeSpinnerAdapter
        loadPayee()
        payeeListener = payeeDao.forUserSync(myPreferences!!.getUserIdentifier(), object :
            OnEntryRead<Payee> {
            override fun onRead(payee: Payee) {
                if(AppCodes.isKnownCode(payee.status)){
                    payeeMap[payee.gid!!] = payee
                }
                loadPayee()
            }

            override fun onDelete(payee: Payee?) {
            }

            override fun onError(error: ISAError) {

            }
        })
        categoryMap = hashMapOf()
        this.categorySpinnerAdapter = FilterOptionAdapter(requireContext(), 0, ArrayList())
        loadCategories()
        // Categories are scoped to the budget id from preferences, while accounts and payees are
        // scoped to the user.
        categoriesListener = categorieDao.getForBudgetSync(mBudgetGid, object : OnEntryRead<Category> {
            override fun onRead(category: Category) {
                Log.v(mTag, category.title + " " + category.gid)
                // Unlike accounts and payees, categories are stored without a status check.
                categoryMap[category.gid!!] = category
                loadCategories()
            }

            // Rebuilds the list from the unchanged map, since the deleted category is not removed
            // from it.
            override fun onDelete(category: Category) {
                loadCategories()
            }

            override fun onError(error: ISAError) {
            }
        })

    }

    /**
     * Detaches the three Firestore listeners so their callbacks stop after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if( accountListener != null ) accountListener?.remove()
        if( payeeListener != null ) payeeListener?.remove()
        if( categoriesListener != null ) categoriesListener?.remove()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // validate, save
    private fun saveExpense() {
        // Validation runs over all rows before anything is written. Summing the error counts means
        // one invalid row blocks the whole save, and each row still runs its own validation.
        val expenseDao = FbExpense(mDatabase)
        var errors = 0
        for (row in expensesRows) {
            errors +=row.validate(requireContext())
        }
        if (errors > 0) return
        // The casts rely on the spinner adapters holding FilterOption items, which loadData
        // guarantees.
        val selectedPayee = spinnerPayee.selectedItem as FilterOption
        val selectedAccount = spinnerAccount.selectedItem as FilterOption
        for (row in expensesRows) {
            val expense = row.saveRow()
            // Payee fields are set only when the selected option's label is neither null nor
            // empty. Otherwise the expense keeps whatever saveRow produced.
            if ((selectedPayee.label!=null) && selectedPayee.label!="") {
                expense.payee_gid = selectedPayee.label
                expense.payee_str = selectedPayee.value
            }
            if ((selectedAccount.label!=null) && selectedAccount.label!="") {
                expense.account_gid = selectedAccount.label
                expense.account_str = selectedAccount.value
            }
            // Every expense from one save shares the same budget, user, payee and account. Only
            // the row data differs.
            expense.budget_gid = mBudgetGid
            expense.user_gid = myPreferences!!.getUserIdentifier()
            Log.v("SAVE_SPLIT", "Obj " + expense.toMap().toString())
            // Writes are not awaited, so the success toast below shows at once; a write that
            // fails later is reported with its own toast.
            val appContext = requireContext().applicationContext
            expenseDao.write(expense, object : OnEntryRead<Expense> {
                override fun onRead(entry: Expense) {
                }

                override fun onDelete(entry: Expense?) {
                }

                override fun onError(error: ISAError) {
                    Toast.makeText(appContext, R.string.alert_error_save, Toast.LENGTH_LONG).show()
                }
            })
        }
        //set the success message
        Toast.makeText(activity, R.string.alert_save_success, Toast.LENGTH_LONG).show()
        // Two entries are popped from the back stack, not one.
        hostActivityInterface.popBackStack()
        hostActivityInterface.popBackStack()
    }

    /**
     * Same rebuild pattern as loadPayee, using account names. Because the adapter's items are
     * replaced, the spinner's option list changes on every account read.
     */
    private fun refreshAccounts() {
        comboBoxItemsAccount = ArrayList()
        val filterOptionArrayList: MutableList<FilterOption> = ArrayList()
        comboBoxItemsAccount.clear()
        val defaultVal = getString(R.string.base_select_text)
        comboBoxItemsAccount.add(FilterOption("", defaultVal))
        if (accountMap != null) {
            for ((_, account) in accountMap!!) {
                val Id = account.gid!!
                val label = account.name!!
                val filterOption = FilterOption(Id, label)
                filterOptionArrayList.add(filterOption)
            }
        }
        if (filterOptionArrayList.size > 1) {
            filterOptionArrayList.sortBy { it.value }
        }
        comboBoxItemsAccount.addAll(filterOptionArrayList)
        accountSpinnerAdapter.setItems(comboBoxItemsAccount)
    }

    /**
     * Expects position to be the row's current index. Removing the same position from both the
     * list and the container keeps them aligned, because rows are only ever appended to both
     * together.
     */
    private fun removeRow(position: Int) {
        Log.d("IndexSelected", "Index: $position")
        expensesRows.removeAt(position)
        splitCategoriesContainer.removeViewAt(position)
        // Renumbers the remaining rows. Example: deleting index 1 of three rows moves the old row
        // 2 to index 1.
        updateRowNumbers()
    }

    /**
     * Gives each row its position in expensesRows, from 0 to size minus 1.
     */
    private fun updateRowNumbers() {
        var i = 0
        for (expenseRow in expensesRows) {
            expenseRow.updateRorNumber(i)
            i++
        }
    }

    private fun resetSumOfCategories() {
        sumOfCatgories!!.text = CurrencyFormat.format(0.0, locale)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var id = item.itemId
        // Only the save item is handled here. Everything else goes to the superclass.
        if (id == R.id.action_save_split) {
            saveExpense()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only closes the keyboard and returns true. The log calls this consuming the back press, and
     * this method does not leave the screen.
     */
    override fun onBackPressed(): Boolean {
        Log.v("iSaveMoney", "New expense consuming back button ")
        closeKeyboard()
        return true
    }
}
