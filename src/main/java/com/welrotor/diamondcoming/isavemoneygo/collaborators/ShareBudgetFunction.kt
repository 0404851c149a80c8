package com.welrotor.diamondcoming.isavemoneygo.collaborators

import android.util.Log
import com.facebook.FacebookSdk
import com.google.firebase.firestore.FirebaseFirestore
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.listeners.OneDocRead
import com.welrotor.diamondcoming.isavemoneygo.models.Budget
import com.welrotor.diamondcoming.isavemoneygo.models.User
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget
import com.welrotor.diamondcoming.isavemoneygo.utils.Util

/**
 * Shares a budget with the user who signed up with an email: that user becomes an editor of the
 * budget (a budget_editors document) and finds it in their budget list. An email no account uses,
 * or a user who already has the budget, is answered with a failure message; the invite link is
 * then shared by the user instead.
 */
class ShareBudgetFunction {
    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Answers through listener: onInviteFailure for an unknown email or a user who already has the
     * budget, onInviteSuccess once both add calls have been made. lang only reaches the log.
     */
    fun inviteUser(email: String, budgetGid: String, link: String, lang: String, listener: InviteOrShareFragment.OnInviteUser) {
        Log.v("Sharing", "Invite $email to $budgetGid ($lang) $link")
        // Application context from the Facebook SDK, used here only to read the message strings.
        val context = FacebookSdk.getApplicationContext()
        // A failed look-up also reports an empty list first, which is answered as "no account".
        FbUser(firestore).isEmailExist(email, object : OnListOfEntryRead<User> {
            override fun onRead(users: ArrayList<User>) {
                if (users.isEmpty()) {
                    // "[user]" in the message text is replaced by the invited email.
                    listener.onInviteFailure(context.getString(R.string.invite_no_account).replace("[user]", email))
                    return
                }
                // When more than one account uses this email, only the first one found is invited.
                val user = users[0]
                val budgetDb = FbBudget(firestore)
                // An existing entry for this budget in the invitee's list stops the invite before
                // anything is written.
                budgetDb.lookUpBudgetForUser(user.gid, budgetGid, object : OnListOfEntryRead<UserOwnBudget> {
                    override fun onRead(found: ArrayList<UserOwnBudget>) {
                        if (found.isNotEmpty()) {
                            listener.onInviteFailure(context.getString(R.string.budget_already_shared).replace("[user]", email))
                            return
                        }
                        // The budget is read by gid so the invitee's entry is built from the
                        // stored budget.
                        budgetDb.getByGid(budgetGid, OneDocRead<Budget> { budget ->
                            budgetDb.addEditorToBudget(budget.gid, user.gid)
                            // Editor document first, then the entry in the invitee's budget list,
                            // both keyed by the invitee's gid and stamped with the current time.
                            budgetDb.addBudgetForUSer(user.gid, budget, Util.getTimeStamp(), true)
                            listener.onInviteSuccess(context.getString(R.string.budget_shared).replace("[user]", email))
                        })
                    }

                    override fun onError(error: ISAError) {
                    }
                })
            }

            override fun onError(error: ISAError) {
            }
        })
    }
}
