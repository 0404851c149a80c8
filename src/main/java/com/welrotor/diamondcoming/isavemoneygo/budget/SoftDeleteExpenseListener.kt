/*
 * Listener passed to the expense update when an expense is moved to or back from the trash; its
 * read, delete and error handlers do nothing with the result.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Expense

class SoftDeleteExpenseListener : OnEntryRead<Expense> {
    override fun onRead(expense: Expense?) {

    }

    override fun onDelete(expense: Expense?) {

    }

    override fun onError(e: ISAError) {

    }

}
