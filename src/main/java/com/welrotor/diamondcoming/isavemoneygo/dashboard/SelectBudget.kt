/*
 * Shows the signed-in user's active budgets in a dialog, keeps the list live from Firestore and
 * records the budget the user taps. onCreateDialog builds the view, then wires the RecyclerView,
 * then starts the listener. Each read or delete updates a map keyed by gid, and
 * refreshBudgetAdapter turns that map into a sorted list for the adapter. A tap stores the choice
 * in MyPreferences, tells the OnBudgetSelected listener and closes the dialog. The Firestore
 * listener registration is removed again in onDismiss.
 */
package com.welrotor.diamondcoming.isavemoneygo.dashboard

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.budget.RecentBudgetsManager
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget
import com.welrotor.diamondcoming.isavemoneygo.listadapters.BudgetPickerAdapter
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import java.util.Comparator
import java.util.HashMap

class SelectBudget : DialogFragment() {
    var builder: AlertDialog.Builder? = null
    var mDatabase: FirebaseFirestore? = null
    var myPreferences: MyPreferences? = null
    private var budgetList: RecyclerView? = null
    private var closeButton: ImageButton? = null
    var mBudgetPickerAdapter: BudgetPickerAdapter? = null
    var mListenerRegistration: ListenerRegistration? = null
    /**
     * Keyed by gid, so a repeated read of the same budget replaces its entry instead of adding a
     * second row.
     */
    var userOwnBudgets = HashMap<String, UserOwnBudget>()

    var mOnBudgetSelected: OnBudgetSelected? = null

    /**
     * The list passed in only seeds the adapter; later contents arrive through
     * refreshBudgetAdapter, which calls reset on the adapter created here.
     */
    private fun setupRecyclerView(rvLines: RecyclerView, userOwnBudgets: ArrayList<UserOwnBudget>) {
        rvLines.setHasFixedSize(true)
        rvLines.setLayoutManager(LinearLayoutManager(activity))

        //adapter

        mBudgetPickerAdapter = BudgetPickerAdapter(userOwnBudgets, context)
        rvLines.setAdapter(mBudgetPickerAdapter)
        // Swiping is disabled: no item can be dismissed.
        val touchListener = SwipeToDismissTouchListener(RecyclerViewAdapter(rvLines),
                object : SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
                    override fun canDismiss(position: Int): Boolean {
                        return false
                    }

                    override fun onDismiss(view: RecyclerViewAdapter, position: Int) {
                    }

                })

        rvLines.setOnTouchListener(touchListener)

        rvLines.addOnScrollListener(touchListener.makeScrollListener() as RecyclerView.OnScrollListener)

        rvLines.addOnItemTouchListener(SwipeableItemClickListener(activity,
                OnItemClickListener { view, position ->
            val budget = mBudgetPickerAdapter!!.get(position)
            val fbBudget = FbBudget(mDatabase)
            fbBudget.updateLastOpened(budget.gid)
            // The choice is saved before onSelect runs, so the listener can read it from
            // preferences. With no listener added, the choice is still saved but the dialog stays
            // open.
            myPreferences!!.setSelectedBudget(budget.budgetGid)
            // appendBudget gets the current recent-budget value, and its result replaces that
            // value in preferences.
            myPreferences!!.setRecentBudget(RecentBudgetsManager.instance.appendBudget(budget, myPreferences!!.recentBudget, requireContext()))
            if (mOnBudgetSelected != null) {
                mOnBudgetSelected!!.onSelect()
                dismiss()
            }
        }))
    }

    private fun loadUserBudgets() {

        val fbBudget = FbBudget(mDatabase)
        userOwnBudgets = HashMap()

        // The registration is kept so onDismiss can stop the updates; the callbacks below run once
        // per budget read or deleted.
        mListenerRegistration = fbBudget.getUserBudgetsSync(myPreferences?.userIdentifier, object : OnEntryRead<UserOwnBudget> {
            override fun onRead(userOwnBudget: UserOwnBudget) {
                // Only budgets whose active flag is 1 are put in the map.
                if (userOwnBudget.active == 1) {
                    userOwnBudgets[userOwnBudget.gid!!] = userOwnBudget
                    refreshBudgetAdapter()
                }
            }

            override fun onError(error: ISAError) {}
            override fun onDelete(userOwnBudget: UserOwnBudget) {
                // Deletes for a gid that is not in the map are ignored, so the adapter is only
                // refreshed when a row actually goes away.
                if (userOwnBudgets.containsKey(userOwnBudget.gid)) {
                    userOwnBudgets.remove(userOwnBudget.gid)
                    refreshBudgetAdapter()
                }
            }
        })
    }

    /**
     * Rebuilds the whole list from the map on every change, so the adapter always shows every
     * stored budget in date order.
     */
    private fun refreshBudgetAdapter() {
        val uob = ArrayList<UserOwnBudget>()
        for ((_, value) in userOwnBudgets) {
            uob.add(value)
        }
        uob.sortWith(StartDateComparator.instance)
        mBudgetPickerAdapter!!.reset(uob)
    }

    fun addListener(listener: OnBudgetSelected) {
        mOnBudgetSelected = listener
    }

    // Orders budgets by start date, most recent first.
    private class StartDateComparator : Comparator<UserOwnBudget> {
        override fun compare(mRow1: UserOwnBudget, mRow2: UserOwnBudget): Int {
            // The arguments are swapped to reverse the natural order: if row1 starts at 5 and row2
            // at 9, 9.compareTo(5) is positive, so row1 is placed after row2.
            return mRow2.start_date.compareTo(mRow1.start_date)
        }

        companion object {
            val instance = StartDateComparator()
        }
    }

    /**
     * Preferences and the database are set first because the click handler and loadUserBudgets
     * both use them.
     */
    override fun onCreateDialog(inState: Bundle?): Dialog {
        myPreferences = MyPreferences(context)
        builder = AlertDialog.Builder(activity, -3)
        mDatabase = FirebaseFirestore.getInstance()

        val inflater = requireActivity().layoutInflater
        val v = inflater.inflate(R.layout.dialog_pick_budget, null)
        val view = v as RelativeLayout
        budgetList = view.findViewById<View>(R.id.list_budgets) as RecyclerView
        closeButton = view.findViewById<View>(R.id.closeIconButton) as ImageButton
        closeButton!!.setOnClickListener { dismiss() }

        // An empty local list that hides the field of the same name; rows only appear once the
        // Firestore listener delivers budgets.
        val userOwnBudgets = ArrayList<UserOwnBudget>()

        setupRecyclerView(budgetList!!, userOwnBudgets)
        loadUserBudgets()

        builder!!.setView(view)
        val off = builder!!.create()
        return off
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Without this, Firestore would keep calling into the adapter after the dialog has closed.
        if (mListenerRegistration != null) {
            mListenerRegistration!!.remove()
        }
    }

    interface OnBudgetSelected {
        fun onSelect()
    }
}
