/*
 * Listener passed to the income update when an income is moved to or back from the trash; its
 * read, delete and error handlers do nothing with the result.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Income

class SoftDeleteIncomeListener : OnEntryRead<Income> {
    override fun onRead(income: Income?) {

    }

    override fun onDelete(income: Income?) {

    }

    override fun onError(e: ISAError) {

    }

}
