/*
 * Shows the user's incomes and expenses between two chosen dates in one list, with totals,
 * filtering, tap-to-open and swipe-to-trash. onCreateView sets up preferences and Firestore, and
 * onViewCreated wires the views, adapter and date pickers, then opens on the last seven days
 * through showDateRange. That method zeroes the totals and calls loadTransactions, which runs two
 * separate queries whose callbacks each append rows, add to a total and cache the loaded models by
 * gid in incomeObj and expenseObj. moveToTrash reads those caches to save an entry with status 2,
 * and UndoExpenseDelete or UndoIncomeDelete saves it back with status 1 and reinserts the row.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filter.ui.FilterDialog
import app.ui.helpers.ColorHelper
import com.welrotor.diamondcoming.isavemoneygo.Dialog.DatePickerFragment
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction
import com.welrotor.diamondcoming.isavemoneygo.listadapters.DayBookAdaptor
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.welrotor.diamondcoming.isavemoneygo.utils.Util
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.ArrayList
import java.util.Calendar

class TransactionsFragment : BaseFragment(), DatePickerDialog.OnDateSetListener {

    override fun getTagText(): String {
        return tagText
    }

    /**
     * Always returns true; the log text describes this as the fragment consuming the back button.
     */
    override fun onBackPressed(): Boolean {
        Log.v("iSaveMoney", "Payee Frament consuming back button ")
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)

        myPreferences = MyPreferences(context)
        // mDatabase is only assigned here, and every FbIncome and FbExpense built later takes it,
        // so this must run before onViewCreated starts the first load.
        mDatabase = FirebaseFirestore.getInstance()
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_transactions, container, false)
        toolbar = rootView!!.findViewById(R.id.my_awesome_toolbar)
        return rootView
    }

    /**
     * Packs mActionSelectionDialog and the picked year, month and day into a Bundle under the keys
     * action, year, month and day, and hands it to dialogResponse.
     */
    override fun onDateSet(dialog: DatePickerDialog, year: Int, month: Int, day: Int) {
        val bundle = Bundle()
        bundle.putInt("action", mActionSelectionDialog)
        bundle.putInt("year", year)
        bundle.putInt("month", month)
        bundle.putInt("day", day)
        dialogResponse(bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * No menu item is handled here; every selection goes on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.itemId
        return super.onOptionsItemSelected(item)
    }


    /**
     * The filter works on what the adapter already holds: the chosen type, sort and order go
     * straight to applyFilter and no new query is made here.
     */
    private fun showFilterDialog() {
        val dialog = FilterDialog()
        dialog.setListener(object : FilterDialog.OnFilterSelectedListener {
            override fun onSelect(type: Int, sortBy: Int, order: Int) {
                mAdapter!!.applyFilter(type, sortBy, order)
            }
        })
        dialog.show(childFragmentManager, "TransactionsFilterDg")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        hostActivityInterface.setTitleForFragment(getString(R.string.transaction_title), false)
        hostActivityInterface.setOptionButtons(intArrayOf())
        // The views are looked up on rootView, which onCreateView must have set, so this method
        // depends on that one having run first.
        recyclerView = rootView!!.findViewById<View>(R.id.listTransactions) as RecyclerView
        mStartDate = rootView!!.findViewById<View>(R.id.start_date) as TextView
        filterButton = rootView?.findViewById(R.id.filterTransactions)
        mEndDate = rootView!!.findViewById<View>(R.id.end_date) as TextView
        mTotalExpense = rootView!!.findViewById<View>(R.id.total_expense) as TextView
        mTotalIncome = rootView!!.findViewById<View>(R.id.total_income) as TextView
        mMonthsView = rootView!!.findViewById<View>(R.id.months) as LinearLayout
        mDataSet = ArrayList()
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        // The adapter starts on an empty list; loadTransactions resets it and fills it once the
        // queries answer.
        mAdapter = DayBookAdaptor(mDataSet, context)
        recyclerView!!.adapter = mAdapter
        // Adds the swipe and click handling to the list; it reads mAdapter, so it must follow the
        // line that sets it.
        init(recyclerView!!)
        myPreferences = MyPreferences(context)
        mStartDate!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val customPickerFragment = DatePickerFragment.newInstance(Bundle())
                customPickerFragment.setListener(object : DatePickerFragment.OnDateSelected {
                    override fun onSelected(calendar: Calendar) {
                        // The calendars are created further down in this method, after the
                        // listeners, but only a click reaches this code, so they exist by then.
                        mStartDateCal!!.timeInMillis = calendar.timeInMillis
                        // A start after the end pushes the end to the start plus 7*24*3600*1000 =
                        // 604,800,000 ms: picking 10 March while the end is 5 March moves the end
                        // to 17 March, at the same time of day as the start.
                        if (mStartDateCal!!.timeInMillis > mEndDateCal!!.timeInMillis) {
                            mEndDateCal!!.timeInMillis = mStartDateCal!!.timeInMillis + 7 * 24 * 3600 * 1000
                        }
                        showDateRange(mStartDateCal!!.timeInMillis, mEndDateCal!!.timeInMillis)
                    }
                })
                customPickerFragment.show(childFragmentManager, "date_picker")
            }
        })
        mEndDate!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val customPickerFragment = DatePickerFragment.newInstance(Bundle())
                customPickerFragment.setListener(object : DatePickerFragment.OnDateSelected {
                    override fun onSelected(calendar: Calendar) {
                        mEndDateCal!!.timeInMillis = calendar.timeInMillis
                        // Mirrors the start picker: an end before the start pulls the start to the
                        // end minus seven days, so the range is never reversed.
                        if (mEndDateCal!!.timeInMillis < mStartDateCal!!.timeInMillis) {
                            mStartDateCal!!.timeInMillis = mEndDateCal!!.timeInMillis - 7 * 24 * 3600 * 1000
                        }
                        // Each pick reloads the list and totals for the new range.
                        showDateRange(mStartDateCal!!.timeInMillis, mEndDateCal!!.timeInMillis)
                    }
                })
                customPickerFragment.show(childFragmentManager, "date_picker")
            }
        })

        // Default range is now minus seven days to now; widened to whole days by showDateRange it
        // covers eight calendar days, for example 3 March 00:00 to 10 March end of day when opened
        // on 10 March.
        mStartDateCal = Calendar.getInstance()
        mStartDateCal!!.add(Calendar.DATE, -7)
        mEndDateCal = Calendar.getInstance()

        showDateRange(mStartDateCal!!.timeInMillis, mEndDateCal!!.timeInMillis)

        // filterButton is looked up with a safe call, so a layout without it just leaves the
        // filter unreachable instead of throwing.
        filterButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showFilterDialog()
            }
        })
    }

    private fun init(recyclerView: RecyclerView) {
        recyclerView.setHasFixedSize(true)
        // This wrapper is built only for the swipe listener; rows are read from and removed
        // through mAdapter.
        val adapter =
            RecyclerViewAdapter(recyclerView)
        // The DismissCallbacks represent the callbacks that are called on dismissing the items.
        val dismissCallbacks: SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> =
            TransactionsDismissCallbacks()
        // Create a touch listener that works for the RecyclerView, and pass the adapter and the
        // DismissCallbacks.
        val touchListener = SwipeToDismissTouchListener(adapter, dismissCallbacks)
        recyclerView.setOnTouchListener(touchListener)
        // The same touch listener also supplies the scroll listener, so swipe and scroll events
        // reach one object.
        recyclerView.addOnScrollListener(touchListener.makeScrollListener() as RecyclerView.OnScrollListener)
        recyclerView.addOnItemTouchListener((SwipeableItemClickListener(
            activity,
            object : OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The clicked child's id picks the action: the delete button, the undo button,
                    // or anything else, which opens the row.
                    when (view.id) {
                        R.id.txt_delete -> {
                            // The row is removed and its status saved before the pending swipe is
                            // completed.
                            moveToTrash(position, view)
                            touchListener!!.processPendingDismisses()

                        }
                        // Only the swipe listener's pending dismiss is undone here; the saved
                        // status is set back by the snackbar action that moveToTrash shows.
                        R.id.txt_undo -> touchListener!!.undoPendingDismiss()
                        else -> {
                            // A tapped row reloads its full record from the database by gid rather
                            // than using the cached models.
                            val transaction = mAdapter!!.get(position)
                            // Type 28 is an expense, 27 an income
                            if (transaction.type == 28) {
                                val expenseDb = FbExpense(mDatabase)
                                expenseDb.get(transaction.gid, object : OnEntryRead<Expense> {
                                    override fun onRead(expense: Expense?) {
                                        val bundle = Bundle()
                                        // The model goes on as Gson JSON under expense, with its
                                        // budget gid and isMinimal set to true, to the screen the
                                        // host opens for code 3.
                                        bundle.putString("expense", Gson().toJson(expense))
                                        bundle.putString("budgetGid", expense?.budget_gid)
                                        bundle.putBoolean("isMinimal", true)
                                        hostActivityInterface.gotoFragment(
                                            3,
                                            bundle
                                        )
                                    }

                                    override fun onDelete(expense: Expense?) {

                                    }

                                    // A failed load shows its description in a short toast and
                                    // nothing is opened.
                                    override fun onError(error: ISAError) {
                                        Toast.makeText(
                                            context,
                                            error.description,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                            } else if (transaction.type == 27) {
                                val incomeDb = FbIncome(mDatabase)
                                incomeDb.get(transaction.gid, object : OnEntryRead<Income> {
                                    // Same hand-off as for expenses, under the key income and for
                                    // code 4.
                                    override fun onRead(income: Income?) {
                                        val bundle = Bundle()
                                        bundle.putString("income", Gson().toJson(income))
                                        bundle.putString("budgetGid", income?.budget_gid)
                                        bundle.putBoolean("isMinimal", true)

                                        hostActivityInterface.gotoFragment(
                                            4,
                                            bundle
                                        )
                                    }

                                    override fun onDelete(income: Income?) {

                                    }

                                    override fun onError(error: ISAError) {
                                        Toast.makeText(
                                            context,
                                            error.description,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                            }
                        }
                    }
                }
            })))
    }

    /**
     * Clears the list, then asks for the user's incomes and expenses between start and end, given
     * in seconds. Both callbacks add to the same adapter and nothing here orders the two answers
     * relative to each other; each adds to a total that showDateRange zeroed before calling.
     */
    private fun loadTransactions(start: Long, end: Long) {
        mAdapter!!.reset(java.util.ArrayList())
        val incomeDB = FbIncome(mDatabase)
        incomeDB.incomesForUser(myPreferences!!.userIdentifier, start, end, object :
            OnListOfEntryRead<Income> {
            override fun onError(error: ISAError) {
            }

            override fun onRead(incomes: java.util.ArrayList<Income>) {
                val transactionList: ArrayList<Transaction> = ArrayList()
                for (income in incomes) {
                    val transaction =
                        Transaction()
                    transaction.gid = income.gid
                    transaction.type = 27
                    transaction.description = income.title
                    transaction.datetime = income.transaction_date
                    // A null amount throws here, which stops the rest of this batch and its total.
                    transaction.value = income.amount!!
                    // Totals build up across the loop: incomes of 50 and 25.5 give a totalIncome
                    // of 75.5, shown as "+" followed by the formatted amount.
                    totalIncome += income.amount!!
                    transactionList.add(transaction)
                    // The cache lets moveToTrash find the model behind a row; a null gid is stored
                    // under an empty key, and a repeated gid keeps the later model.
                    incomeObj[if (income.gid == null) "" else income.gid!!] = income
                    Log.v("Transactions", "Income..." + transaction.toMap().toString())
                }
                // Rows are added in one batch after the loop, so the list updates once per query.
                mAdapter!!.addList(transactionList)

                // The currency comes from the user's stored preference, not from the entries
                // themselves.
                val currency = CCurrency.getCurrencyCode(myPreferences!!.currency)
                mTotalIncome!!.text = "+" + CurrencyFormat.format(
                    totalIncome,
                    currency
                )
            }
        })

        val expenseDB = FbExpense(mDatabase)
        expenseDB.expensesForUser(myPreferences!!.userIdentifier, start, end, object :
            OnListOfEntryRead<Expense> {
            override fun onError(error: ISAError) {
            }

            override fun onRead(expenses: java.util.ArrayList<Expense>) {
                val transactionList: ArrayList<Transaction> = ArrayList()
                for (expense in expenses) {
                    val transaction =
                        Transaction()
                    transaction.gid = expense.gid
                    transaction.type = 28
                    transaction.description = expense.title
                    transaction.datetime = expense.transaction_date
                    transaction.value = expense.amount!!
                    totalExpense += expense.amount!!
                    transactionList.add(transaction)
                    // Cached for moveToTrash in the same way as incomes, keyed by gid.
                    expenseObj[if (expense.gid == null) "" else expense.gid!!] = expense
                    Log.v("Transactions", "Expense..." + transaction.toMap().toString())
                }
                Log.v(
                    "Transactions",
                    "Expense..." + transactionList.size + " - " + totalExpense.toString()
                )
                mAdapter!!.addList(transactionList)
                val currency = CCurrency.getCurrencyCode(myPreferences!!.currency)
                // Expense totals are shown with a "-" prefix; the stored total itself stays
                // positive.
                mTotalExpense!!.text = "-" + CurrencyFormat.format(
                    totalExpense,
                    currency
                )
            }
        })
    }

    /**
     * The start moves to the first hour of its day and the end to the last hour of its day, so
     * both days are included; then totals are reset and the load runs in seconds (ms / 1000).
     */
    private fun showDateRange(start: Long, end: Long) {
        val startCal = Calendar.getInstance()
        startCal.timeInMillis = Util.getFirstHourOfDay(start)
        val endCal = Calendar.getInstance()
        endCal.timeInMillis = Util.getLastHourOfDay(end)
        val from = startCal.timeInMillis
        val to = endCal.timeInMillis
        // Both fields show the widened bounds, not the exact picked times.
        mStartDate!!.text = DateFormatterClass.formatInput(from, context)
        mEndDate!!.text = DateFormatterClass.formatInput(to, context)
        totalExpense = 0.0
        totalIncome = 0.0
        loadTransactions(from / 1000, to / 1000)
    }

    /**
     * Holds the string ism058; nothing in this class reads it.
     */
    private val screenCode = "ism058"
    private val tagText = "Transactions"

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var filterButton: ImageView? = null
    private var myPreferences: MyPreferences? = null

    var mDataSet: ArrayList<Transaction>? = null
    var mAdapter: DayBookAdaptor? = null
    var mStartDate: TextView? = null
    var mEndDate: TextView? = null
    var mTotalExpense: TextView? = null
    var mTotalIncome: TextView? = null
    /**
     * These hold the picker choices at their picked time of day; showDateRange widens copies, so
     * these two stay unchanged.
     */
    var mStartDateCal: Calendar? = null
    var mEndDateCal: Calendar? = null

    var mMonthsView: LinearLayout? = null

    var mActionSelectionDialog: Int = 0
    var mDatabase: FirebaseFirestore? = null


    private var toolbar: Toolbar? = null

    /**
     * Running sums for the current range; showDateRange sets them to zero and each load callback
     * adds to them.
     */
    var totalIncome: Double = 0.0
    var totalExpense: Double = 0.0
    /**
     * Models from the latest loads, keyed by gid; moveToTrash needs an entry here to trash a row.
     */
    var expenseObj: HashMap<String, Expense> =
        HashMap()
    var incomeObj: HashMap<String, Income> =
        HashMap()

    /**
     * The row leaves the adapter before the lookup, so if no model is cached for its gid or its
     * type is neither 27 nor 28, the method returns with the row already gone and no snackbar
     * shown.
     */
    private fun moveToTrash(position: Int, view: View) {
        val transaction = mAdapter?.getTransactionAt(position)
        mAdapter?.removeAt(position)
        val undo: () -> Unit
        val textOfSnackbar: String
        val textOfAction: String
        // Status 2 moves the entry to the trash; the undo action sets it back to 1
        if (transaction?.type == 28) {
            val expense = expenseObj[transaction.gid] ?: return
            val calendar = Calendar.getInstance()
            // last_update is stored in seconds, as an Int for expenses but as a Long for incomes.
            expense!!.last_update = (calendar.timeInMillis / 1000).toInt()
            expense!!.status = 2
            // Saving goes through update, so the entry is kept with status 2 rather than removed.
            softDeleteExpense(expense)
            textOfSnackbar = getString(R.string.movedToTrash)
            textOfAction = getString(R.string.undo_text)
            // The undo object keeps the model, the row's position and its transaction so the same
            // row can be put back at the same index.
            undo = UndoExpenseDelete(
                expense,
                this@TransactionsFragment,
                view,
                position,
                transaction
            )
        } else if (transaction?.type == 27) {
            val income = incomeObj[transaction.gid] ?: return
            val calendar = Calendar.getInstance()
            income!!.last_update = calendar.timeInMillis / 1000
            income!!.status = 2

            softDeletedIncome(income)
            textOfSnackbar = getString(R.string.movedToTrash)
            textOfAction = getString(R.string.undo_text)
            undo = UndoIncomeDelete(
                income,
                this@TransactionsFragment,
                view,
                position,
                transaction
            )
        } else return


        // The snackbar's action runs undo, which restores the status and the row.
        ColorHelper.showSnackbar(view, textOfSnackbar, textOfAction, undo)
    }

    /**
     * Saves whatever status the expense holds, so both trashing (status 2) and undo (status 1)
     * call this.
     */
    internal fun softDeleteExpense(expense: Expense) {
        var expenseDB = FbExpense(mDatabase)
        expenseDB.update(expense, SoftDeleteExpenseListener())
    }

    /**
     * Same as softDeleteExpense but for incomes; it takes a nullable Income and passes it on to
     * update as is.
     */
    internal fun softDeletedIncome(income: Income?) {
        var incomeDB = FbIncome(mDatabase)
        incomeDB.update(income, SoftDeleteIncomeListener())
    }

    companion object {
        /**
         * Lets Java callers use TransactionsFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): TransactionsFragment {
            val fragment = TransactionsFragment()
            return fragment
        }
    }

}
