/*
 * Fills in the PartyTransactionsFragment template with income-specific parts. read asks
 * FbIncome.forPayer for the entries of the id, and adapterFor wraps the collected incomes in
 * AdpPayerTransaction. The layout, log tag and screen name go to the base constructor.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payers.fragments

import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.accounts.PartyTransactionsFragment
import com.welrotor.diamondcoming.isavemoneygo.accounts.payers.adapter.AdpPayerTransaction
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Lists the incomes received from one payer (the "payee_id" argument).
 */
class Fr_PayerTransaction : PartyTransactionsFragment<Income>(TAG, R.layout.fr_payer_transaction, "PayerDetailsActivity") {

    override fun read(database: FirebaseFirestore?, partyId: String?, listener: OnListOfEntryRead<Income>) {
        FbIncome(database).forPayer(partyId, listener)
    }

    override fun adapterFor(list: ArrayList<Income>) = AdpPayerTransaction(context, list)

    companion object {
        const val TAG = "Fr_PayerTransaction"

        // Builds the fragment with its arguments from partyArgs, which the base onCreate reads
        // back. A null id is stored as given.
        @JvmStatic
        fun newInstance(payerId: String?): Fr_PayerTransaction {
            val fragment = Fr_PayerTransaction()
            fragment.arguments = partyArgs(payerId)
            return fragment
        }
    }
}
