/*
 * Restores a trashed income when the snackbar's undo action is invoked. invoke only calls restore,
 * which stamps last_update in seconds, sets status 1, saves through softDeletedIncome and
 * reinserts the row at its old position.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget

import android.view.View
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction
import com.welrotor.diamondcoming.isavemoneygo.models.Income
import java.util.Calendar

// Undo action for a trashed income: marks it active again and puts the row back
internal class UndoIncomeDelete(private val income: Income, private val
fragment: TransactionsFragment, private val view: View, private val position: Int, private val transaction: Transaction) : () -> Unit {

    override fun invoke() {
       restore()
    }

    fun restore() {
        val calendar = Calendar.getInstance()
        // Unlike the expense undo, last_update stays a Long here, with no Int conversion.
        income!!.last_update = calendar.timeInMillis / 1000
        income!!.status = 1

        fragment.softDeletedIncome(income)

        fragment.mAdapter?.addAt(position, transaction)
    }
}
