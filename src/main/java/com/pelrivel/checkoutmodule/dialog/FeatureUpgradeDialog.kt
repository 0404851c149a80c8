/*
 * Shows a dialog that tells the user a feature needs an upgrade, with buttons that either dismiss
 * it or open the unlock-features screen. newInstance stores the caller's Bundle as the fragment
 * arguments. onCreateDialog reads the feature number from them, inflates the layout and passes it
 * to bindViews, which fills in the message and then wires the buttons through bindListeners. The
 * feature number has to be read before bindViews runs, because the message is chosen from it.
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
import com.pelrivel.checkoutmodule.Navigation
import com.pelrivel.checkoutmodule.StringIds
import com.pelrivel.checkoutmodule.ViewIds

class FeatureUpgradeDialog : DialogFragment() {

    /** The host's context; the system re-creates this dialog with no constructor arguments. */
    val mContext: Context get() = requireContext()

    /**
     * Read from the "feature" argument; it stays 0 when the arguments are absent or lack that key.
     */
    private var featureId: Int = 0

    private lateinit var upgradeButton: Button
    private lateinit var denyButton: Button
    private lateinit var unlockButton: Button

    private lateinit var closeButton: ImageButton


    /**
     * Maps feature numbers 1 to 7 to their unlock messages, so 3 gives the full CSV export text.
     * Any other number, including the default 0, gives an empty message.
     */
    private fun featureMessage(id: Int): String = when(id) {
        1 -> {
            mContext.getString(StringIds.unlock_unlimited_budget)
        }
        2 -> {
            mContext.getString(StringIds.unlock_import_csv)

        }
        3 -> {
            mContext.getString(StringIds.unlock_fullexport_csv)

        }
        4 -> {
            mContext.getString(StringIds.unlock_recurring_transaction)

        }
        5 -> {
            mContext.getString(StringIds.unlock_restore_backup)

        }
        6 -> {
            mContext.getString(StringIds.unlock_fingerprint)

        }
        7 -> {
            mContext.getString(StringIds.unlock_pin_feature)
        }
        else -> {
            ""
        }
    }

    /**
     * Must run only after bindViews has assigned all four lateinit buttons, or setting a listener
     * throws. Upgrade and unlock both open the unlock-features screen, but only upgrade logs an
     * event.
     */
    private fun bindListeners() {
        denyButton.setOnClickListener {
            dismiss()
            AnalyticsEvents.logButtonEvent("user_denied_upgrade", 43, mContext)
        }
        upgradeButton.setOnClickListener {
            Navigation.navigator.openUnlockFeatures(context!!, activity!!)
            dismiss()
            AnalyticsEvents.logButtonEvent("user_move_upgrade", 44, mContext)
        }
        unlockButton.setOnClickListener {
            Navigation.navigator.openUnlockFeatures(context!!, activity!!)
            dismiss()
        }
        closeButton.setOnClickListener {
           dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Grab the passed arguments
        arguments?.let {
            featureId = it.getInt("feature", 0)
        }

        val builder = AlertDialog.Builder(context)
        val inflater = requireActivity().layoutInflater

        val view = inflater.inflate(ActivityLayouts.dialog_feature_upgrade, null)

        bindViews(view)

        builder.setView(view)

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The !! makes a missing view id throw here rather than fail later.
     */
    fun bindViews(mView: View) {
        mView.findViewById<TextView>(ViewIds.upgrade_message)!!.apply {
            text = featureMessage(id = featureId)
        }

        upgradeButton = mView.findViewById(ViewIds.upgrade_button)!!
        denyButton = mView.findViewById(ViewIds.deny_button)!!
        unlockButton = mView.findViewById(ViewIds.unlock_button)!!

        closeButton = mView.findViewById(ViewIds.close_button)!!
        // Create event trigger
        bindListeners()
    }

    companion object {

        /**
         * args become the arguments read in onCreateDialog; a null args leaves featureId at 0 and
         * the message empty.
         */
        fun newInstance(args: Bundle?, context: Context): FeatureUpgradeDialog {
            val myGithubDialog = FeatureUpgradeDialog()
            myGithubDialog.arguments = args

            return myGithubDialog
        }
    }
}
