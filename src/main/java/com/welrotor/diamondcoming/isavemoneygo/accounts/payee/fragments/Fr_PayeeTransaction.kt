/*
 * Fills in the PartyTransactionsFragment template with expense-specific parts. read asks
 * FbExpense.allPayeeExpense for the entries of the id, and adapterFor wraps the collected expenses
 * in Ad_PayeeTransaction. The layout, log tag and screen name go to the base constructor.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payee.fragments

import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.accounts.PartyTransactionsFragment
import com.welrotor.diamondcoming.isavemoneygo.accounts.payee.adapter.Ad_PayeeTransaction
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Lists the expenses paid to one payee (the "payee_id" argument).
 */
class Fr_PayeeTransaction : PartyTransactionsFragment<Expense>(TAG, R.layout.fr_payee_transaction, "PayeeDetailsActivity") {

    override fun read(database: FirebaseFirestore?, partyId: String?, listener: OnListOfEntryRead<Expense>) {
        FbExpense(database).allPayeeExpense(partyId, listener)
    }

    override fun adapterFor(list: ArrayList<Expense>) = Ad_PayeeTransaction(context, list)

    companion object {
        const val TAG = "Fr_PayeeTransaction"

        // Builds the fragment with its arguments from partyArgs, which the base onCreate reads
        // back. A null id is stored as given.
        @JvmStatic
        fun newInstance(payeeId: String?): Fr_PayeeTransaction {
            val fragment = Fr_PayeeTransaction()
            fragment.arguments = partyArgs(payeeId)
            return fragment
        }
    }
}
