/*
 * Shows a date-range analytics screen for the current budget: a line chart of expense totals per
 * day and a pie chart of income totals per description. Once the view exists, the budget sync
 * supplies the first range, and either date field can later change it through a date picker. Every
 * change goes through reloadTransactions, which turns the calendars into seconds and calls
 * loadTransactions. That method clears allTransactions and runs separate Firestore queries for
 * incomes and expenses, turning each record into a Transaction tagged 27 or 28. Each query
 * callback appends to the shared list and calls updateCharts, which regroups the whole list and
 * redraws both charts.
 */
package com.welrotor.diamondcoming.isavemoneygo.charts

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.chart.ChartColors
import app.chart.ChartEntry
import app.chart.LineChartStyler
import app.chart.PieChartStyler
import app.chart.style.LinearLineStyles
import app.chart.style.NamedValue
import app.chart.style.ValueStyles
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents
import com.welrotor.diamondcoming.isavemoneygo.Dialog.DatePickerFragment
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.ListenerClasses.BudgetEventListener
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome
import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Budget
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.google.firebase.firestore.FirebaseFirestore
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.Calendar
import java.util.Locale

class AnalyticsFragment : BaseFragment() {

    /**
     * Created in onCreate and read for the currency, the current budget id and the user id; later
     * uses dereference it with !!.
     */
    private var mPreferences: MyPreferences? = null

    var mStartDate: TextView? = null
    var mEndDate: TextView? = null
    /**
     * Bounds of the shown range in milliseconds. They are set lazily by the budget callback or by
     * the first date-field tap, so every use first checks isInitialized.
     */
    lateinit var mStartDateCal: Calendar
    lateinit var mEndDateCal: Calendar

    /**
     * Incomes and expenses of the current range. Each load replaces it with a new list, and both
     * query callbacks then append to it.
     */
    var allTransactions = ArrayList<Transaction>()

    var mSyncBudgetObject: SyncBudgetObject? = null
    var mDatabase: FirebaseFirestore? = null

    /**
     * Derived from the currency preference in onCreate and used to format the selected value of
     * both charts.
     */
    lateinit var locale: Locale;

    val appLogger= TaggedLogger(mTag)

    override fun getTagText(): String {
        return mTag
    }


    /**
     * Packs the picked date into a Bundle under year, month and day and passes it on to
     * dialogResponse.
     */
    override fun onDateSet(view: DatePickerDialog, year: Int, month: Int, dayOfMonth: Int) {
        val data = Bundle().apply {
            putInt("year", year)
            putInt("month", month)
            putInt("day", dayOfMonth)
        }
        dialogResponse(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {

        }
        mSyncBudgetObject = SyncBudgetObject(context)
        mDatabase = FirebaseFirestore.getInstance()
        mPreferences= MyPreferences(context)
        locale = CCurrency.getCurrencyCode(mPreferences!!.currency)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_analytics, container, false)
    }

    override fun onStart() {
        super.onStart()
        AnalyticsEvents.logScreenView("ReportGraphsActivity", mTag,requireContext())
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.logScreenExit("ReportGraphsActivity", mTag,requireContext())
    }

    /**
     * Reports true for every back press.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostActivityInterface.setTitleForFragment(getString(R.string.analytics_page), false)
        hostActivityInterface.setOptionButtons(intArrayOf());

        mStartDate = view.findViewById<TextView>(R.id.start_date) as TextView;
        mEndDate = view.findViewById<TextView>(R.id.end_date) as TextView;

        // These views are looked up before any load starts, so the lateinit fields exist by the
        // time updateCharts runs.
        dateSelectedExp = view.findViewById(R.id.dateSelectedExp)!!
        valueSelectedExp = view.findViewById(R.id.valueSelectedExp)!!
        daily_expenditure = view.findViewById(R.id.daily_expenditure)!!

        dateSelectedIncome = view.findViewById(R.id.dateSelectedIncome)!!
        valueSelectedIncome = view.findViewById(R.id.valueSelectedIncome)!!
        incomesPie = view.findViewById(R.id.incomesPie)!!

        mStartDate!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the start field before any range exists starts from seven days ago, and
                // the picker opens on that date.
                if (!this@AnalyticsFragment::mStartDateCal.isInitialized) {
                    mStartDateCal = Calendar.getInstance()
                    mStartDateCal.add(Calendar.DATE, -7)
                }
                val data = Bundle().apply {
                    putLong("current_date", mStartDateCal.timeInMillis)
                }

                val fmCls = DatePickerFragment.newInstance(data)

                fmCls.setListener(object : DatePickerFragment.OnDateSelected{
                    override fun onSelected(calendar: Calendar) {
                        mStartDateCal.timeInMillis = calendar.timeInMillis
                        // mEndDateCal defaults to now if neither the budget callback nor an
                        // end-date tap has set it.
                        if (!this@AnalyticsFragment::mEndDateCal.isInitialized) {
                            mEndDateCal = Calendar.getInstance()
                        }
                        // Keeps the range ordered: if the new start is after the end, the end
                        // moves to one week after the new start. One week is 7 * 24 * 60 * 60 *
                        // 1000 = 604,800,000 ms, which fits in Int.
                        if (mStartDateCal.timeInMillis > mEndDateCal.timeInMillis) {
                            mEndDateCal.timeInMillis = mStartDateCal.timeInMillis + 7 * 24 * 60 * 60 * 1000
                        }
                        reloadTransactions()
                    }
                } )
                fmCls.show(childFragmentManager, "date_picker")
            }
        })

        mEndDate!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!this@AnalyticsFragment::mEndDateCal.isInitialized) {
                    mEndDateCal = Calendar.getInstance()
                }
                val data = Bundle().apply {
                    putLong("current_date", mEndDateCal.timeInMillis)
                }

                val fmCls = DatePickerFragment.newInstance(data)
                fmCls.setListener(object : DatePickerFragment.OnDateSelected{
                    override fun onSelected(calendar: Calendar) {
                        mEndDateCal.timeInMillis = calendar.timeInMillis
                        // mStartDateCal defaults to seven days ago if the budget has not loaded.
                        if (!this@AnalyticsFragment::mStartDateCal.isInitialized) {
                            mStartDateCal = Calendar.getInstance()
                            mStartDateCal.add(Calendar.DATE, -7)
                        }
                        // Mirror of the start-date rule: an end before the start pulls the start
                        // back to one week before the new end.
                        if (mEndDateCal.timeInMillis < mStartDateCal.timeInMillis) {
                            mStartDateCal.timeInMillis = mEndDateCal.timeInMillis - 7 * 24 * 60 * 60 * 1000
                        }
                        reloadTransactions()
                    }
                })
                fmCls.show(childFragmentManager, "date_picker")
            }
        })

        // The styled chart returned here replaces the field, and that chart receives the listener
        // and all later data.
        daily_expenditure = LineChartStyler.instance.style(
            daily_expenditure,
            context,
            getString(R.string.no_data)
        )
        daily_expenditure.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                e?.let {
                    // Each point carries its ChartEntry as data, set in updateCharts, so the
                    // tapped day's date string and summed value can be shown.
                    val entry = e.data as ChartEntry
                    dateSelectedExp.text = entry.date
                    valueSelectedExp.text = CurrencyFormat.format(entry.value,locale)
                }
            }

            override fun onNothingSelected() {
            }
        })

        incomesPie = PieChartStyler.instance.style(incomesPie, context)
        incomesPie.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                e?.let {
                    // Each slice carries the NamedValue built in groupByDescription, so its name
                    // and summed amount can be shown.
                    val entry = it.data as NamedValue
                    dateSelectedIncome.text = entry.name
                    valueSelectedIncome.text = CurrencyFormat.format(entry.value, locale)
                }
            }

            override fun onNothingSelected() {
            }
        })

        val budgetIdentifier = mPreferences?.currentId
        mSyncBudgetObject?.startSync(budgetIdentifier,
            object : BudgetEventListener {
                override fun onChanges(
                    budgetItems: ArrayList<BudgetItem>?,
                    budget: Budget?,
                    toDelete: Boolean
                ) {
                    // Only a callback that finds no start calendar sets the range, taking the
                    // budget's start_date and end_date in seconds and multiplying them by 1000.
                    // Once mStartDateCal is set, later budget changes leave the range alone. A
                    // start-field tap also sets it, even before a date is picked.
                    if (!this@AnalyticsFragment::mStartDateCal.isInitialized) {
                        mStartDateCal = Calendar.getInstance()
                        mEndDateCal = Calendar.getInstance()
                        mStartDateCal.timeInMillis = budget!!.start_date * 1000
                        mEndDateCal.timeInMillis = budget.end_date * 1000

                        reloadTransactions()
                    }
                }

            })
    }

    /**
     * Takes the range bounds in seconds: they are multiplied by 1000 for the two date labels and
     * passed unchanged to the income and expense queries.
     */
    private fun loadTransactions(start: Long, end: Long) {
        mStartDate!!.text = DateFormatterClass.formatInput(start * 1000, context)
        mEndDate!!.text = DateFormatterClass.formatInput(end * 1000, context)

        // A new list, so results from the previous range are not merged into this one.
        allTransactions = ArrayList()

        val fbIncome = FbIncome(mDatabase)
        fbIncome.incomesForUser(mPreferences!!.userIdentifier, start, end, object : OnListOfEntryRead<Income> {
            override fun onRead(list: ArrayList<Income>) {
                for (i in list) {
                    val transaction = Transaction()
                    transaction.gid = i.gid
                    // Incomes are tagged 27: groupByDay skips this type, while groupByDescription
                    // keeps it.
                    transaction.type = 27
                    transaction.description = i.title
                    transaction.datetime = i.transaction_date
                    transaction.value = i.amount!!
                    allTransactions.add(transaction)

                    appLogger.debug("Transactions Income..." + transaction.toMap().toString());

                }

                // Runs after each of the two queries, so both charts are redrawn once per result
                // list from whatever allTransactions holds at that moment. After both lists have
                // arrived, the charts reflect incomes and expenses together.
                updateCharts()
            }

            override fun onError(error: ISAError) {

            }
        })

        val fbExpense = FbExpense(mDatabase)
        fbExpense.expensesForUser(
            mPreferences!!.userIdentifier,
            start,
            end,
            object : OnListOfEntryRead<Expense> {
                override fun onRead(list: ArrayList<Expense>) {
                    for (i in list) {
                        val transaction = Transaction()
                        transaction.gid = i.gid
                        // Expenses are tagged 28, the type groupByDescription skips.
                        transaction.type = 28
                        transaction.description = i.title
                        transaction.datetime = i.transaction_date
                        transaction.value = i.amount!!
                        allTransactions.add(transaction)
                        appLogger.debug("Transactions Expense..." + transaction.toMap().toString());

                    }

                    updateCharts()
                }

                override fun onError(error: ISAError) {

                }
            }
        )
    }

    /**
     * Assigned in onViewCreated, before any load is started, and reassigned there to the styled
     * charts.
     */
    lateinit var daily_expenditure: LineChart
    lateinit var incomesPie: PieChart
    lateinit var dateSelectedExp: TextView
    lateinit var valueSelectedExp: TextView
    lateinit var dateSelectedIncome: TextView
    lateinit var valueSelectedIncome: TextView


    private fun updateCharts() {
        //daily expense data

        val expenditures = groupByDay()

        val dataExpense = ArrayList<Entry>()
        // x is the position in the sorted day list, not a time value. Three expense days spread
        // over two weeks plot at x = 0, 1 and 2, evenly spaced, and days without expenses get no
        // point.
        var i = 0
        for (expense in expenditures) {
            val val1 = expense.value.toFloat()
            val point = BarEntry(i * 1f, val1, expense)
            dataExpense.add(point)
            i++
        }

        val dataSet = LinearLineStyles.instance.create(
            4,
            dataExpense,
            ChartColors.instance.loadChartColors(requireContext()),
            getString(R.string.daily_transaction))

        val data = LineData(dataSet)
        data.setValueTypeface(Typeface.SANS_SERIF)
        daily_expenditure.data = data
        daily_expenditure.axisLeft.setTextColor(ContextCompat.getColor(requireContext(), R.color.header_level1_color))
        daily_expenditure.xAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.header_level1_color))
        daily_expenditure.legend.setTextColor(ContextCompat.getColor(requireContext(), R.color.header_level1_color))
        daily_expenditure.invalidate()


        //incomes summed per description

        val incomesGroup = groupByDescription()

        val dataIncomes = ArrayList<PieEntry>()
        for (income in incomesGroup) {
            val pieEntry = PieEntry(
                income.value.toFloat(),
                income.name,income
            )
            dataIncomes.add(pieEntry)
        }
        // The data set label is empty; slice names come from each PieEntry's label.
        val dataSetIncomes = PieDataSet(dataIncomes, "")
        dataSetIncomes.setColors(*ChartColors.instance.loadChartColors(requireContext()))

        val pieData = ValueStyles.instance.create(requireContext(), dataSetIncomes)

        // The height in pixels grows by 75 for every full three income groups on top of 650. For 7
        // groups, integer division gives 7 / 3 = 2, so the height is 2 * 75 + 650 = 800.
        incomesPie.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (incomesGroup.size / 3) * 75 + 650
        )
        incomesPie.data = pieData
        incomesPie.legend.setTextColor(ContextCompat.getColor(requireContext(), R.color.header_level1_color))
        incomesPie.invalidate() // refresh


    }

    /**
     * Sums income amounts by exact description match and keeps the order in which each description
     * first appears. Two incomes with the same title and amounts 100 and 50 become one NamedValue
     * of 150.
     */
    private fun groupByDescription(): ArrayList<NamedValue> {
        val incomesByDescription: ArrayList<NamedValue> = ArrayList()
        for (item in allTransactions) {
            if (item.type == 28)
                continue

            var found = false
            var index = 0
            for (i in incomesByDescription) {
                if (i.name == item.description) {
                    incomesByDescription[index].value += item.value
                    found = true
                    break
                }
                index++
            }
            if (!found) {
                incomesByDescription.add(NamedValue(item.description, item.value))
            }
        }
        return incomesByDescription
    }

    /**
     * Sums expense amounts per day, where the day is the string from
     * DateFormatterClass.formatInput. Two expenses of 10 and 5 whose formatted dates match become
     * one entry of 15. The entry keeps the timestamp of the first transaction seen for that day,
     * and the result is sorted by it, oldest first.
     */
    private fun groupByDay(): ArrayList<ChartEntry> {
        val expenditures = ArrayList<ChartEntry>()
        for (item in allTransactions) {
            if (item.type == 27)
                continue

            var found = false
            var index = 0
            val calendar = Calendar.getInstance()
            // transaction_date is in seconds; multiplying by 1000L gives milliseconds in Long
            // arithmetic, for example 86,400 s becomes 86,400,000 ms.
            calendar.timeInMillis = item.datetime * 1000L;
            val dateStr = DateFormatterClass.formatInput(calendar.timeInMillis, context)
            for (i in expenditures) {
                if (i.date == (dateStr)) {
                    expenditures[index].value += item.value
                    found = true
                    break
                }
                index++
            }
            if (!found) {
                val entry = ChartEntry(dateStr, item.value)
                entry.timestamp = calendar.timeInMillis
                expenditures.add(entry)
            }
        }
        // Sorting by timestamp rather than by the date string keeps the days in time order,
        // whatever text formatInput produces.
        expenditures.sortWith(TimestampComparator.ASCENDING);

        return expenditures
    }

    /**
     * Orders ChartEntry objects by timestamp, smaller first; ASCENDING is one shared instance used
     * by groupByDay.
     */
    private class TimestampComparator<T> : Comparator<ChartEntry> {
        override fun compare(lhs: ChartEntry, rhs: ChartEntry): Int {
            return lhs.timestamp.compareTo(rhs.timestamp)
        }

        companion object {
            val ASCENDING = TimestampComparator<Any?>()
        }
    }

    companion object {
        const val mTag = "AnalyticsFragment"


        @JvmStatic
        fun newInstance(): AnalyticsFragment {
            // The arguments are an empty Bundle, and onCreate reads nothing from them.
            return AnalyticsFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    /**
     * Converts both calendars from milliseconds to whole seconds, dropping any remainder. Both
     * lateinit calendars must be set before this call, and every caller sets them first.
     */
    private fun reloadTransactions() {
        val startms = mStartDateCal.timeInMillis / 1000
        val endms = mEndDateCal.timeInMillis / 1000

        loadTransactions(startms, endms)
    }
}
