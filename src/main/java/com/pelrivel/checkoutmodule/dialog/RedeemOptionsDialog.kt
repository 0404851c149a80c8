/*
 * Presents a one-time offer that shows an original price and a discount, and reports the user's
 * choice to a registered listener. The two strings come from the fragment arguments, which
 * onCreateDialog reads before bindViews appends them to localized labels. bindListeners then wires
 * the accept, decline and close buttons. Accept calls onAccept, while decline and close both call
 * onDecline, and every button dismisses the dialog.
 */
package com.pelrivel.checkoutmodule.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.analytics.AnalyticsEvents
import com.pelrivel.checkoutmodule.ActivityLayouts
import com.pelrivel.checkoutmodule.StringIds
import com.pelrivel.checkoutmodule.ViewIds

/**
 * The bundle parameter is not kept; the offer strings are read from the fragment arguments
 * instead.
 */
class RedeemOptionsDialog(val mContext: Context, bundle: Bundle) : DialogFragment() {

    private lateinit var acceptButton: Button
    private lateinit var declineButton: Button

    private lateinit var originalPriceView: TextView
    private var originalPrice: String? = null

    private lateinit var discountView: TextView
    private var discountAmount: String? = null

    private lateinit var closeButton: ImageButton

    /**
     * Must be set through setRedeemOptionsListener before any button is tapped, because it is
     * lateinit and every click handler calls it.
     */
    lateinit var offerListener: RedeemOptionsListener

    interface RedeemOptionsListener {
        fun onAccept()
        fun onDecline()
    }

    fun setRedeemOptionsListener(listener: RedeemOptionsListener) {
        offerListener = listener
    }

    /**
     * Only accept and decline log analytics events; close reports a decline without logging
     * anything.
     */
    private fun bindListeners() {
        acceptButton.setOnClickListener {
            if (offerListener != null) {
                offerListener.onAccept()
            }
            dismiss()
            AnalyticsEvents.logButtonEvent("user_move_oto", 441, mContext)
        }

        declineButton.setOnClickListener {
            // 1. Pass on click event (if needed)
            if (offerListener != null) {
                offerListener.onDecline()
            }
            // 2. Dismiss parent
            dismiss()
            AnalyticsEvents.logButtonEvent("user_denied_oto", 431, mContext)
        }
        closeButton.setOnClickListener {
            // 1. Pass on click event (if needed)
            if (offerListener != null) {
                offerListener.onDecline()
            }
            // 2. Dismiss parent
            dismiss()

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Grab the passed arguments
        arguments?.let {
            // A missing key falls back to an empty string, so the label is then shown with nothing
            // after it.
            originalPrice = it.getString("original", "")
            discountAmount = it.getString("discount", "")
        }

        val builder = AlertDialog.Builder(context)
        val inflater = requireActivity().layoutInflater

        val view = inflater.inflate(ActivityLayouts.dialog_redeem_options, null)

        // initiate and bind the views
        bindViews(view)

        builder.setView(view)

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun bindViews(mView: View) {

        val dialogTitle = mView.findViewById<TextView>(ViewIds.upgrade_message)

        acceptButton = mView.findViewById(ViewIds.accept_button)!!
        declineButton = mView.findViewById(ViewIds.decline_button)!!

        discountView = mView.findViewById(ViewIds.discount_text)!!
        originalPriceView = mView.findViewById(ViewIds.original_price_text)!!

        closeButton = mView.findViewById(ViewIds.close_button)!!

        // Set text.
        originalPriceView.text = context!!.getString(StringIds.original_price_label).plus(originalPrice)
        // The label and value are joined with no separator, so a label "Discount: " and a discount
        // argument "20%" display as "Discount: 20%".
        discountView.text = context!!.getString(StringIds.discount_label).plus(discountAmount)

        // Create event trigger
        bindListeners()
    }

    companion object {

        /**
         * args go both to the constructor and to the fragment arguments, and only the arguments
         * are read when the dialog is built.
         */
        fun newInstance(args: Bundle, context: Context): RedeemOptionsDialog {
            val myGithubDialog = RedeemOptionsDialog(context, args)
            myGithubDialog.arguments = args

            return myGithubDialog
        }
    }

}
