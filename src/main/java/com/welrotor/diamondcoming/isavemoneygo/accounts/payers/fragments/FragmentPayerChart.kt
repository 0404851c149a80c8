/*
 * Draws two line charts of one payer's incomes: one total per day and one running total. onCreate
 * reads the payer id and the currency locale. onViewCreated binds the charts and the labels.
 * onStart fetches incomes through FbIncome, and when they arrive while the fragment is still
 * added, renderCharts builds both data sets. The daily points come from dailyDataPoints, which
 * groups activeList by formatted date, and the cumulative points are running sums of them. Tapping
 * a point in either chart shows its date and currency-formatted value in that chart's labels, read
 * from the ChartEntry stored on the entry.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payers.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chart.ChartColors
import app.chart.ChartEntry
import app.chart.LineChartStyler
import app.chart.LineCubicChartStyler
import app.chart.style.CubicLineStyles
import app.chart.style.LinearLineStyles
import app.log.analytics.AnalyticsEvents
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.firestore.FirebaseFirestore
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class FragmentPayerChart : BaseFragment() {
    private var context: Context? = null
    private var payeeId: String? = null
    private var dailyChart: LineChart? = null
    private var fragmentView: View? = null
    /**
     * These labels are filled only by the chart selection listeners set in renderCharts.
     */
    lateinit var dateSelected: TextView
    lateinit var valueSelected: TextView
    lateinit var dateSelectedCumul: TextView
    lateinit var valueSelectedCumul: TextView
    /**
     * Holds the payer's incomes. loadIncomes clears it and onRead fills it.
     */
    private var activeList : ArrayList<Income> = ArrayList()
    lateinit var CumulChart: LineChart
    var mDatabase: FirebaseFirestore? = null
    lateinit var Months: Array<String>
    var minDate: Long = 0
    var maxDate: Long = 0
    var mLegend = ""
    /**
     * The locale is derived from the preferred currency and used to format the selected values.
     */
    var locale: Locale? = null

    override fun getTagText(): String = TAG

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The key "payee_id" matches the one that newInstance writes.
            payeeId = arguments?.getString("payee_id")
        }
        val mp = MyPreferences(getContext())
        val currency = mp.currency
        locale = CCurrency.getCurrencyCode(currency)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fr_payer_chart, container, false)
        mLegend = "Payer"
        val r = activity?.resources
        // The `!!` throws if the fragment has no activity at this point.
        Months = r?.getStringArray(R.array.months_array)!!
        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsEvents.logScreenView("PayeeDetailsActivity", "Fr_PayerTransaction", requireContext())
        mDatabase = FirebaseFirestore.getInstance()
        // Runs on every start, so the data is fetched again whenever the fragment returns to the
        // foreground.
        loadIncomes()
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.logScreenExit("PayeeDetailsActivity", "FragmentPayerChart", requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dailyChart = fragmentView?.findViewById<LineChart>(R.id.chart1)
        // The `!!` relies on onCreateView having inflated fragmentView first.
        dateSelectedCumul = fragmentView!!.findViewById<View>(R.id.dateSelectedCumul) as TextView
        valueSelectedCumul = fragmentView!!.findViewById<View>(R.id.valueSelectedCumul) as TextView
        dateSelected = fragmentView!!.findViewById<View>(R.id.dateSelected) as TextView
        valueSelected = fragmentView!!.findViewById<View>(R.id.valueSelected) as TextView
        CumulChart = fragmentView!!.findViewById<View>(R.id.CumulChart) as LineChart

        hostActivityInterface.setTitleForFragment("Charts", false)
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    private fun loadIncomes() {
        val incomes = FbIncome(mDatabase)
        // Clearing first stops repeated onStart calls from adding the same incomes twice.
        activeList.clear()
        incomes.forPayer(payeeId, object : OnListOfEntryRead<Income> {
            override fun onError(error: ISAError) {
                // Errors are only logged, and the charts are not rendered.
                Log.v("ReadError", error.message)
            }

            override fun onRead(input: ArrayList<Income>) {
                input.map { activeList.add(it) }
                // Incomes are stored even when detached, but rendering stops here because
                // renderCharts needs getString and requireContext, which fail without a host.
                if (!isAdded) return
                renderCharts()
            }

        })
    }

    // Sums the income amounts per formatted day, sorted by timestamp
    private val dailyDataPoints: ArrayList<ChartEntry>
        get() {
            // The getter builds a new list on every access. Each income gets a linear search of
            // the existing points for its formatted date. For example, incomes of 10 and 5 on one
            // day and 3 on the next give two points, 15 and 3.
            val points = ArrayList<ChartEntry>()
            activeList.forEach {
                val data: Income = it
                val cal = Calendar.getInstance()
                // transaction_date is in seconds, so it is scaled to milliseconds.
                cal.timeInMillis = data.transaction_date * 1000L

                val fh = DateFormatterClass.formatInput(cal.timeInMillis, getContext())
                var flag = false
                var i = 0
                for (ee in points) {
                    if (ee.date == fh) {
                        flag = true
                        break
                    }
                    i++
                }
                if (!flag) {
                    // The first income seen for a day sets that point's timestamp, which is then
                    // used for sorting.
                    points.add(ChartEntry(fh, data.amount!!).apply { this.timestamp = cal.timeInMillis })
                } else {
                    val chartEntry = points.get(i)
                    // A null amount throws here, as it does in the add branch.
                    chartEntry.value = chartEntry.value + data.amount!!
                }
            }
            // Sorting makes the list index, used later as the x value, follow time order.
            points.sortWith(TimestampComparator)

            return points
        }

    private fun renderCharts() {
        // The getter is read once, so both charts use the same grouped list.
        val ddp = dailyDataPoints
        var cumulativeValue = 0.0
        val cumulData = ArrayList<ChartEntry>()
        ddp.forEach {
            val degreeToPiRatio = it
            // The running sum turns daily values 15 and 3 into cumulative values 15 and 18. Each
            // cumulative point keeps its day's date and timestamp.
            cumulativeValue = cumulativeValue + degreeToPiRatio.value
            val chartEntry = ChartEntry(degreeToPiRatio.date, cumulativeValue)
            chartEntry.timestamp = degreeToPiRatio.timestamp
            cumulData.add(chartEntry)
        }

        // The styled chart is assigned back to the field, and that is the chart that gets the
        // listener and data.
        dailyChart = LineChartStyler.instance.style(dailyChart!!, getContext(), getString(R.string.no_data))
        dailyChart!!.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {

                if (e != null) {
                    // The cast works because every entry built below carries its ChartEntry as
                    // data.
                    val gp = e.data as ChartEntry
                    dateSelected!!.text = gp.date
                    valueSelected!!.text = CurrencyFormat.format(gp.value, locale)
                }
            }

            override fun onNothingSelected() {
            }
        })

        CumulChart = LineCubicChartStyler.instance.style(CumulChart, getContext())

        CumulChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {

                if (e != null) {
                    val gp = e.data as ChartEntry
                    dateSelectedCumul.text = gp.date
                    valueSelectedCumul.text = CurrencyFormat.format(gp.value, locale)
                }
            }

            override fun onNothingSelected() {
            }
        })

        var yVals = ArrayList<Entry>()
        cumulData.forEachIndexed { index, it ->
            val value = it.value.toFloat()
            // The x value is the list position, not the date, so days without income leave no gap
            // on the axis.
            yVals.add(BarEntry((index * 1.0f), value, it))
        }
        val cumulDataSet = CubicLineStyles.instance.create(
                0,
                yVals,
                ChartColors.instance.loadChartColors(requireContext()),
                getString(R.string.daily_cumulative_transaction)
        )

        val data = LineData(cumulDataSet)
        data.setValueTypeface(Typeface.SANS_SERIF)

        CumulChart.data = data

        CumulChart.invalidate()

        // A fresh list is used so the daily data set does not share entries with the cumulative
        // one.
        yVals = ArrayList()

        ddp.forEachIndexed  { index, it ->
            val chartEntry = it
            val value = chartEntry.value.toFloat()
            // The same position-based x values are used, so both charts line up point for point.
            yVals.add(BarEntry((index * 1.0f), value, chartEntry))
        }
        val dailyLineDataSet = LinearLineStyles.instance.create(
                4,
                yVals,
                ChartColors.instance.loadChartColors(requireContext()),
                getString(R.string.daily_transaction)
        )

        val dailyDataSet = LineData(dailyLineDataSet)
        dailyDataSet.setValueTypeface(Typeface.SANS_SERIF)
        // set data
        dailyChart?.data=dailyDataSet

        dailyChart?.invalidate()

    }

    companion object {
        const val TAG = "Fr_PayeeChart"

        @JvmStatic
        fun newInstance(payerID: String?): FragmentPayerChart {
            val f = FragmentPayerChart()
            val args = Bundle()
            args.putString("payee_id", payerID)
            f.arguments = args
            return f
        }
    }
}
