/*
 * Shows the transactions of the budget chosen in preferences, filtered to a date range the user
 * picks. The range can be today, yesterday or a custom range. onCreate derives the start and end
 * calendars from the arguments, and onCreateView builds the tabs, the list, its adapter and a
 * DayBookObject that is handed the adapter and the two total TextViews. On each resume the budget
 * is read once, then Firestore sync listeners feed expenses and incomes into the DayBookObject
 * until onStop removes them. Tab changes and date-picker answers go through applyDateRange, which
 * sets the filter and toggles between the list and the empty view. Swiping a row and tapping
 * delete marks the entry deleted in Firestore rather than removing it.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome
import com.welrotor.diamondcoming.isavemoneygo.domaines.DayBookObject
import com.welrotor.diamondcoming.isavemoneygo.listadapters.DayBookAdaptor
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Budget
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.welrotor.diamondcoming.isavemoneygo.utils.Util
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class DayBookFragment : BaseFragment() {
  /**
   * Returned by getTagText and used as the log tag in onCreate.
   */
  private val tag: String = "DayBookFragment"
  private val screenId: String = "ism016"
  var mIncome: TextView? = null
  var mExpense: TextView? = null
  var locale: Locale? = null

  private var preferences: MyPreferences? = null
  private var tabLayout: TabLayout? = null
  var mDatabase: FirebaseFirestore? = null

  /**
   * Holds the budget, its expenses and incomes, and the active date range. It is created in
   * onCreateView, so Firestore callbacks reach it through ?. while applyDateRange and
   * loadCurrentBudget assume it exists.
   */
  var mDayBookObject: DayBookObject? = null

  var mCurrentBudget: Budget? = null
  var fbBudget: FbBudget? = null
  var fbExpense: FbExpense? = null
  var fbIncome: FbIncome? = null
  /**
   * Registrations returned by forBudgetSync. They are removed in onStop and again at the start of
   * every loadCurrentBudget, so a resume does not leave an earlier pair still delivering entries.
   */
  var expensesListener: ListenerRegistration? = null
  var incomesListener: ListenerRegistration? = null
  var mAdapter: DayBookAdaptor? = null

  private var recyclerView: RecyclerView? = null
  private var rootView: View? = null
  var mStartDate: Button? = null
  var mEndDate: Button? = null
  var mMonthsPicker: LinearLayout? = null
  /**
   * Bounds of the custom range, created in onCreate and kept ordered by dialogResponse. Tabs 0 and
   * 1 never overwrite them, so returning to tab 2 restores the last custom range.
   */
  var mStartDateCal: Calendar? = null
  var mEndDateCal: Calendar? = null
  private var emptyView: RelativeLayout? = null

  companion object {
    @JvmStatic
    fun newInstance(arg: Bundle): DayBookFragment {
      val fragment = DayBookFragment()
      fragment.arguments = arg
      return fragment
    }
  }

  /**
   * The dismiss callbacks accept every position and only log. The entry is deleted only when the
   * delete view inside the swiped row is clicked.
   */
  private fun initRecyclerView(rv: RecyclerView) {
    rv.setHasFixedSize(true)
    val rcl = RecyclerViewAdapter(rv)
    val parentTouchListener =
          SwipeToDismissTouchListener(
                rcl,
                object : SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
                  override fun canDismiss(position: Int): Boolean {
                    Log.d("DISSMISSLISTNER", "1>>> $position clicked")
                    return true
                  }

                  override fun onDismiss(touchView: RecyclerViewAdapter, position: Int) {
                    Log.d("DISSMISSLISTNER", ">>> $position clicked")
                  }
                })

    rv.setOnTouchListener(parentTouchListener)
    rv.addOnScrollListener(parentTouchListener.makeScrollListener() as RecyclerView.OnScrollListener)

    rv.addOnItemTouchListener(SwipeableItemClickListener(this@DayBookFragment.activity,
          object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
              // The clicked view id picks the action: the delete view, the undo view, or anything
              // else, which opens the entry.
              when (view.id) {
                R.id.txt_delete -> {
                  // softDeleteItem looks the row up by position, so it is called before the
                  // pending dismiss is processed.
                  softDeleteItem(position)
                  parentTouchListener.processPendingDismisses()
                }
                R.id.txt_undo ->
                  parentTouchListener.undoPendingDismiss()
                else -> {
                  // The entry is read again from Firestore by gid, not taken from the row. It is
                  // passed on as Gson JSON with its budget_gid. Types other than 27 and 28 do
                  // nothing.
                  val touchedTransaction = mAdapter!!.get(position)
                  // 28 marks an expense, 27 an income
                  if(touchedTransaction.type == 28){
                    FbExpense(mDatabase).get(touchedTransaction.gid, object : OnEntryRead<Expense> {
                      override fun onError(e: ISAError) {
                        Toast.makeText(context, e.description, Toast.LENGTH_SHORT).show()
                      }

                      override fun onRead(expense: Expense?) {
                        val mArgs = Bundle()
                        mArgs.putString("expense", Gson().toJson(expense))
                        mArgs.putString("budgetGid", expense?.budget_gid)
                        mArgs.putBoolean("isMinimal", true)
                        // For example, a row of type 28 loads its Expense, and this opens
                        // destination 3 with the JSON under "expense" and isMinimal set to true.
                        // Incomes go to destination 4 the same way.
                        hostActivityInterface.gotoFragment(3, mArgs)
                      }

                      override fun onDelete(expense: Expense?) {}
                    })
                  }else if(touchedTransaction.type == 27){
                    FbIncome(mDatabase).get(touchedTransaction.gid, object : OnEntryRead<Income> {
                      override fun onError(e: ISAError) {
                        Toast.makeText(context, e.description, Toast.LENGTH_SHORT).show()
                      }

                      override fun onRead(income: Income?) {
                        val mArgs = Bundle()
                        mArgs.putString("income", Gson().toJson(income))
                        mArgs.putString("budgetGid", income?.budget_gid)
                        mArgs.putBoolean("isMinimal", true)
                        hostActivityInterface.gotoFragment(4, mArgs)
                      }

                      override fun onDelete(income: Income?) {}
                    })
                  }
                }
              }
            }
          }))

  }

  /**
   * Called from onResume. Both the list and the empty view are hidden until the first entry
   * arrives. With an empty budget id, or a read error, both stay hidden.
   */
  private fun loadCurrentBudget() {
    removeListeners()
    logThis(preferences!!.userIdentifier)
    recyclerView!!.visibility = RecyclerView.GONE
    emptyView!!.visibility = View.GONE
    val currentId = preferences!!.currentId
    logThis("Selected Budget -: $currentId")
    if (currentId != "") {
      fbBudget = FbBudget(mDatabase)
      fbBudget!!.get(currentId, object : OnEntryRead<Budget> {
        override fun onRead(budget: Budget) {
          // mCurrentBudget must be set before the two loaders run, because both read its gid with
          // !!.
          mCurrentBudget = budget
          mDayBookObject!!.addBudget(budget)
          loadExpenses()
          loadIncomes()
        }

        override fun onDelete(entry: Budget?) {}
        override fun onError(error: ISAError) {
        }
      })
    }
  }

  private fun loadExpenses(){
    fbExpense = FbExpense(mDatabase)
    // Each added or deleted expense updates the DayBookObject, which was given the adapter in
    // init. updateEmptyState then re-checks the adapter count.
    this.expensesListener = fbExpense!!.forBudgetSync(mCurrentBudget!!.gid, object : OnEntryRead<Expense> {
      override fun onDelete(expense: Expense?) {
        mDayBookObject?.removeExpense(expense)
        updateEmptyState()
      }
      override fun onError(e: ISAError) {
      }

      override fun onRead(expense: Expense) {
        mDayBookObject?.addExpense(expense)
        updateEmptyState()
      }
    });

  }

  private fun loadIncomes(){
    fbIncome = FbIncome(mDatabase)
    // Works the same way as loadExpenses, but for the budget's incomes.
    this.incomesListener = fbIncome?.forBudgetSync(mCurrentBudget!!.gid, object : OnEntryRead<Income> {
      override fun onDelete(income: Income?) {
        mDayBookObject?.removeIncome(income)
        updateEmptyState()
      }
      override fun onError(e: ISAError) {
      }
      override fun onRead(income: Income) {
        mDayBookObject?.addIncome(income)
        updateEmptyState()
      }
    })
  }



  /**
   * Used by onViewCreated, tab selection and dialogResponse. The adapter count is read right after
   * the new range is set, so the empty view reflects the filtered list. Its !! calls need
   * onCreateView to have run.
   */
  private fun applyDateRange(start: Long, end: Long){
    mDayBookObject!!.setDateRange(start, end)
    if(mAdapter!!.itemCount > 0) {
      recyclerView!!.visibility = RecyclerView.VISIBLE
      emptyView!!.visibility = View.GONE
    }else{
      recyclerView!!.visibility = RecyclerView.GONE
      emptyView!!.visibility = View.VISIBLE
    }
  }

  /**
   * A null-safe form of the same check, used by Firestore callbacks. A missing adapter counts as
   * zero items and shows the empty view.
   */
  private fun updateEmptyState() {
    if(mAdapter?.itemCount ?: 0 > 0) {
      recyclerView?.visibility = RecyclerView.VISIBLE
      emptyView?.visibility = View.GONE
    } else {
      recyclerView?.visibility = RecyclerView.GONE
      emptyView?.visibility = View.VISIBLE
    }

  }

  /**
   * Marks the entry deleted by setting status 2 and last_update to the current time in seconds,
   * then writes it back. The entry is found in the DayBookObject by gid. If the matching loader
   * has not started yet, fbExpense or fbIncome is null and no write happens.
   */
  private fun softDeleteItem(position: Int) {
    val touchedTransaction = mAdapter?.getTransactionAt(position)

    if (touchedTransaction?.type == 28) {
      val expense = mDayBookObject?.getExpenseById(touchedTransaction.gid)
        if (expense != null) {
          val now = Calendar.getInstance()
          // Milliseconds become whole seconds. For example, 1,700,000,000,123 ms becomes
          // 1,700,000,000, stored as Int here and as Long for incomes.
          expense.last_update = (now.timeInMillis / 1000).toInt()
          // status 2 marks the entry as deleted
          expense.status = 2
          fbExpense?.update(expense, object : OnEntryRead<Expense?> {
            override fun onRead(expense: Expense?) {
            }
            override fun onError(error: ISAError?)  {
            }
            override fun onDelete(expense: Expense?)  {
            }
          })
        }

    }else if (touchedTransaction?.type == 27) {
      val income = mDayBookObject?.getIncomeById(touchedTransaction.gid)
      if (income != null) {
        val now = Calendar.getInstance()
        income.last_update = now.timeInMillis / 1000
        income.status = 2
        fbIncome?.update(income, object : OnEntryRead<Income?> {
          override fun onRead(income: Income?) {
          }
          override fun onError(error: ISAError?)  {
          }
          override fun onDelete(income: Income?)  {
          }
        })
      }
    }
  }

  private fun removeListeners(){
    // A registration that was never created is null and is skipped.
    expensesListener?.remove()
    incomesListener?.remove()
  }

  // Tab 0 shows today, tab 1 yesterday, tab 2 the custom date range
  private fun selectPeriod(position: Int) {
    // Today and yesterday use the day bounds from Util and hide the picker. The custom tab shows
    // the picker, re-applies the stored calendars and refreshes the button labels.
    when (position) {
      0 -> {
        mMonthsPicker!!.visibility = View.GONE
        val calendar = Calendar.getInstance()
        applyDateRange(Util.getFirstHourOfDay(calendar.timeInMillis), Util.getLastHourOfDay(calendar.timeInMillis))
      }
      1 -> {
        mMonthsPicker!!.visibility = View.GONE
        val yesterday = Calendar.getInstance()
        // Calendar.add rolls across month and year boundaries, so on 1 January this yields 31
        // December of the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        applyDateRange(Util.getFirstHourOfDay(yesterday.timeInMillis), Util.getLastHourOfDay(yesterday.timeInMillis))
      }
      2 -> {
        mMonthsPicker!!.visibility = View.VISIBLE
        applyDateRange(mStartDateCal!!.timeInMillis, mEndDateCal!!.timeInMillis)
        mStartDate!!.text =
              DateFormatterClass.formatInput(mStartDateCal!!.timeInMillis, context)
        mEndDate!!.text = DateFormatterClass.formatInput(mEndDateCal!!.timeInMillis, context)
      }
    }
  }

  override fun dialogResponse(args: Bundle) {
    // Action 88 answers the start-date button and 89 the end-date button, matching the bundles
    // built in onCreateView.
    val action = args.getInt("action")
    if (action == 88) {
      val year1 = args.getInt("year")
      val month1 = args.getInt("month")
      val day1 = args.getInt("day")
      mStartDateCal!!.set(Calendar.YEAR, year1)
      mStartDateCal!!.set(Calendar.MONTH, month1)
      mStartDateCal!!.set(Calendar.DAY_OF_MONTH, day1)
      // The start is snapped to the first hour of its day. If it then lies after the end, the end
      // is moved onto it. For example, with an end of 10 March, picking 12 March as start sets
      // both bounds to the start of 12 March.
      mStartDateCal!!.timeInMillis = Util.getFirstHourOfDay(mStartDateCal!!.timeInMillis)
      if (mStartDateCal!!.timeInMillis > mEndDateCal!!.timeInMillis) {
        mEndDateCal!!.timeInMillis = mStartDateCal!!.timeInMillis
      }

      applyDateRange(mStartDateCal!!.timeInMillis, mEndDateCal!!.timeInMillis)

      mStartDate!!.text =
            DateFormatterClass.formatInput(mStartDateCal!!.timeInMillis, context)
      mEndDate!!.text = DateFormatterClass.formatInput(mEndDateCal!!.timeInMillis, context)
    }
    if (action == 89) {
      val year1 = args.getInt("year")
      val month1 = args.getInt("month")
      val day1 = args.getInt("day")
      mEndDateCal!!.set(Calendar.YEAR, year1)
      mEndDateCal!!.set(Calendar.MONTH, month1)
      mEndDateCal!!.set(Calendar.DAY_OF_MONTH, day1)
      // The end is snapped to the last hour of its day. If it falls before the start, the start is
      // pulled back to it, so the range is never inverted.
      mEndDateCal!!.timeInMillis = Util.getLastHourOfDay(mEndDateCal!!.timeInMillis)
      if (mEndDateCal!!.timeInMillis< mStartDateCal!!.timeInMillis) {
        mStartDateCal!!.timeInMillis = mEndDateCal!!.timeInMillis
      }
      applyDateRange(mStartDateCal!!.timeInMillis, mEndDateCal!!.timeInMillis)
      mStartDate!!.text =
            DateFormatterClass.formatInput(mStartDateCal!!.timeInMillis, context)
      mEndDate!!.text = DateFormatterClass.formatInput(mEndDateCal!!.timeInMillis, context)
    }

  }

  override fun getTagText(): String {
    return tag
  }

  override fun onBackPressed(): Boolean {
    Log.v("iSaveMoney", "TransactionsFragment.onBackPressed()")
    return true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With no arguments, both calendars stay at the current moment.
    mStartDateCal = Calendar.getInstance()
    mEndDateCal = Calendar.getInstance()

    val args = arguments
    Log.v(tag, "args check ${args != null}")
    if (args != null) {

      // A missing key gives 0, so both bounds sit at the epoch. That range does not contain now,
      // so it is kept as is.
      val dateStart = args.getLong("startDate", 0)
      val dateEnd = args.getLong("endDate", 0)
      Log.v(tag, "$dateStart - $dateEnd")
      mStartDateCal!!.timeInMillis = dateStart
      mEndDateCal!!.timeInMillis = dateEnd
      val startDateInMillies = mStartDateCal!!.timeInMillis
      val endDateInMillies = mEndDateCal!!.timeInMillis
      val currentDateCal = Calendar.getInstance()
      val currentTime = currentDateCal.timeInMillis
      // A range containing now is narrowed to today
      if(startDateInMillies <= currentTime && endDateInMillies >=currentTime){
        val sdc = Calendar.getInstance()
        mStartDateCal!!.timeInMillis = Util.getFirstHourOfDay(sdc.timeInMillis)
        val edc = Calendar.getInstance()
        mEndDateCal!!.timeInMillis = Util.getLastHourOfDay(edc.timeInMillis)
      }
      Log.v(tag, "${mStartDateCal!!.timeInMillis} <> ${mEndDateCal!!.timeInMillis}")

    }

  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    preferences = MyPreferences(context)

    hostActivityInterface.setOptionButtons(intArrayOf())
    // The locale is derived from the currency preference and passed to the DayBookObject for
    // formatting totals.
    locale = CCurrency.getCurrencyCode(preferences!!.currency)

    mDatabase = FirebaseFirestore.getInstance()

    hostActivityInterface.setTitleForFragment(this.getStr(R.string.day_book_title), false)
    val tRootView =
          inflater.inflate(R.layout.fragment_day_book, container, false)
    rootView = tRootView
    mMonthsPicker = rootView!!.findViewById<View>(R.id.months_picker) as LinearLayout
    emptyView = tRootView.findViewById<View>(R.id.empty_recyclerView) as RelativeLayout

    tabLayout = tRootView.findViewById<View>(R.id.tabs) as TabLayout
    tabLayout!!.addTab(tabLayout!!.newTab().setText(this.getStr(R.string.my_transactions_title_tab1)))
    tabLayout?.addTab(tabLayout!!.newTab().setText(this.getStr(R.string.my_transactions_title_tab2)))
    tabLayout?.addTab(tabLayout!!.newTab().setText(this.getStr(R.string.my_transactions_title_tab3)))
    tabLayout?.setTabTextColors(
      ContextCompat.getColor(this.requireActivity(), R.color.white),
      ContextCompat.getColor(this.requireContext(), R.color.white)
    )
    tabLayout?.setSelectedTabIndicatorColor(
      ContextCompat.getColor(
        this.requireActivity(),
        android.R.color.transparent
      )
    )
    // The first child of the TabLayout holds one view per tab. The loop gives every tab the
    // inactive background and styles its TextView. Because the loop overwrites the active
    // background set on tab 0 just above, it is applied again afterwards.
    val tabStrip = tabLayout!!.getChildAt(0) as ViewGroup
    tabStrip.getChildAt(0).setBackgroundResource(R.drawable.rounded_border_tab_active)

    for (i in 0 until tabStrip.childCount) {
      tabStrip.getChildAt(i).setBackgroundResource(R.drawable.rounded_border_tab)
      (tabStrip.getChildAt(i) as ViewGroup).let {
        for (j in 0 until it.childCount) {
          it.getChildAt(j)?.let { subChild ->
            if (subChild is TextView) {
              subChild.typeface = Typeface.SANS_SERIF
              subChild.textSize = 18f
              subChild.isAllCaps = true
              subChild.setSingleLine(true)
              subChild.ellipsize = TextUtils.TruncateAt.MARQUEE
              subChild.marqueeRepeatLimit = 100
              subChild.setPadding(0, 0, 0, 0)
            }
          }

        }

      }
    }
    tabStrip.getChildAt(0).setBackgroundResource(R.drawable.rounded_border_tab_active)
    // Selecting a tab swaps the backgrounds and applies that tab's period. Reselecting does
    // nothing. Until a tab is chosen, the range set in onViewCreated applies, even though tab 0 is
    // highlighted.
    tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab) {
        (tabStrip.getChildAt(tab.position) as ViewGroup).let {
          val index: Int = tab.position
          tabStrip.getChildAt(index)
                .setBackgroundResource(R.drawable.rounded_border_tab_active)
        }
        selectPeriod(tab.position)

      }

      override fun onTabUnselected(tab: TabLayout.Tab) {
        (tabStrip.getChildAt(tab.position) as ViewGroup).let {
          val index: Int = tab.position
          tabStrip.getChildAt(index).setBackgroundResource(0)
          for (j in 0 until it.childCount) {
            it.getChildAt(j)?.let { subChild ->
              if (subChild is TextView) {
                subChild.setPadding(0, 0, 0, 0)
              }
            }

          }
        }

      }

      override fun onTabReselected(tab: TabLayout.Tab) {
      }
    })
    recyclerView = tRootView.findViewById<View>(R.id.listTransactions) as RecyclerView
    mStartDate = tRootView.findViewById<Button>(R.id.start_date)
    mEndDate = tRootView.findViewById<Button>(R.id.end_date)

    mIncome = tRootView.findViewById<View>(R.id.income) as TextView
    mExpense = tRootView.findViewById<View>(R.id.expense) as TextView
    recyclerView!!.setHasFixedSize(true)
    recyclerView!!.layoutManager = LinearLayoutManager(activity)
    mAdapter = DayBookAdaptor(ArrayList(), context)
    recyclerView!!.adapter = mAdapter

    initRecyclerView(recyclerView!!)
    preferences = MyPreferences(context)

                // The actions set here are the ones dialogResponse checks to decide which bound to
                // change.
                mStartDate!!.setOnClickListener {
                  val args = Bundle()
                  args.putInt("action", 88)
                  DatePickTool(args)
                }
                mEndDate!!.setOnClickListener {
                  val args = Bundle()
                  args.putInt("action", 89)
                  DatePickTool(args)
                }

    // The totals views are attached before init(mAdapter). The object must exist before onResume
    // calls loadCurrentBudget, which uses it with !!.
    mDayBookObject = DayBookObject(context, locale)
    mDayBookObject!!.textViewTotalIncome = mIncome
    mDayBookObject!!.textViewTotalExpense = mExpense

    mDayBookObject!!.init(mAdapter)
    return rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    item.itemId
    return super.onOptionsItemSelected(item)
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume and pairs with onStop, which removes the listeners this starts.
    loadCurrentBudget()
  }

  override fun onStop() {
    super.onStop()
    removeListeners()
  }

  /**
   * Runs after onCreateView, so the adapter and buttons exist. It applies the range prepared in
   * onCreate and shows it on the two buttons.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val timeInMillis = mStartDateCal!!.timeInMillis
    applyDateRange(timeInMillis, mEndDateCal!!.timeInMillis)

    mStartDate!!.text =
          DateFormatterClass.formatInput(mStartDateCal!!.timeInMillis, context)
    mEndDate!!.text = DateFormatterClass.formatInput(mEndDateCal!!.timeInMillis, context)
  }
}
