package com.welrotor.diamondcoming.isavemoneygo.accounts.payers.fragments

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
import com.welrotor.diamondcoming.isavemoneygo.accounts.payers.adapter.AdpPayerTransaction
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import com.google.firebase.firestore.FirebaseFirestore
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents

/**
 * Lists the incomes received from one payer (the "payee_id" argument).
 */
class Fr_PayerTransaction : BaseFragment() {

    var mDatabase: FirebaseFirestore? = null
    private var payerId: String? = null
    private var fragmentView: View? = null
    private var activeList = ArrayList<Income>()
    lateinit var rev_transactions: RecyclerView
    lateinit var noRecordFound: RelativeLayout
    val appLogger = TaggedLogger(TAG)

    private fun loadPayerIncomes() {
        val incomes = FbIncome(mDatabase)
        // Emptied before each load, since onStart runs again whenever the fragment is shown.
        activeList.clear()
        incomes.forPayer(payerId, object : OnListOfEntryRead<Income> {
            override fun onError(error: ISAError) {
                appLogger.debug("ReadError${error.message}")
            }

            override fun onRead(list: ArrayList<Income>) {
                activeList.addAll(list)
                showTransactions()
            }
        })
    }

    private fun showTransactions() {
        rev_transactions.adapter = AdpPayerTransaction(context, activeList)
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
            payerId = it.getString(ARG_PAYER_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fr_payer_transaction, container, false)
        return fragmentView
    }

    override fun onStart() {
        super.onStart()
        AnalyticsEvents.logScreenView("PayerDetailsActivity", TAG, requireContext())
        mDatabase = FirebaseFirestore.getInstance()
        loadPayerIncomes()
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.logScreenExit("PayerDetailsActivity", TAG, requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rev_transactions = fragmentView!!.findViewById(R.id.rev_transactions)!!
        noRecordFound = fragmentView!!.findViewById(R.id.empty_recyclerView)!!
        rev_transactions.layoutManager = LinearLayoutManager(context)

        hostActivityInterface.setTitleForFragment("Transactions", false)
    }

    companion object {
        const val TAG = "Fr_PayerTransaction"
        private const val ARG_PAYER_ID = "payee_id"

        @JvmStatic
        fun newInstance(payerId: String?): Fr_PayerTransaction {
            val fragment = Fr_PayerTransaction()
            val args = Bundle()
            args.putString(ARG_PAYER_ID, payerId)
            fragment.arguments = args
            return fragment
        }
    }
}
