package com.welrotor.diamondcoming.isavemoneygo.exportCsv

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Toast

import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration.ExportBudget
import com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration.OnExportCompleted
import com.welrotor.diamondcoming.isavemoneygo.gateways.CheckOutGateway
import com.welrotor.diamondcoming.isavemoneygo.utils.DownloadFile
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences

import app.log.TaggedLogger

import java.util.Calendar

class ExportBudgetFragment : BaseFragment() {

    // UI Components
    var mBtnNegative: Button? = null
    var mBtnPositive: Button? = null
    var mEnCodingGroup: RadioGroup? = null
    var mTextEmail: EditText? = null
    var mFormContainer: ScrollView? = null
    var inProgress: ProgressBar? = null

    // Data
    lateinit var pref: MyPreferences
    /**
     * This is the default format until the user picks one on export. It also decides the MIME
     * fallback.
     */
    var encodingType: String = "xlsx"
    val appLogger: TaggedLogger = TaggedLogger("ExportBudgetFragment")

    override fun getTagText(): String {
        return "ExportBudgetFragment"
    }


    /**
     * Returning true reports the back press as handled by this fragment.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // pref must be created here, because bindViews reads pref.userEmail once the view exists.
        pref = MyPreferences(context)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.empty_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_export_budget, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    override fun onResume() {
        super.onResume()
        hostActivityInterface.setTitleForFragment(getString(R.string.title_export_budget), false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    /**
     * Launch a file creation dialog for the user to select where to save the exported file.
     *
     * @param fileName The suggested file name for the export.
     */
    private fun launchCreateDocument(fileName: String) {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        // Determine MIME type based on file extension
        val extension = fileName.substring(fileName.indexOf(".") + 1)
        appLogger.debug("Extension $extension")
        // Anything other than csv or pdf, including an unmatched extension, is given the xlsx MIME
        // type. This agrees with the "xlsx" default of encodingType.
        val mimeType = when (extension) {
            "csv" -> "text/csv"
            "pdf" -> "application/pdf"
            else -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        }

        appLogger.debug("Mime Type $mimeType")
        intent.type = mimeType
        intent.putExtra(Intent.EXTRA_TITLE, fileName)

        // Request code 4 must match the check in onActivityResult, or the chosen location is never
        // handled.
        startActivityForResult(intent, 4)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // A cancelled picker returns a code other than RESULT_OK and is ignored, so no export
        // starts and no progress is shown.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Handle the file creation result
            if (intent != null) {
                val uri = intent.data
                // The picker's data Uri is assumed present when RESULT_OK is returned; a null here
                // throws.
                saveExportedFile(uri!!)
            } else {
                appLogger.error("Something when wrong while selecting the Uri")
            }
        }
    }


    /**
     * Save the exported file to the selected location.
     *
     * @param uri The URI of the file where the data will be saved.
     */
    private fun saveExportedFile(uri: Uri) {
        // Store the email address from the text field
        pref.userEmail = mTextEmail!!.text.toString()
        val appContext = requireContext().applicationContext

        // Show progress indicator
        setProgress(true)

        // Start the export process
        val exportBudget = ExportBudget()
        // The location is chosen first and the export runs afterwards. The export result is then
        // written into the Uri the user picked.
        exportBudget.doExport(
            pref.currentId,
            getString(R.string.res_lang),
            pref.dateFormat,
            encodingType,
            object : OnExportCompleted {
                // The progress bar is hidden before the download starts, so it does not cover the
                // download phase.
                override fun completed(url: String) {
                    // Hide progress indicator
                    setProgress(false)

                    // Download exported file
                    DownloadFile().downloadFile(
                        url,
                        uri,
                        appContext,
                        object : DownloadFile.OnFileReadCompleted {
                            // The application context stays valid even if the fragment is no
                            // longer attached when this callback arrives.
                            override fun onCompleted() {
                                // Show success message
                                Toast.makeText(
                                    appContext,
                                    appContext.getString(R.string.export_budget_saved),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })
                }

                // On failure only the progress bar is hidden; the document the picker created is
                // left in place.
                override fun error() {
                    // Hide progress indicator
                    setProgress(false)
                }
            })
    }

    /**
     * Initialize UI components and set up click listeners.
     */
    private fun bindViews(view: View) {
        // These casts throw if the layout lacks an id or uses another widget type.
        mBtnNegative = view.findViewById<View>(R.id.negativeButton) as Button
        mBtnPositive = view.findViewById<View>(R.id.positive_button) as Button
        mEnCodingGroup = view.findViewById<View>(R.id.enCodingGroup) as RadioGroup
        mTextEmail = view.findViewById<View>(R.id.textEmail) as EditText
        mFormContainer = view.findViewById<View>(R.id.form_container) as ScrollView
        inProgress = view.findViewById<View>(R.id.inProgress) as ProgressBar

        // Pre-fill the email field with the saved value
        mTextEmail!!.setText(pref.userEmail)
        // This puts the cursor after the pre-filled email so the user can keep typing.
        mTextEmail!!.setSelection(mTextEmail!!.text.length)

        // Set up listeners
        setupListeners()
    }

    /**
     * Set up click listeners for buttons and form fields.
     */
    private fun setupListeners() {
        // Clear error message when email is changed
        mTextEmail!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any typing clears a previously shown validation error.
                mTextEmail!!.error = null
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Cancel button listener
        mBtnNegative!!.setOnClickListener {
            // Navigate back
            activity?.finish()
        }

        // Export button listener
        mBtnPositive!!.setOnClickListener {

            // The premium check runs before the file picker opens, so non-premium users never
            // create an empty document.
            if (!CheckOutGateway.isPremium(requireContext())) {
                CheckOutGateway.gotoCheckout(context, activity)
                return@setOnClickListener
            }

            // Generate default file name with timestamp
            var fileName = "exported-budget-" + Calendar.getInstance().timeInMillis
            // The name gets its extension only after the format is chosen below.
            appLogger.debug("File name $fileName" )

            // Determine export format based on selection
            val selectedEncoding = mEnCodingGroup?.checkedRadioButtonId
            // If no radio button matches, encodingType keeps its last value and the file name gets
            // no extension.
            when (selectedEncoding) {
                R.id.export_excel -> {
                    encodingType = "xlsx"
                    fileName += ".xlsx"
                }

                R.id.export_csv -> {
                    encodingType = "csv"
                    fileName += ".csv"
                }

                R.id.export_pdf -> {
                    encodingType = "pdf"
                    fileName += ".pdf"
                }
            }

            appLogger.debug("File name $fileName" )
            // Launch file creation dialog
            launchCreateDocument(fileName)
        }
    }


    /**
     * Show or hide the progress indicator.
     *
     * @param show True to show progress, false to hide.
     */
    fun setProgress(show: Boolean) {
        // GONE removes the bar from the layout instead of only hiding it.
        inProgress?.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(): ExportBudgetFragment {
            return ExportBudgetFragment()
        }
    }
}
