/*
 * Handles an incoming Firebase Dynamic Link that shares a budget. onCreate checks for a signed-in
 * Firebase user, sets up preferences and Firestore, then asks Firebase Dynamic Links to resolve
 * the launching intent. A resolved link goes to consumeSharedBudget, which reads the budget id
 * from the query string and asks Firestore whether the current user already holds that budget. If
 * the user does not, the user is first added as an editor and the budget is stored for the user.
 * In both cases the budget becomes the selected one and is merged into the recent list in
 * MyPreferences, then MainActivity starts and this screen finishes.
 */
package com.welrotor.diamondcoming.isavemoneygo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.log.TaggedLogger
import com.welrotor.diamondcoming.isavemoneygo.budget.RecentBudgetsManager
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.models.Budget
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.welrotor.diamondcoming.isavemoneygo.utils.Util
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.FirebaseFirestore

class DeeplinkView : AppCompatActivity() {
    /**
     * Hidden in onCreate, but it still carries a click handler that opens MainActivity and
     * finishes this screen.
     */
    var close_this: Button? = null

    var appLogger = TaggedLogger(TAG_NAME)
    /**
     * Stays null until onCreate passes the sign-in check; each FbBudget built in
     * consumeSharedBudget takes this handle.
     */
    var mDatabase: FirebaseFirestore? = null
    private var myPreferences: MyPreferences? = null

    private fun consumeSharedBudget(link: String) {
        val deeplink = Uri.parse(link)
        // encodedQuery keeps percent escapes, so the id is used exactly as it was sent, without
        // decoding.
        val qs = deeplink.encodedQuery
        var budgetId = ""
        if (qs != null) {
            // the budget id is the value after the first "="
            val parameters = qs.split("=")
            // Example: the query "budget=AB12" splits into ["budget", "AB12"], which gives "AB12".
            // A query with no "=" yields one element, so budgetId stays empty and no lookup
            // happens.
            if (parameters.size > 1) {
                budgetId = parameters[1]
            }
        }
        Log.v(TAG_NAME, budgetId)
        if (budgetId.isNotEmpty()) {
            val fbBudget = FbBudget(mDatabase)
            FbUser(mDatabase)
            appLogger.info("Lookup if user has budget")
            val userId = myPreferences!!.getUserIdentifier()
            // The lookup returns the user's links to this budget, and a non-empty list means the
            // user already holds it.
            fbBudget.lookUpBudgetForUser(userId, budgetId, object : OnListOfEntryRead<UserOwnBudget> {
                override fun onRead(userOwnBudgets: ArrayList<UserOwnBudget>) {
                    if(userOwnBudgets.size > 0) { // already added
                        Toast.makeText(applicationContext, getString(R.string.budget_shared_exist), Toast.LENGTH_LONG).show()
                        // Only the first match is used, and any further entries are ignored.
                        val sharedBudget = userOwnBudgets.get(0)
                        myPreferences!!.setSelectedBudget(sharedBudget.budgetGid)
                        var recentBudget = myPreferences!!.getRecentBudget()
                        // appendBudget takes the stored recent list and returns the updated list,
                        // which replaces the stored one.
                        myPreferences!!.setRecentBudget(RecentBudgetsManager.instance.appendBudget(sharedBudget, recentBudget, applicationContext))
                        myPreferences!!.setRemindMissingBudget(true)
                        val main = Intent(this@DeeplinkView, MainActivity::class.java)
                        startActivity(main)
                        // Finishing here keeps the link screen out of the back stack behind
                        // MainActivity.
                        this@DeeplinkView.finish()
                    } else {
                        appLogger.info("Adding...$budgetId/${myPreferences!!.getUserIdentifier()}")
                        appLogger.info("Load budget $budgetId")
                        fbBudget.get(budgetId, object : OnEntryRead<Budget> {
                            override fun onRead(budget: Budget) {
                                // Only a budget whose owner passes Util.validString is added.
                                // Otherwise this callback neither shows a message nor navigates.
                                if(Util.validString(budget.owner)){
                                    appLogger.info("Budget loaded ${budget.toMap()}")
                                    val budgetId = budget.gid
                                    // Two Firestore writes: the user becomes an editor of the
                                    // budget, and the budget goes into the user's own list with
                                    // the current timestamp.
                                    fbBudget.addEditorToBudget(budgetId, myPreferences!!.getUserIdentifier())
                                    fbBudget.addBudgetForUSer(myPreferences?.getUserIdentifier(), budget, Util.getTimeStamp(), false)
                                    // Builds locally the same UserOwnBudget shape the lookup
                                    // returns, so the steps that follow match the already-added
                                    // branch. The title comes from budget.comment.
                                    val sharedBudget = UserOwnBudget()
                                    sharedBudget.gid = budget.gid
                                    sharedBudget.userGid = myPreferences?.getUserIdentifier()
                                    sharedBudget.budgetGid = budget.gid
                                    sharedBudget.start_date = budget.start_date
                                    sharedBudget.owner = ( budget.owner)
                                    sharedBudget.active = (1)
                                    sharedBudget.end_date = (budget.end_date)
                                    sharedBudget.last_used = (Util.getTimeStamp())
                                    sharedBudget.budgetTitle = budget.comment
                                    Toast.makeText(applicationContext, getString(R.string.budget_shared_added), Toast.LENGTH_LONG).show()
                                    appLogger.info("Budget added. reload the screen... ${sharedBudget.toMap()}")
                                    /// finish load budget
                                    myPreferences!!.setSelectedBudget(sharedBudget.budgetGid)
                                    var recentBudget = myPreferences!!.getRecentBudget()
                                    myPreferences!!.setRecentBudget(RecentBudgetsManager.instance.appendBudget(sharedBudget, recentBudget, applicationContext))
                                    myPreferences!!.setRemindMissingBudget(true)
                                    val main = Intent(this@DeeplinkView, MainActivity::class.java)
                                    startActivity(main)
                                    this@DeeplinkView.finish()
                                }
                            }

                            // A failed read only logs and shows the not-found toast, and the
                            // screen stays open.
                            override fun onError(error: ISAError) {
                                appLogger.infoWithArg("ErrorReadForSharing", error.message)
                                Toast.makeText(applicationContext, getString(R.string.budget_shared_notfound), Toast.LENGTH_LONG).show()
                            }

                            override fun onDelete(budget: Budget) {}
                        })
                    }
                }

                // A failed lookup is only logged, and the user sees no message.
                override fun onError(error: ISAError) {
                    appLogger.error("error $error")
                }
            })
        }
    }

    private fun listenForDynamicLinks() {
        // The success and failure listeners are bound to this activity, so the Tasks API removes
        // them when the activity stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(
                        this
                ) { pendingDynamicLinkData ->
                    // Get deep link from result (may be null if no link is found)
                    var deepLink: Uri? = null
                    // pendingDynamicLinkData is null when the intent carried no dynamic link, and
                    // then nothing is consumed.
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.link
                    }
                    if (deepLink != null) {
                        appLogger.infoWithArg("DEEP_LINK", deepLink.toString())
                        // Add the shared budget named in the link
                        consumeSharedBudget(deepLink.toString())
                    }
                }
                .addOnFailureListener(this
                ) { e ->
                    appLogger.errorWithException("getDynamicLink:onFailure", e)
                }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deeplink_view)
        close_this = findViewById(R.id.close_this)
        myPreferences = MyPreferences(applicationContext)
        val auth = FirebaseAuth.getInstance()
        // With no signed-in user there is no identifier to attach the budget to, so the link is
        // not resolved and MainActivity opens instead.
        if (auth.currentUser == null) {
            // user not authenticated
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        // This must be set before listenForDynamicLinks, because the success callback builds
        // FbBudget from it.
        mDatabase = FirebaseFirestore.getInstance()
        listenForDynamicLinks()
        close_this!!.visibility = View.GONE
        close_this!!.setOnClickListener {
            val main = Intent(this@DeeplinkView, MainActivity::class.java)
            startActivity(main)
            this@DeeplinkView.finish()
        }
    }

    companion object {
        const val TAG_NAME = "DeeplinkView"
    }
}
