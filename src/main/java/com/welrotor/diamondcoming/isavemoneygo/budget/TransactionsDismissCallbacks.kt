/*
 * Swipe callbacks for the transactions list: every row may be swiped, and a completed dismiss is
 * only logged, because trashing and restoring go through the fragment's delete and undo clicks.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget

import android.util.Log
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter

class TransactionsDismissCallbacks : SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
    override fun canDismiss(position: Int): Boolean {
        Log.d("DISSMISSLISTNER", "1>>> " + position + " clicked")
        // Returns true for any position, so the swipe listener never refuses a row.
        return true
    }

    override fun onDismiss(view: RecyclerViewAdapter?, position: Int) {
        // Only the position is logged; neither the data nor the list changes here.
        Log.d("DISSMISSLISTNER", ">>> " + position + " clicked")


    }
}
