/*
 * Lets the user pick a date range, a weekly or monthly report kind and, for weekly reports, a
 * first day of the week, then exports a consolidated report as an .xlsx spreadsheet. The export
 * button checks premium status and then opens the system document picker so the user can choose
 * where to save the file. The chosen Uri comes back through onActivityResult under request code 4.
 * exportReport then sends the range in seconds and the user's choices to ConsolidatedReport, and
 * on completion hands the returned url and the Uri to DownloadFile. startDate and endDate are
 * shared Calendars that the date picker callbacks keep in order.
 */
package com.welrotor.diamondcoming.isavemoneygo.exportCsv

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.welrotor.diamondcoming.isavemoneygo.Dialog.DatePickerFragment
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration.ConsolidatedReport
import com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration.OnExportCompleted
import com.welrotor.diamondcoming.isavemoneygo.gateways.CheckOutGateway
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass
import com.welrotor.diamondcoming.isavemoneygo.utils.DownloadFile
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import app.log.TaggedLogger
import info.hoang8f.android.segmented.SegmentedGroup
import java.util.Calendar

class ConsolidatedReportFragment : BaseFragment() {
    private val logger = TaggedLogger(TAG)

    override fun getTagText(): String {
        return TAG
    }

    /**
     * Both start at the current time; onViewCreated then moves startDate back seven days, so the
     * initial range is the past week.
     */
    val startDate = Calendar.getInstance()
    val endDate = Calendar.getInstance()

    lateinit var reportStartDate: Button
    lateinit var reportEndDate: Button
    lateinit var reportType: SegmentedGroup
    lateinit var firstDayOfWeekGroup: LinearLayout
    lateinit var firstDayOfWeek: SegmentedGroup
    lateinit var cancelButton: Button
    lateinit var exportButton: Button
    lateinit var inProgress: ProgressBar

    lateinit var pref: MyPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_consolidated_report, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title is restored and the option buttons are cleared with
        // an empty array whenever the fragment returns to the foreground.
        hostActivityInterface.setTitleForFragment(getString(R.string.consolidated_report), false)
        hostActivityInterface.setOptionButtons(intArrayOf())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pref = MyPreferences(context)
        // Produces the default range: with endDate at now, startDate becomes exactly seven days
        // earlier.
        startDate.add(Calendar.DAY_OF_MONTH, -7)
        reportStartDate = view.findViewById(R.id.reportStartDate)
        reportEndDate = view.findViewById(R.id.reportEndDate)
        reportType = view.findViewById(R.id.reportType)
        firstDayOfWeekGroup = view.findViewById(R.id.firstDayOfWeekGroup)
        firstDayOfWeek = view.findViewById(R.id.firstDayOfWeek)
        cancelButton = view.findViewById(R.id.cancelButton)
        exportButton = view.findViewById(R.id.exportButton)
        inProgress = view.findViewById(R.id.inProgress)
        // Listeners and labels rely on the lateinit views above, so both calls must come after
        // every findViewById assignment.
        bindListeners()
        updateDateLabels()
    }

    /**
     * Non-premium users are sent to checkout and no document picker opens.
     */
    private fun launchCreateDocument() {
        if (!CheckOutGateway.isPremium(requireContext())) {
            CheckOutGateway.gotoCheckout(context, activity)
            return
        }
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            val mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            // The current epoch milliseconds in the suggested name make each export propose a
            // different default file name.
            val fileName = "exported-budget-${java.util.Calendar.getInstance().timeInMillis}.xlsx"
            logger.debug("Mime Type $mimeType")
            type = mimeType
            putExtra(Intent.EXTRA_TITLE, fileName)
        }
        // The request code 4 must match the check in onActivityResult, or the chosen Uri is
        // ignored.
        startActivityForResult(intent, 4)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // A cancelled picker returns a different result code and nothing happens.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                if (resultData != null) {
                    val uri: Uri = resultData.data as Uri
                    exportReport(uri)
                } else {
                    logger.error("Something when wrong while selecting the Uri")
                }
            }
        }
    }

    private fun exportReport(fileOuri: Uri) {
        // The callbacks below use this captured application context instead of requireContext(),
        // which throws once the fragment is detached.
        val appContext = requireContext().applicationContext
        setProgress(true)
        val export = ConsolidatedReport()
        // Calendar times are in milliseconds and are divided by 1000 to send seconds; for example,
        // 86,400,000 ms becomes 86,400.
        export.doExport(
            pref.getUserIdentifier(),
            startDate.timeInMillis / 1000,
            endDate.timeInMillis / 1000,
            getReportTypeValue(),
            getFirstDayOfWeekValue(),
            pref.dateFormat, getString(R.string.res_lang), object : OnExportCompleted {
                override fun completed(url: String) {
                    // The spinner is hidden as soon as the report url arrives, before the file is
                    // written; only the toast signals that the download into the Uri finished.
                    setProgress(false)
                    DownloadFile().downloadFile(url, fileOuri, appContext, object : DownloadFile.OnFileReadCompleted {
                        override fun onCompleted() {
                            Toast.makeText(
                                appContext,
                                appContext.getString(R.string.export_budget_saved),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
                }

                // On failure the spinner is hidden and no message is shown to the user.
                override fun error() {
                    setProgress(false)
                }
            })
    }

    /**
     * Maps Monday through Saturday to 1 through 6; Sunday, which the weekly listener checks as
     * day_sunday, and the no-selection id of -1 both fall to 0.
     */
    private fun getFirstDayOfWeekValue(): Int {
        val checkedButton = firstDayOfWeek.checkedRadioButtonId
        when (checkedButton) {
            R.id.day_of_week_monday -> return 1
            R.id.day_of_week_tuesday -> return 2
            R.id.day_of_week_wednesday -> return 3
            R.id.day_of_week_thursday -> return 4
            R.id.day_of_week_friday -> return 5
            R.id.day_of_week_saturday -> return 6
            else -> return 0
        }
    }

    /**
     * Weekly gives 0; monthly, or nothing checked, gives 1.
     */
    private fun getReportTypeValue(): Int {
        val checkedButton = reportType.checkedRadioButtonId
        when (checkedButton) {
            R.id.weekly -> return 0
            else -> return 1
        }
    }

    private fun bindListeners() {
        logger.debug("setEvents")
        // Choosing weekly shows the first-day row and resets it to Sunday on every switch, while
        // monthly hides the row.
        reportType.setOnCheckedChangeListener { group, checkedId ->
            logger.debug("Report Type Pressed")
            when (group.checkedRadioButtonId) {
                R.id.monthly -> {
                    logger.debug("Report Type Monthly")
                    firstDayOfWeekGroup.visibility = View.GONE
                }
                R.id.weekly -> {
                    logger.debug("Report Type Weekly")
                    firstDayOfWeekGroup.visibility = View.VISIBLE
                    firstDayOfWeek.check(R.id.day_sunday)
                }
            }
        }
        cancelButton.setOnClickListener {
            // Finishes the whole host activity rather than only removing this fragment.
            activity?.finish()
        }
        exportButton.setOnClickListener {
            launchCreateDocument()
        }
        reportStartDate.setOnClickListener {
            // Each tap creates a new picker; its callback writes straight into the shared
            // startDate.
            val newFragment = DatePickerFragment.newInstance(Bundle())
            newFragment.setListener(DatePickerFragment.OnDateSelected { date ->
                startDate.timeInMillis = date.timeInMillis
                // Keeps start at or before end: if end is day 10 and the user picks start day 12,
                // end moves to day 19, one week after the new start.
                if (startDate.timeInMillis > endDate.timeInMillis) {
                    endDate.timeInMillis = startDate.timeInMillis + DateUtils.WEEK_IN_MILLIS
                }
                updateDateLabels()
            })
            newFragment.show(childFragmentManager, "date_picker")
        }
        reportEndDate.setOnClickListener {
            val newFragment = DatePickerFragment.newInstance(Bundle())
            newFragment.setListener(DatePickerFragment.OnDateSelected { date ->
                endDate.timeInMillis = date.timeInMillis
                // The mirror rule keeps the order: if start is day 12 and the user picks end day
                // 10, start moves to day 3, one week before the new end.
                if (endDate.timeInMillis < startDate.timeInMillis) {
                    startDate.timeInMillis = endDate.timeInMillis - DateUtils.WEEK_IN_MILLIS
                }
                updateDateLabels()
            })
            newFragment.show(childFragmentManager, "date_picker")
        }
    }

    /**
     * Must run after any change to startDate or endDate, since the buttons show the dates only as
     * text.
     */
    private fun updateDateLabels() {
        reportStartDate.text =
            DateFormatterClass.formatInput(startDate.timeInMillis, requireContext())
        reportEndDate.text = DateFormatterClass.formatInput(endDate.timeInMillis, requireContext())
    }

    /**
     * Called from the export callbacks as well as at export start, so it toggles visibility on the
     * inProgress view.
     */
    fun setProgress(inProgressBoolean: Boolean) {
        if (inProgressBoolean) {
            inProgress.visibility = View.VISIBLE
        } else {
            inProgress.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "ConsolidatedReportFragment"

        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        @JvmStatic
        fun newInstance(): ConsolidatedReportFragment {
            val fragment = ConsolidatedReportFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
