/*
 * Shows a payee's expenses as two line charts, one of per-day totals and one of a running
 * cumulative total. Each onStart fetches the payee's expenses from Firestore into activeList, and
 * the read callback calls updateCharts. updateCharts groups the expenses by formatted date, sorts
 * them by time, derives running sums and hands both series to the chart stylers. Views and
 * TextViews are bound in onViewCreated, which must run before updateCharts because the lateinit
 * fields and dailyChart are read there. Tapping a point shows its date and currency-formatted
 * value in the TextViews of that chart, using the locale resolved in onCreate.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payee.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.BarEntry
import com.google.firebase.firestore.FirebaseFirestore
import app.chart.ChartColors
import app.chart.ChartEntry
import app.chart.LineChartStyler
import app.chart.LineCubicChartStyler
import app.chart.style.CubicLineStyles
import app.chart.style.LinearLineStyles
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents
import java.util.Locale

class Fr_PayeeChart : BaseFragment() {

    /**
     * Resolved in onCreate from the stored currency preference and used to format the value of a
     * selected point.
     */
    var locale: Locale? = null
    lateinit var Months: Array<String>
    private var dailyChart: LineChart? = null
    lateinit var CumulChart: com.github.mikephil.charting.charts.LineChart
    var mDatabase: FirebaseFirestore? = null
    private var payeeId: String? = null
    private var appContext: Context? = null
    private var fragmentView: View? = null
    /**
     * Expenses of the current payee, cleared before every fetch and filled by the read callback.
     */
    private var activeList = ArrayList<Expense>()
    var mLegend = ""
    var minDate: Long = 0
    var maxDate: Long = 0
    lateinit var dateSelected: TextView
    lateinit var valueSelected: TextView
    lateinit var dateSelectedCumul: TextView
    lateinit var valueSelectedCumul: TextView
    val appLogger = TaggedLogger(TAG)

    private fun loadPayeeExpenses() {
        val expenses = FbExpense(mDatabase)
        // Clearing before the request keeps repeated onStart calls from stacking copies of the
        // same expenses.
        activeList.clear()
        expenses.allPayeeExpense(payeeId, object : OnListOfEntryRead<Expense> {
            override fun onError(error: ISAError) {
                appLogger.debug("ReadError${error.message}")
            }

            override fun onRead(list: ArrayList<Expense>) {
                activeList.addAll(list)
                // The list is still filled when the fragment is not added, but the chart work
                // needs a context and views, so it stops here.
                if (!isAdded) return
                updateCharts()
            }
        })
    }

    /**
     * Merges expenses that share a formatted date into one point by summing their amounts, so 10.0
     * and 5.0 on the same day give one point of 15.0. Each point keeps the timestamp of the first
     * expense seen for that date, and each lookup is a linear scan over the points built so far.
     */
    private fun buildDailyPoints(): ArrayList<ChartEntry> {
        val list = activeList
        val chartList = ArrayList<ChartEntry>()
        for (expense in list) {
            var i = 0
            var isDatePresent = false
            val cal = java.util.Calendar.getInstance()
            // transaction_date is multiplied by 1000, so it is held in seconds and turned into
            // milliseconds here.
            cal.timeInMillis = expense.transaction_date * 1000L
            val formattedDate = DateFormatterClass.formatInput(cal.timeInMillis, context)
            for (graphpoint in chartList) {
                if (graphpoint.date == formattedDate) {
                    // i is counted alongside the loop, so chartList[i] is the matching graphpoint.
                    // A null amount throws here.
                    chartList[i].value = graphpoint.value + expense.amount!!
                    isDatePresent = true
                    break
                }
                i++
            }
            if (!isDatePresent) {
                val graphpoint = ChartEntry(formattedDate, expense.amount!!)
                graphpoint.timestamp = cal.timeInMillis
                chartList.add(graphpoint)
            }

        }
        // Grouping follows input order, so this sort by timestamp is what puts the days in time
        // order.
        chartList.sortWith(GraphPointComparator)
        return chartList

    }

    /**
     * Needs the views bound in onViewCreated, and dailyChart!! throws if the chart was never
     * found.
     */
    private fun updateCharts() {
        // Build daily points
        val dailyPoints = buildDailyPoints()
        // Build cumulative points
        var cumul = 0.0
        val cumulativePoints = ArrayList<ChartEntry>()
        // Running total over the sorted days: daily 15, 5 and 20 give cumulative 15, 20 and 40,
        // each keeping that day's date and timestamp.
        dailyPoints.forEach {
            cumul += it.value
            cumulativePoints.add(ChartEntry(it.date, cumul).apply {
                timestamp = it.timestamp
            })
        }

        // Daily chart
        dailyChart = LineChartStyler.instance.style(dailyChart!!, context, getString(R.string.no_data))
        dailyChart!!.setOnChartValueSelectedListener(object :
            com.github.mikephil.charting.listener.OnChartValueSelectedListener {
            override fun onValueSelected(e: com.github.mikephil.charting.data.Entry?, h: com.github.mikephil.charting.highlight.Highlight?) {
                e?.let {
                    // The cast holds because every entry below is built with its ChartEntry as
                    // data.
                    val point = it.data as ChartEntry
                    dateSelected.text = point.date
                    valueSelected.text = CurrencyFormat.format(point.value, locale)
                }
            }

            override fun onNothingSelected() {}
        })

        // Cumulative chart
        CumulChart = LineCubicChartStyler.instance.style(CumulChart, context)
        CumulChart.setOnChartValueSelectedListener(object :
            com.github.mikephil.charting.listener.OnChartValueSelectedListener {
            override fun onValueSelected(e: com.github.mikephil.charting.data.Entry?, h: com.github.mikephil.charting.highlight.Highlight?) {
                e?.let {
                    val point = it.data as ChartEntry
                    dateSelectedCumul.text = point.date
                    valueSelectedCumul.text = CurrencyFormat.format(point.value, locale)
                }
            }

            override fun onNothingSelected() {}
        })

        // ---- Cumulative dataset ----
        val entriesCumul = ArrayList<com.github.mikephil.charting.data.Entry>()
        // X is the point's position in the list, not its time, so the days are evenly spaced
        // whatever the gap between them.
        for ((i, point) in cumulativePoints.withIndex()) {
            entriesCumul.add(BarEntry(i * 1.0f, point.value.toFloat(), point))
        }

        val colors = ChartColors.instance.loadChartColors(requireContext())
        val labelCumul = getString(R.string.daily_cumulative_transaction)
        val setCumul = CubicLineStyles.instance.create(0, entriesCumul, colors, labelCumul)

        val dataCumul = com.github.mikephil.charting.data.LineData(setCumul)
        dataCumul.setValueTypeface(Typeface.SANS_SERIF)
        CumulChart.data = dataCumul
        CumulChart.invalidate()

        // ---- Daily dataset ----
        val entries = ArrayList<com.github.mikephil.charting.data.Entry>()
        for ((i, point) in dailyPoints.withIndex()) {
            entries.add(BarEntry(i * 1.0f, point.value.toFloat(), point))
        }

        val dailyColors = ChartColors.instance.loadChartColors(requireContext())
        val labelDaily = getString(R.string.daily_transaction)
        val dataSetDaily = LinearLineStyles.instance.create(4, entries, dailyColors, labelDaily)

        val dayLineData = com.github.mikephil.charting.data.LineData(dataSetDaily)
        dayLineData.setValueTypeface(Typeface.SANS_SERIF)
        dailyChart?.data = dayLineData
        dailyChart?.invalidate()
    }

    override fun getTagText(): String {
        return TAG
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
    }

    override fun onBackPressed(): Boolean {
        // default behaviour
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // payeeId comes from the bundle written by newInstance, and it stays null when there are
        // no arguments.
        arguments?.let {
            payeeId = it.getString(ARG_PAYEE_ID)
        }
        val preferences = MyPreferences(context)
        locale = CCurrency.getCurrencyCode(preferences.currency)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fr_payee_chart, container, false)
        mLegend = "Payee"
        Months = activity?.resources?.getStringArray(R.array.months_array)!!
        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A fresh Firestore handle and fetch on every start, so the charts reload each time the
     * fragment starts again.
     */
    override fun onStart() {
        super.onStart()
        AnalyticsEvents.logScreenView("PayeeDetailsActivity", TAG, requireContext())
        mDatabase = FirebaseFirestore.getInstance()
        loadPayeeExpenses()
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.logScreenExit("PayeeDetailsActivity", TAG, requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dailyChart = fragmentView?.findViewById(R.id.chart1)
        dateSelectedCumul = fragmentView!!.findViewById(R.id.dateSelectedCumul)!!
        valueSelectedCumul = fragmentView!!.findViewById(R.id.valueSelectedCumul)!!
        dateSelected = fragmentView!!.findViewById(R.id.dateSelected)!!
        valueSelected = fragmentView!!.findViewById(R.id.valueSelected)!!
        CumulChart = fragmentView!!.findViewById(R.id.CumulChart)!!

        hostActivityInterface.setTitleForFragment("Charts", false)
    }

    companion object {
        const val TAG = "Fr_PayeeChart"
        private const val ARG_PAYEE_ID = "payee_id"
        @JvmStatic
        fun newInstance(payeeId: String?): Fr_PayeeChart {
            val fragment = Fr_PayeeChart()
            val args = Bundle()
            args.putString(ARG_PAYEE_ID, payeeId)
            fragment.arguments = args
            return fragment
        }
    }
}
