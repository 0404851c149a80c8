/*
 * Shows a licence activation dialog with two panels. The first panel has skip, manual-entry and
 * close buttons. The second panel has a code input with cancel and submit buttons. Submitting
 * checks the text, unless skipFormatCheck is set, then upper-cases it and sends it as an order
 * number to LicenseApi.checkOrder. When a response arrives, the dialog writes premium licence
 * values to PreferenceStore and tells the caller's ResultListener. PreferenceStore and all views
 * are created in onCreateDialog, so the click handlers and activateLicence depend on that having
 * run first.
 */
package com.pelrivel.checkoutmodule.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.pelrivel.checkoutmodule.PreferenceStore
import com.pelrivel.checkoutmodule.R
import com.pelrivel.checkoutmodule.license.LicenseApi
import com.pelrivel.checkoutmodule.order.ResponseListener
import java.util.Calendar

/**
 * skipFormatCheck is fixed at construction and decides whether validateAndSubmit runs the prefix,
 * length, dot and hyphen checks before activation.
 */
class LicenceKeyDialog(private val skipFormatCheck : Boolean) : DialogFragment() {


    companion object Factory{
        fun create(skipFormatCheck : Boolean) : LicenceKeyDialog{
            val dialog = LicenceKeyDialog(skipFormatCheck)

            return dialog
        }
    }



    /**
     * The skip button reports onAction with type 3 and an empty code. onLicenceActivated receives
     * the upper-cased code once checkOrder responds.
     */
    interface ResultListener{
        fun onAction(type: Int, code: String)
        fun onLicenceActivated(orderNumber:String)
    }

    private lateinit var builder : AlertDialog.Builder
    private var progressBar : ProgressBar? = null
    private lateinit var skipButton: Button
    private lateinit var manualButton : Button
    private lateinit var closeButton : Button
    private lateinit var orderLayout: LinearLayout
    private lateinit var licenceLayout : LinearLayout
    private lateinit var codeInput : EditText
    private lateinit var cancelButton: Button
    private lateinit var submitButton : Button
    /**
     * Set by the caller. Every callback goes through ?., so with no listener the dialog still
     * dismisses or stores preferences but reports nothing.
     */
    var listener : ResultListener? = null
    private var prefs  : PreferenceStore? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached. activateLicence writes through this
        // store later.
        prefs = PreferenceStore(context!!)

        builder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater
        val layout = inflater.inflate(R.layout.dialog_licence_key, null) as FrameLayout
        skipButton = layout.findViewById<Button>(R.id.skipButton)!!
        manualButton = layout.findViewById<Button>(R.id.manualButton)!!
        closeButton = layout.findViewById<Button>(R.id.closeButton)!!
        orderLayout  = layout.findViewById<LinearLayout>(R.id.orderLayout)!!
        licenceLayout  = layout.findViewById<LinearLayout>(R.id.licenceLayout)!!
        codeInput = layout.findViewById<EditText>(R.id.codeInput)!!
        cancelButton  = layout.findViewById<Button>(R.id.cancelButton)!!
        submitButton = layout.findViewById<Button>(R.id.submitButton)!!
        // Kept nullable so setProgress does nothing if the dialog was never built.
        progressBar = layout.findViewById<View>(R.id.progressBar) as ProgressBar

        builder.setView(layout)


        // Tell the listener the activation was skipped, then close
        skipButton.setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
                listener?.onAction(3,"")
                this@LicenceKeyDialog.dismiss()
            }
        })

        // Switch to licence key form
        manualButton.setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
               // Swaps the visible panel in place. The dialog and its typed state stay open.
               orderLayout.visibility = View.GONE
               licenceLayout.visibility = View.VISIBLE
            }
        })

        // Close the dialog completely
        closeButton.setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
             this@LicenceKeyDialog.dismiss()
            }
        })
        // Close the licence activation form
        cancelButton.setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
                this@LicenceKeyDialog.dismiss()
            }
        })

        // Validate the input and activate the licence if it passes
        submitButton.setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
                validateAndSubmit()
            }
        })

        // Clear the licence key error as soon as the text changes
        codeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clears the error on every edit, so a message from the last submit never stays
                // next to changed text.
                codeInput.error = null
            }
        })


        // Create the AlertDialog object and return it
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Only toggles visibility between VISIBLE and GONE. The bar takes no space while hidden.
     */
    fun setProgress(active: Boolean){
        progressBar?.let {
            it.visibility  = if(active) View.VISIBLE else View.GONE
        }
    }

    /**
     * Shows the progress bar and then waits for checkOrder's callback. On each onResponse it hides
     * the bar, stores the licence as "premium", the class as 1, the order number and the current
     * time in milliseconds, and then notifies the listener.
     */
    private fun activateLicence(orderNumber: String){
        setProgress(true)
        LicenseApi.companion.checkOrder(orderNumber,context!!,object : ResponseListener{
            override fun onResponse(res: String) {
                setProgress(false)
                prefs?.putString("pref_licence", "premium")
                prefs?.putInt("pref_license_class", 1)
                prefs?.putString("pref_order_number", orderNumber)
                prefs?.putLong("pref_last_checked_date", Calendar.getInstance().timeInMillis)
                listener?.onLicenceActivated(orderNumber)
            }
        })
    }
    /**
     * Checks run in order, and the first failure sets its error and stops. For example,
     * "gpa12.34-x" has prefix "gpa", length 10, a dot at 5 and a hyphen at 8, so it passes and is
     * sent as "GPA12.34-X". "GPA123" fails the length check.
     */
    private fun validateAndSubmit(){
        // A null or empty text both show the same empty-licence error.
        if (codeInput.text == null) {
            codeInput.error = getString(R.string.error_licence_empty)
        } else if (codeInput.text.toString() == "") {
            codeInput.error = getString(R.string.error_licence_empty)
        }else {
            if(!skipFormatCheck){
                // Check if licence text entered starts with "GPA"
                val prefix = codeInput.text.toString().take(3)
                if (!prefix.lowercase().equals("gpa")) {
                    codeInput.error = getString(R.string.error_licence_prefix)
                    return
                }
                if (codeInput.text.toString().length < 10) {
                    codeInput.error = getString(R.string.error_licence_format)
                    return
                }
                val indexOfDot = codeInput.text.toString().indexOf(".")
                if (indexOfDot == -1) {
                    codeInput.error = getString(R.string.error_licence_format)
                    return
                }
                val indexOfHyphen = codeInput.text.toString().indexOf("-")
                if (indexOfHyphen == -1) {
                    codeInput.error = getString(R.string.error_licence_format)
                    return
                }
            }

            // Check licence code entered
            val code : String = codeInput.text.toString().uppercase()
            activateLicence(code)
        }
    }
}
