/*
 * Shows an account's balance over time as a line chart. SyncAccountTransaction streams the
 * account's transactions, and each update replaces the active list and redraws the chart. The
 * redraw groups transactions into per-day totals, sorts them by time, turns them into running
 * totals and plots one point per day. Tapping a point shows its date and formatted value. The
 * lifecycle sets things up in order: onCreate reads the id and locale, onViewCreated binds the
 * views, onStart opens the database and starts listening, and onStop stops the listener.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chart.ChartColors
import app.chart.ChartEntry
import app.chart.LineChartStyler
import app.chart.style.LinearLineStyles
import app.log.analytics.AnalyticsEvents
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncAccountTransaction
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.domaines.AccountObject
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Calendar
import java.util.Locale

class FrgAccountChart : BaseFragment() {
    private var chart: LineChart ?= null
    private var fragmentView: View ?= null
    lateinit var dateSelected: TextView
    lateinit var valueSelected: TextView
    lateinit var Months:Array<String>
    var mSyncAccountTransaction: SyncAccountTransaction? = null
    private var context: Context? = null
    /**
     * Comes from the "payee_id" argument written by newInstance and is passed to
     * SyncAccountTransaction as the id to listen on.
     */
    private var payeeId: String? = null
    /**
     * Resolved in onCreate from the currency saved in preferences, and used to format the value of
     * a tapped point.
     */
    var locale: Locale?= null
    var minDate: Long = 0
    var maxDate: Long = 0
    /**
     * Replaced, not merged, by the list passed to each update callback, so the chart always
     * reflects the latest full snapshot.
     */
    private var activeList: ArrayList<Transaction> = ArrayList()
    private val transactions_map: HashMap<String, Transaction> = HashMap()
    var mDatabase: FirebaseFirestore? = null
    var mLegend:String = ""
    var mAccountObject: AccountObject = AccountObject()

    /**
     * Create Graph.
     */
    private fun updateChart() {
        // The styler's return value is kept as the chart, so later calls act on whatever instance
        // it hands back.
        chart = LineChartStyler.instance.style(chart!!, getContext(), getString(R.string.no_data))

        chart!!.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {

            override fun onValueSelected(e: Entry?, value: Highlight?) {
                if(e != null) {
                    // Each plotted entry carries its ChartEntry as data, so this cast recovers the
                    // day's date and cumulative value.
                    var pt : ChartEntry = e.data as ChartEntry


                    dateSelected.text = pt.date
                    valueSelected.text = CurrencyFormat.format(pt.value, locale)
                }
            }

            override fun onNothingSelected() {

            }
        })

        //  Get transaction Points
        var points: ArrayList<ChartEntry> = buildDailyPoints()

        // Calculate cumulative values using daily items
        var cumulative_points: ArrayList<ChartEntry> = ArrayList()
        // The points are already sorted by timestamp, so the total runs forward in time. For
        // example, daily sums 10, -4 and 6 become 10, 6 and 12.
        var accumulate = 0.0
        for (point in points) {
            accumulate += point.value
            // This overwrites each point's daily sum in place with the running total, so the tap
            // handler later shows cumulative values.
            point.value = accumulate
            cumulative_points.add(point)
        }

        // points in ChartEntry format to chart data format
        val chart_datas: ArrayList<com.github.mikephil.charting.data.Entry> = ArrayList()
        var idx = 0;
        for (data in cumulative_points) {
            // The x value is the point's position, not its timestamp, so days sit evenly spaced
            // even when there are gaps between them.
            chart_datas.add(com.github.mikephil.charting.data.BarEntry(idx*1f,
                data!!.value.toFloat(), data))
            idx++
        }

        val lineData = LinearLineStyles.instance.create(
            0,
            chart_datas,
            ChartColors.instance.loadChartColors(requireContext()),
            mLegend
            )

        val data = LineData(lineData)

        data.setValueTypeface(Typeface.SANS_SERIF)

        chart!!.setData(data)

        // Forces a redraw so the new data appears without waiting for another layout pass.
        chart?.invalidate()
    }

    /**
     * Groups the transactions by day, summing the values of each day, sorted by date.
     */
    private fun buildDailyPoints(): ArrayList<ChartEntry> {
        val points: ArrayList<ChartEntry> = ArrayList()
        for (transaction in activeList) {
            val calendar = Calendar.getInstance()
            // The stored datetime is in seconds and is multiplied by a Long to get milliseconds
            // without Int overflow.
            calendar.timeInMillis = transaction.datetime * 1000L
            // The formatted day string is the grouping key. Two transactions on the same calendar
            // day give the same string and are added into one point.
            val fullDay = DateFormatterClass.formatInput(calendar.timeInMillis, getContext())
            var found = false
            var index = 0
            // This linear search over the points built so far costs transactions × days, which is
            // fine for one account's history.
            for (point in points) {
                if (point.date == fullDay) {
                    points[index].value = points[index].value + transaction.value
                    found = true
                    break
                }
                index++
            }
            if (!found) {
                val point = ChartEntry(fullDay, transaction.value)
                // Only the first transaction seen for a day sets the timestamp, and the comparator
                // sorts on it. Any time within that day keeps the day order correct.
                point.timestamp = calendar.timeInMillis
                points.add(point)
            }
        }
        points.sortWith(DateComparator.instance)
        return points
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun getTagText(): String {
        return TAG
    }

    override fun onBackPressed():Boolean {
        return false;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            payeeId = arguments?.getString("payee_id")
        }
        locale = CCurrency.getCurrencyCode(MyPreferences(getContext()).getCurrency())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fr_account_chart, container, false)
        mLegend = getString(R.string.account_daily_cumulative)
        // The double-bang throws if the fragment is not attached to an activity at this point.
        Months = activity?.resources?.getStringArray(R.array.months_array)!!

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // This must be set before loadTransactions, which dereferences mDatabase with a
        // double-bang.
        mDatabase = FirebaseFirestore.getInstance()
        AnalyticsEvents.logScreenView("AccountDetailsActivity", "FrgAccountChart", requireContext())

        loadTransactions()
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.logScreenExit("AccountDetailsActivity", "FrgAccountChart", requireContext())
        // onStop only follows onStart, which always creates the listener, so the double-bang holds
        // in the normal lifecycle.
        mSyncAccountTransaction!!.onStopListen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // updateChart dereferences chart with a double-bang, so updates depend on this running
        // first. onViewCreated precedes onStart, where listening begins.
        chart = fragmentView?.findViewById(R.id.chart1)
        dateSelected = fragmentView!!.findViewById(R.id.dateSelected)!!
        valueSelected = fragmentView!!.findViewById(R.id.valueSelected)!!

        hostActivityInterface.setTitleForFragment("Charts", false)
    }

    /**
     * Reads the transactions from Database
     */
    private fun loadTransactions() {
        // The old transactions and account totals are discarded before a new listener is started,
        // so a restart does not show stale data.
        activeList.clear()
        mAccountObject.reset()

        val onRequestUpdateAccount: SyncAccountTransaction.OnRequestUpdateAccount = object :
            SyncAccountTransaction.OnRequestUpdateAccount {
            override fun onUpdate(
                account: AccountObject,
                transactionList: java.util.ArrayList<Transaction>
            ) {
                mAccountObject = account
                activeList = transactionList

                // Runs on every update, rebuilding the whole chart from the new list.
                updateChart()
            }
        }

        val onDeletedAccount: SyncAccountTransaction.OnDeletedAccount = object : SyncAccountTransaction.OnDeletedAccount {
            override fun accountDeleted() {
            }
        }

        // A missing id becomes an empty string instead of null.
        mSyncAccountTransaction = SyncAccountTransaction(mDatabase!!, payeeId?:"", onRequestUpdateAccount, onDeletedAccount)
        mSyncAccountTransaction?.onStartListen()
    }

    companion object {
        const val TAG = "Fr_PayeeChart"

        @JvmStatic
        fun newInstance(payeeId: String?): FrgAccountChart {
            val fragment = FrgAccountChart()
            val arguments = Bundle()
            arguments.putString("payee_id", payeeId)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Orders entries by ascending timestamp. The private constructor means the shared instance is
     * the only one.
     */
    private class DateComparator private constructor(): Comparator<ChartEntry> {


        override fun compare(o1: ChartEntry, o2: ChartEntry): Int {
            val value1 = o1!!.timestamp
            val value2 = o2!!.timestamp

            // Comparing the values explicitly avoids the overflow that subtracting two Longs and
            // casting to Int could cause.
            if (value1 < value2) return -1;
            if (value1 == value2) return 0;
            return 1;
        }

        companion object {
            val instance = DateComparator()
        }
    }
}
