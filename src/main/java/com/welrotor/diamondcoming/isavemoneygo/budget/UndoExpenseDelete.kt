/*
 * Restores a trashed expense when the snackbar's undo action is invoked. invoke only calls
 * restore, which stamps last_update in seconds, sets status 1, saves through the fragment's
 * softDeleteExpense and reinserts the transaction into mAdapter.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget

import android.view.View
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction
import com.welrotor.diamondcoming.isavemoneygo.models.Expense
import java.util.Calendar

// Undo action for a trashed expense: marks it active again and puts the row back
internal class UndoExpenseDelete(
    private val expense: Expense, private val
    fragment: TransactionsFragment,
    private val view: View,
    private val position: Int,
    private val transaction: Transaction
) : () -> Unit {

    override fun invoke() {
        restore()
    }

    fun restore() {
        val calendar = Calendar.getInstance()
        expense!!.last_update = (calendar.timeInMillis / 1000).toInt()
        expense!!.status = 1

        // Restoring uses the same update path as trashing; only the status value differs.
        fragment.softDeleteExpense(expense)
        // The row goes back at the index it had when trashed, whatever has changed in the list
        // since.
        fragment.mAdapter?.addAt(position, transaction)
    }
}
