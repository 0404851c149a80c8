/*
 * Gives the payee and payer screens one shared list flow, which subclasses complete by supplying a
 * reader and an adapter. onCreate takes the party id from the arguments, and onViewCreated binds
 * the RecyclerView and the empty-state view. Each onStart logs the screen view, fetches the
 * Firestore instance and starts a load. The subclass's read reports back through
 * OnListOfEntryRead, and its results collect in activeList, which each redraw hands to a fresh
 * adapter. The views are bound in onViewCreated, which runs before onStart, so they are set by the
 * time a load starts.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts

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
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.google.firebase.firestore.FirebaseFirestore
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents

/**
 * Lists the transactions of one payee or payer (the "payee_id" argument), as [read] finds them;
 * [screen] names the details screen for the analytics events.
 */
abstract class PartyTransactionsFragment<T>(
    private val logTag: String, private val layout: Int, private val screen: String
) : BaseFragment() {

    var mDatabase: FirebaseFirestore? = null
    private var partyId: String? = null
    private var fragmentView: View? = null
    /**
     * Holds the entries of the current load. The same list object is passed to each adapter, so it
     * is cleared and refilled rather than replaced.
     */
    private var activeList = ArrayList<T>()
    lateinit var rev_transactions: RecyclerView
    lateinit var noRecordFound: RelativeLayout
    val appLogger = TaggedLogger(logTag)

    /**
     * Subclasses fetch the entries for partyId and report them to listener. Results from onRead
     * are added to activeList and shown; an onError is only logged.
     */
    abstract fun read(database: FirebaseFirestore?, partyId: String?, listener: OnListOfEntryRead<T>)

    abstract fun adapterFor(list: ArrayList<T>): RecyclerView.Adapter<*>

    private fun loadTransactions() {
        // Emptied before each load, since onStart runs again whenever the fragment is shown.
        activeList.clear()
        read(mDatabase, partyId, object : OnListOfEntryRead<T> {
            // A failed read is only logged, and the screen is not redrawn.
            override fun onError(error: ISAError) {
                appLogger.debug("ReadError${error.message}")
            }

            override fun onRead(list: ArrayList<T>) {
                // Each onRead appends to the list and then redraws the whole of it.
                activeList.addAll(list)
                showTransactions()
            }
        })
    }

    private fun showTransactions() {
        // Builds a new adapter over activeList on every redraw instead of notifying the old one.
        // The empty-state view shows only when the list has no entries.
        rev_transactions.adapter = adapterFor(activeList)
        if (activeList.isEmpty()) {
            noRecordFound.visible()
        } else {
            noRecordFound.gone()
        }
    }

    override fun getTagText(): String {
        return logTag
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            partyId = it.getString(ARG_PARTY_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(layout, container, false)
        return fragmentView
    }

    override fun onStart() {
        super.onStart()
        AnalyticsEvents.logScreenView(screen, logTag, requireContext())
        mDatabase = FirebaseFirestore.getInstance()
        loadTransactions()
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.logScreenExit(screen, logTag, requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! calls throw if the subclass layout lacks rev_transactions or empty_recyclerView,
        // so every layout passed in must hold both ids.
        rev_transactions = fragmentView!!.findViewById(R.id.rev_transactions)!!
        noRecordFound = fragmentView!!.findViewById(R.id.empty_recyclerView)!!
        rev_transactions.layoutManager = LinearLayoutManager(context)

        hostActivityInterface.setTitleForFragment("Transactions", false)
    }

    companion object {
        /**
         * The key reads "payee_id" for payers as well, since both subclasses build their arguments
         * through partyArgs.
         */
        private const val ARG_PARTY_ID = "payee_id"

        /** Arguments naming the payee or payer to list. */
        @JvmStatic
        fun partyArgs(partyId: String?): Bundle {
            val args = Bundle()
            args.putString(ARG_PARTY_ID, partyId)
            return args
        }
    }
}
