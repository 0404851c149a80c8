/*
 * Shows one account's transactions with a date range, a tab filter and two balance lines, and lets
 * the user toggle, delete or open a transaction. SyncAccountTransaction delivers the account and
 * its transactions to loadTransactions' callback, which rebuilds transactionMap (used for per-type
 * totals) and the date-sorted activeList. applyDateFilter then cuts activeList to the date range,
 * then filterByType cuts it to the selected tab, and the result goes to a new
 * AccountDetailsAdapter. The order matters: onCreate sets accountGid and mDatabase, initViews
 * binds views and preferences, and startDate/endDate must exist before loadTransactions, because
 * every update ends in applyDateFilter. Row clicks toggle checked state or delete through the Fb*
 * helpers, using positions in the adapter's filtered list.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncAccountTransaction
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.adapter.AccountDetailsAdapter
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer
import com.welrotor.diamondcoming.isavemoneygo.domaines.AccountObject
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.pelrivel.featuresmodule.settings.ImportSettings
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents
import java.util.Calendar
import java.util.Locale

/**
 * Created through newInstance, which puts the account id under the "gid" argument. Transaction
 * types are handled as 1 (FbIncome), 2 (FbExpense), and 3 and 4 (FbTransfer). In the balances,
 * types 1 and 3 add and types 2 and 4 subtract.
 */
class AccDetailsFragment : BaseFragment() {
    lateinit var adapter: AccountDetailsAdapter
    lateinit var balanceAvailable: TextView
    lateinit var balanceChecked: TextView
    lateinit var endDate: Calendar
    lateinit var noRecordFound: RelativeLayout
    /**
     * Set in onAttach and passed to the adapter and the layout manager. Other calls in this class
     * use getContext() or requireContext() instead.
     */
    private var context: Context? = null
    lateinit var rev_transactions: RecyclerView
    lateinit var rlEndDate: RelativeLayout
    lateinit var rlStartDate: RelativeLayout
    lateinit var startDate: Calendar
    /**
     * Assigned in onCreate. loadTransactions dereferences it with !!, so it must not run before
     * onCreate.
     */
    var mDatabase: FirebaseFirestore? = null
    lateinit var tabLayout: TabLayout
    lateinit var textDateEnd: TextView
    lateinit var textDateStart: TextView
    /**
     * myPreferences and locale are set in initViews. updateCheckedBalance uses myPreferences!!, so
     * showTransactions must not run before initViews.
     */
    var myPreferences: MyPreferences? = null
    var locale: Locale? = null
    var appLogger = TaggedLogger(TAG)
    /**
     * Replaced on every sync update. updateAvailableBalance reads its balance and insert_date, and
     * deleteTransaction reads its gid.
     */
    var mAccountObject: AccountObject = AccountObject()

    /**
     * Only one listener is kept. The previous one is stopped before it is replaced, and the
     * current one is stopped in onDetach.
     */
    var mSyncAccountTransaction: SyncAccountTransaction? = null
    /**
     * Read from the "gid" argument in onCreate, and left empty when no arguments are set.
     */
    private var accountGid: String = ""
    /**
     * The full, unfiltered, date-sorted list from the latest sync. Each filter pass builds new
     * lists from it and does not change it.
     */
    private var activeList: ArrayList<Transaction> =  ArrayList()
    /**
     * Keyed by transaction gid, with a null gid stored under "", so several null-gid transactions
     * collapse into one entry. The sum functions read this map, so their totals cover every
     * transaction of the account, not just the visible date range.
     */
    private var transactionMap: HashMap<String, Transaction> = HashMap()
    private var dateFormat: String = "MM/dd/yyyy"
    /**
     * Compared against string resources in filterByType. If this starting value matches none of
     * them, the else branch returns an empty list until a tab is selected.
     */
    private var searchFor: String = "ALL"

    override fun getTagText(): String {
        return TAG
    }

    /**
     * sortBy sorts in place, ascending by datetime, and returns the same list instance. The
     * caller's list is therefore reordered too.
     */
    private fun sortListByDate(list: ArrayList<Transaction>): ArrayList<Transaction> {
        if (list.size > 1) {
            list.sortBy { it.datetime }
        }
        return list
    }

    /**
     * Totals type 2 entries over the whole map. For example, expenses of 12.5 and 7.5 give 20.0.
     */
    fun sumExpense(): Double {
        var summed = 0.0
        for ((_, value) in transactionMap.entries) {
            if (value.type == 2)
                summed += value.value
        }
        return summed
    }

    /**
     * Totals type 1 entries over the whole map and logs each one. With no income, the result is
     * 0.0.
     */
    fun sumIncome(): Double {
        var summed = 0.0
        appLogger.info("sumIncome() Start.... ")
        for ((_, value) in transactionMap.entries) {
            if (value.type == 1) {
                appLogger.info("sumIncome()  ::" + value.description + " = " + value.value)
                summed += value.value
            }
        }
        return summed
    }

    /**
     * Totals type 3 entries over the whole map. deleteTransaction writes this total after a type 3
     * deletion.
     */
    fun sumTransferIn(): Double {
        var summed = 0.0
        for ((_, value) in transactionMap.entries) {
            if (value.type == 3)
                summed += value.value
        }
        return summed

    }

    /**
     * Totals type 4 entries over the whole map. deleteTransaction writes this total after a type 4
     * deletion.
     */
    fun sumTransferOut(): Double {
        var summed = 0.0
        for ((_, value) in transactionMap.entries) {
            if (value.type == 4)
                summed += value.value
        }
        return summed
    }

    /**
     * (checked + 1) % 2 flips 0 to 1 and 1 to 0. The transaction is changed in place before
     * checkItem persists it by gid, and then the adapter is redrawn. A type outside 1 to 4 is not
     * written, but the adapter is still refreshed. The checked-balance line is recalculated only
     * in showTransactions, not here.
     */
    private fun toggleTransactionChecked(transaction: Transaction, position: Int) {

        when (transaction.type) {
            1 -> FbIncome(mDatabase).apply {
                transaction.checked = (transaction.checked + 1) % 2
                checkItem(transaction.gid, transaction.checked)
            }
            2 -> FbExpense(mDatabase).apply {
                transaction.checked = (transaction.checked + 1) % 2
                checkItem(transaction.gid, transaction.checked)
            }
            3, 4 -> FbTransfer(mDatabase).apply {
                transaction.checked = (transaction.checked + 1) % 2
                checkItem(transaction.gid, transaction.checked)

            }
        }
        adapter.mItems[position] = transaction
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns early before the first data arrives, because the adapter is only created in
     * showTransactions. The checked-box handler does the same toggle, so either box simply flips
     * the state.
     */
    private fun uncheckedBoxClicked(position: Int) {
        if (!::adapter.isInitialized) {
            return
        }
        adapter.mItems[position].let {
            val t = it as Transaction
            appLogger.info("" + t.gid + " " + t.checked + " " + t.description)

            toggleTransactionChecked(t, position)
        }
    }

    /**
     * Calculates the checked balance from the filtered list and builds a new adapter on every
     * call. Sorting here reorders the list passed in.
     */
    private fun showTransactions(activeList: ArrayList<Transaction>) {
        updateCheckedBalance(activeList)
        adapter = AccountDetailsAdapter(sortListByDate(activeList), context)
        rev_transactions.adapter = adapter
        updateEmptyState(activeList)
    }

    /**
     * A null or empty list shows the empty-state layout. Anything else hides it.
     */
    private fun updateEmptyState(listToCheck: ArrayList<Transaction>?) {
        if (listToCheck.isNullOrEmpty()) {
            noRecordFound.visible()
        } else {
            noRecordFound.gone()

        }
    }

    /**
     * Same guard and toggle as uncheckedBoxClicked. The position refers to the adapter's filtered
     * list.
     */
    private fun checkedBoxClicked(position: Int) {
        if (!::adapter.isInitialized) {
            return
        }
        adapter.mItems[position].let {
            val t = it as Transaction
            appLogger.info("" + t.gid + " " + t.checked + " " + t.description)
            toggleTransactionChecked(t, position)
        }

    }

    /**
     * The position indexes adapter.mItems, the filtered list currently shown, not activeList.
     */
    private fun deleteTransactionAt(position: Int) {
        if (!::adapter.isInitialized) {
            return
        }

        deleteTransaction(adapter.mItems[position])
    }

    /**
     * Removes the entry from transactionMap first, so the total calculated in the read callback
     * already leaves it out. The callback then reads the stored record by gid, deletes it, and
     * writes only the total for that type. For example, with incomes of 100 and 40, deleting the
     * 40 writes updateSumIncomes(gid, 100.0). activeList and the adapter are not changed here;
     * loadTransactions' onUpdate is what rebuilds them.
     */
    private fun deleteTransaction(trans: Transaction?) {
        val fbExpense: FbExpense
        val fbIncome: FbIncome
        val fbTransfer: FbTransfer
        val fbAccount = FbAccount(mDatabase)

        if (trans == null)
            return
        transactionMap.remove(trans.gid ?: "")

        when (trans.type) {
            1 -> {
                fbIncome = FbIncome(mDatabase)
                fbIncome.getFromChildGid(trans.gid,object : OnEntryRead<Income> {
                    override fun onRead(obj: Income) {
                        fbIncome.delete(obj)
                        // Totals are written only when the synced account has a non-empty gid.
                        if (mAccountObject != null && mAccountObject.gid != null && mAccountObject.gid != "") {
                            fbAccount.updateSumIncomes(mAccountObject.gid, sumIncome())
                        }
                    }
                    override fun onDelete(obj: Income?) {}
                    override fun onError(error: ISAError) {}
                })


            }
            // Expense records are fetched with get, while income records above use
            // getFromChildGid.
            2 -> {
                fbExpense = FbExpense(mDatabase)
                fbExpense.get(trans.gid,object : OnEntryRead<Expense> {
                    override fun onRead(obj: Expense) {
                        fbExpense.delete(obj)
                        if (mAccountObject != null && mAccountObject.gid != null && mAccountObject.gid != "") {
                            fbAccount.updateSumExpenses(mAccountObject.gid, sumExpense())
                        }
                    }

                    override fun onDelete(obj: Expense?) {}
                    override fun onError(error: ISAError) {}
                })

            }
            3 -> {
                fbTransfer = FbTransfer(mDatabase)
                fbTransfer.get(trans.gid,object : OnEntryRead<Transfer> {
                    override fun onRead(obj: Transfer) {
                        fbTransfer.delete(obj)
                        if (mAccountObject != null && mAccountObject.gid != null && mAccountObject.gid != "") {
                            fbAccount.updateSumTransferIn(mAccountObject.gid, sumTransferIn())
                        }
                    }
                    override fun onDelete(obj: Transfer?) {}
                    override fun onError(error: ISAError) {}
                })

            }
            4 -> {
                fbTransfer = FbTransfer(mDatabase)
                fbTransfer.get(trans.gid,object : OnEntryRead<Transfer> {
                    override fun onRead(obj: Transfer) {
                        fbTransfer.delete(obj)
                        if (mAccountObject != null && mAccountObject.gid != null && mAccountObject.gid != "") {
                            fbAccount.updateSumTransferOut(mAccountObject.gid, sumTransferOut())
                        }
                    }
                    override fun onDelete(obj: Transfer?) {}
                    override fun onError(error: ISAError) {}
                })

            }
        }
    }

    /**
     * Writes the range labels, then keeps only transactions whose time in seconds, scaled to
     * milliseconds, falls inside the range, with both ends included. externalBalance nets the
     * transactions in the range before the tab filter, so it does not depend on the selected tab.
     * For example, an income of 50, an expense of 20 and a type 4 transfer of 10 in range give 20.
     */
    private fun applyDateFilter() {
        textDateStart.text =  DateFormatterClass.formatInput(startDate.timeInMillis, getContext() )
        textDateEnd.text =  DateFormatterClass.formatInput(endDate.timeInMillis, getContext() )

        var externalBalance = 0.0
        val tempList = ArrayList<Transaction>()
        for (t in activeList) {

            // transaction datetime is stored in seconds
            if (startDate.timeInMillis <= 1000L * t.datetime &&  endDate.timeInMillis >= 1000L * t.datetime ) {
                if(t.type == 1 || t.type == 3) {
                    externalBalance += t.value
                } else {
                    externalBalance -= t.value
                }
                tempList.add(t)
            }

        }

        showTransactions(filterByType(tempList))
        // The range is passed in seconds, the same unit as transaction datetime.
        updateAvailableBalance( externalBalance,startDate.timeInMillis/1000, endDate.timeInMillis/1000)
    }


    /**
     * Matches the tab text against the same string resources used to build the tabs. The going_out
     * tab keeps types 2 and 4, and the coming_in tab keeps types 1 and 3.
     */
    private fun filterByType(tempList: java.util.ArrayList<Transaction>): java.util.ArrayList<Transaction> {
        var filteredList = ArrayList<Transaction>()
        when {
            searchFor == getString(R.string.all) -> {
                filteredList.addAll(tempList)
            }
            searchFor == getString(R.string.going_out) -> {
                for (t in tempList) {
                    if(t.type == 2 || t.type == 4)
                        filteredList.add(t)

                }
            }
            searchFor == getString(R.string.coming_in) -> {
                for (t in tempList) {
                    if(t.type == 1 || t.type == 3)
                        filteredList.add(t)

                }
            }
            else -> {

            }
        }
        return filteredList
    }

    /**
     * Sets up swipe-to-reveal row actions and click handling. The dismiss callbacks only log and
     * always allow a swipe. Deletion happens only through the txt_delete click, which then lets
     * the swipe listener finish the pending dismiss.
     */
    private fun initRecyclerView(recyclerViewData: RecyclerView) {

        // init swipe to dismiss logic
        recyclerViewData.setHasFixedSize(true)

        var swipeToDismissTouchListener: SwipeToDismissTouchListener<RecyclerViewAdapter> =
            SwipeToDismissTouchListener(
                RecyclerViewAdapter(recyclerViewData),
                object : SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
                    override fun canDismiss(position: Int): Boolean {
                        Log.d("DISSMISSLISTNER", "1>>> " + position + " clicked")
                        return true
                    }

                    override fun onDismiss(view: RecyclerViewAdapter?, position: Int) {
                        Log.d("DISSMISSLISTNER", ">>> " + position + " clicked")
                    }
                })

        recyclerViewData.setOnTouchListener(swipeToDismissTouchListener)
        // Registers the swipe listener's own scroll listener alongside its touch handler.
        recyclerViewData.addOnScrollListener(swipeToDismissTouchListener.makeScrollListener() as RecyclerView.OnScrollListener)

        recyclerViewData.addOnItemTouchListener(SwipeableItemClickListener(activity,
            object : OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {

                    when (view.id) {
                        R.id.checked_box -> {
                            checkedBoxClicked(position)
                            // Closes any swiped row after a checkbox toggle, so no row stays in
                            // the delete state.
                            swipeToDismissTouchListener.undoPendingDismiss()
                        }

                        R.id.unchecked_box -> {
                            uncheckedBoxClicked(position)
                            swipeToDismissTouchListener.undoPendingDismiss()
                        }

                        R.id.txt_undo -> {
                            swipeToDismissTouchListener.undoPendingDismiss()
                        }


                        R.id.txt_delete -> {
                            deleteTransactionAt(position)
                            swipeToDismissTouchListener.processPendingDismisses()
                        }

                        else -> {
                            appLogger.info("On Select row")
                            // A tap anywhere else on the row loads the full record by gid and
                            // hands it to the host. Expenses and incomes go into the bundle as
                            // Gson JSON together with their budget gid. Transfers go in as a
                            // Parcelable. Each type uses its own gotoFragment code.
                            var transaction = adapter[position]


                            if(transaction != null) {
                            appLogger.info(transaction.type.toString() + " == 2")

                                if(transaction.type == 2) {
                                    val f = FbExpense(mDatabase)

                                    f.get(transaction.gid,object : OnEntryRead<Expense> {
                                        override fun onRead(expense: Expense?) {
                                            val bundle = Bundle()
                                            bundle.putString("expense", Gson().toJson(expense))
                                            bundle.putString("budgetGid", expense?.budget_gid)
                                            bundle.putBoolean("isMinimal", true)
                                            hostActivityInterface.gotoFragment(3,bundle)
                                        }

                                        override fun onDelete(obj: Expense?) {}
                                        // A failed read shows the error description as a short
                                        // toast and does not navigate.
                                        override fun onError(error: ISAError) {
                                            Toast.makeText(getContext(),error.description,Toast.LENGTH_SHORT).show()
                                        }
                                    })




                                } else if (transaction.type == 1) {
                                    var f = FbIncome(mDatabase)

                                    f.get(transaction.gid,object : OnEntryRead<Income> {
                                        override fun onRead(income: Income?) {
                                            val bundle = Bundle()
                                            bundle.putString("income", Gson().toJson(income))
                                            bundle.putString("budgetGid", income?.budget_gid)
                                            bundle.putBoolean("isMinimal", true)
                                            hostActivityInterface.gotoFragment(4,bundle)
                                        }

                                        override fun onDelete(obj: Income?) {}
                                        override fun onError(error: ISAError) {
                                            Toast.makeText(getContext(),error.description,Toast.LENGTH_SHORT).show()
                                        }
                                    })


                                } else if (transaction.type == 4 || transaction.type == 3) {
                                    val f = FbTransfer(mDatabase)

                                    f.get(transaction.gid,object : OnEntryRead<Transfer> {
                                        override fun onRead(transfer: Transfer?) {
                                            val bundle = Bundle()
                                            bundle.putParcelable("transfer", transfer)
                                            bundle.putBoolean("isMinimal", true)
                                            hostActivityInterface.gotoFragment(90,bundle)
                                        }
                                        override fun onDelete(obj: Transfer?) {}
                                        override fun onError(error: ISAError) {
                                            Toast.makeText(getContext(),error.description,Toast.LENGTH_SHORT).show()
                                        }
                                    })



                                }
                            }
                        }
                    }

                }
            }))


    }

    /**
     * Must run before loadTransactions, because it binds every view and the currency locale that
     * the balance updates use.
     */
    private fun initViews(rootView: View) {
        hostActivityInterface.setTitleForFragment("Transactions", false)

        // The !! asserts that each view exists in fr_account_transaction. A missing id fails here.
        rev_transactions = rootView.findViewById(R.id.rev_transactions)!!
        noRecordFound = rootView.findViewById(R.id.empty_recyclerView)!!
        tabLayout = rootView.findViewById(R.id.tabLayout)!!
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.going_out)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.coming_in)))
        textDateStart = rootView.findViewById(R.id.textDateStart)!!
        balanceChecked = rootView.findViewById(R.id.balanceChecked)!!
        balanceAvailable = rootView.findViewById(R.id.balanceAvailable)!!
        textDateEnd = rootView.findViewById(R.id.textDateEnd)!!
        rlStartDate = rootView.findViewById(R.id.rlStartDate)!!
        rlEndDate = rootView.findViewById(R.id.rlEndDate)!!
        myPreferences = MyPreferences(getContext())
        locale = CCurrency.getCurrencyCode(myPreferences!!.currency)


        initRecyclerView(rev_transactions)

        setupLayoutManager()




        // The listener is registered after the tabs are added, so adding them does not call
        // applyDateFilter. That call reads startDate and endDate, which onViewCreated sets only
        // after initViews returns. The tab text is trimmed before filterByType compares it.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
               searchFor = tab.text.toString().trim()
                applyDateFilter()

            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })



        dateFormat = ImportSettings(requireContext()).getDateFormat()


        // Captured once, so both dialogs open at the date when initViews ran, not at the currently
        // selected range.
        val currentDate = Calendar.getInstance()

        // If the new start is after the end, the end is moved to 7 days after the start. For
        // example, picking a start 3 days after the current end pushes the end to start plus 7.
        val date_start_listener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            startDate.set(Calendar.YEAR, year)
            startDate.set(Calendar.MONTH, monthOfYear)
            startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            if(endDate.timeInMillis < startDate.timeInMillis) {
                endDate.timeInMillis = startDate.timeInMillis
                endDate.add(Calendar.DATE,7)
            }
            applyDateFilter()

        }

        val dateEnd = Calendar.getInstance()
        // Mirrors the start listener. An end before the start moves the start to 7 days before the
        // new end.
        val date_end_listener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            endDate.set(Calendar.YEAR, year)
            endDate.set(Calendar.MONTH, monthOfYear)
            endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            if(endDate.timeInMillis < startDate.timeInMillis) {
                startDate.timeInMillis = endDate.timeInMillis
                startDate.add(Calendar.DATE,-7)
            }
            applyDateFilter()
        }

        rlStartDate.setOnClickListener {
            DatePickerDialog(requireContext(), R.style.AlertDialogThemeAccentText, date_start_listener, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).show()
        }

        rlEndDate.setOnClickListener {
            DatePickerDialog(requireContext(), R.style.AlertDialogThemeAccentText, date_end_listener, dateEnd.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).show()
        }

    }

    /**
     * Clears the old list and stops any earlier listener before starting a new one, so only one
     * subscription feeds this fragment.
     */
    private fun loadTransactions() {

        activeList.clear()
        mAccountObject.reset()
        if (mSyncAccountTransaction != null) {
            mSyncAccountTransaction!!.onStopListen()
        }

        mSyncAccountTransaction = SyncAccountTransaction(
            mDatabase!!,
            accountGid,
            object : SyncAccountTransaction.OnRequestUpdateAccount {
                // Each update replaces the account, rebuilds the map and the sorted list from
                // scratch, and reapplies the current date range and tab.
                override fun onUpdate(newAccountObject: AccountObject, transactionList: ArrayList<Transaction>) {
                    mAccountObject = newAccountObject
                    transactionMap.clear()
                    for (t in transactionList) {
                        transactionMap[t.gid ?: ""] = t
                    }
                    activeList = sortListByDate(transactionList)
                    applyDateFilter()
                }
            },
             object : SyncAccountTransaction.OnDeletedAccount {
                // An account deletion is received but nothing is done.
                override fun accountDeleted() {

                }
            })

        mSyncAccountTransaction?.onStartListen()

    }




    /**
     * Only rows with checked == 1 count. Types 2 and 4 subtract and all other types add. For
     * example, a checked income of 100, a checked expense of 30 and an unchecked expense of 50
     * give 70. The currency code is read from preferences on each call.
     */
    private fun updateCheckedBalance(activeList: java.util.ArrayList<Transaction>) {
        var summedChecked = 0.0
       for (t in activeList) {
            if(t.checked == 1) {
                if(t.type == 4 || t.type == 2) {
                    summedChecked -= t.value
                } else {
                    summedChecked += t.value
                }

            }
        }

        var currencyCode = CCurrency.getCurrencyCode(myPreferences!!.currency)
        balanceChecked.text = CurrencyFormat.format(summedChecked,currencyCode)
    }



    /**
     * Adds the account's stored balance only when its insert_date is not after the end of the
     * range, both in seconds. For example, an in-range net of 20 and a balance of 500 give 520. A
     * range that ends before the insert date shows only 20.
     */
    private fun updateAvailableBalance( externalBalance: Double,minDate: Long, maxDate: Long) {

        var newAccBalance = externalBalance
        if(mAccountObject.insert_date <=  maxDate) {
            newAccBalance += mAccountObject.balance
        }
        balanceAvailable.text = CurrencyFormat.format(newAccBalance,locale)

    }

    /**
     * activeList is still empty at this point, so the empty state starts out visible.
     */
    private fun setupLayoutManager() {
        rev_transactions.layoutManager = LinearLayoutManager(context)
        updateEmptyState(activeList)

    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the adapter and the layout manager.
        this.context = context
    }

    /**
     * Reads the account id and the Firestore instance before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            accountGid = requireArguments().getString("gid") ?: ""
        }
        mDatabase = FirebaseFirestore.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fr_account_transaction, container, false)
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stops the sync listener, so its updates no longer reach this fragment's views.
     */
    override fun onDetach() {
        super.onDetach()
        if (mSyncAccountTransaction != null) {
            mSyncAccountTransaction!!.onStopListen()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * onStart and onStop log the screen entry and exit in pairs.
     */
    override fun onStart() {
        super.onStart()
        AnalyticsEvents.logScreenView("AccountDetailsActivity", "AccDetailsFragment", requireContext())
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.logScreenExit("AccountDetailsActivity", "AccDetailsFragment", requireContext())
    }

    /**
     * The order is required: views first, then the default range (now back 30 days, same time of
     * day), then the sync that calls applyDateFilter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        endDate = Calendar.getInstance()
        startDate = Calendar.getInstance()
        startDate.add(Calendar.DATE,-30)
        loadTransactions()
    }

    companion object {
        const val TAG = "AccDetailsFragment"

        /**
         * The caller's bundle is used as is, so it must carry "gid". Otherwise accountGid stays
         * empty.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle): AccDetailsFragment {
            val frAccountTransactions = AccDetailsFragment()
            frAccountTransactions.arguments = bundle
            return frAccountTransactions
        }

        /**
         * Puts the id under the same "gid" key that onCreate reads.
         */
        @JvmStatic
        fun newInstance(accountGid: String): AccDetailsFragment {
            val accountTransactionsFragment = AccDetailsFragment()
            val args = Bundle()
            args.putString("gid", accountGid)
            accountTransactionsFragment.arguments = args
            return accountTransactionsFragment
        }
    }
}
