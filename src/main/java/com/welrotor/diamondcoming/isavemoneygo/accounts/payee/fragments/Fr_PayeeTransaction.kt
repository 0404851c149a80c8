package com.welrotor.diamondcoming.isavemoneygo.accounts.payee.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.gone
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.visible
import com.welrotor.diamondcoming.isavemoneygo.accounts.payee.adapter.Ad_PayeeTransaction
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import com.google.firebase.firestore.FirebaseFirestore
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents

/**
 * Lists the expenses paid to one payee (the "payee_id" argument).
 */
class Fr_PayeeTransaction : BaseFragment() {

    var mDatabase: FirebaseFirestore? = null
    private var payeeId: String? = null
    private var fragmentView: View? = null
    private var activeList = ArrayList<Expense>()
    lateinit var rev_transactions: RecyclerView
    lateinit var noRecordFound: RelativeLayout
    val appLogger = TaggedLogger(TAG)

    private fun loadPayeeExpenses() {
        val expenses = FbExpense(mDatabase)
        // Emptied before each load, since onStart runs again whenever the fragment is shown.
        activeList.clear()
        expenses.allPayeeExpense(payeeId, object : OnListOfEntryRead<Expense> {
            override fun onError(error: ISAError) {
                appLogger.debug("ReadError${error.message}")
            }

            override fun onRead(list: ArrayList<Expense>) {
                activeList.addAll(list)
                showTransactions()
            }
        })
    }

    private fun showTransactions() {
        rev_transactions.adapter = Ad_PayeeTransaction(context, activeList)
        if (activeList.isEmpty()) {
            noRecordFound.visible()
        } else {
            noRecordFound.gone()
        }
    }

    override fun getTagText(): String {
        return TAG
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            payeeId = it.getString(ARG_PAYEE_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fr_payee_transaction, container, false)
        return fragmentView
    }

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
        rev_transactions = fragmentView!!.findViewById(R.id.rev_transactions)!!
        noRecordFound = fragmentView!!.findViewById(R.id.empty_recyclerView)!!
        rev_transactions.layoutManager = LinearLayoutManager(context)

        hostActivityInterface.setTitleForFragment("Transactions", false)
    }

    companion object {
        const val TAG = "Fr_PayeeTransaction"
        private const val ARG_PAYEE_ID = "payee_id"

        @JvmStatic
        fun newInstance(payeeId: String?): Fr_PayeeTransaction {
            val fragment = Fr_PayeeTransaction()
            val args = Bundle()
            args.putString(ARG_PAYEE_ID, payeeId)
            fragment.arguments = args
            return fragment
        }
    }
}
