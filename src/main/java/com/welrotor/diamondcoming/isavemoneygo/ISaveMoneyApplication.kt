/*
 * Holds the app-wide state of the budgeting app: the Firestore handle, per-user lookup maps, combo
 * box controllers for payees, payers, accounts and categories, the budget collection and a cache
 * of peer users. onCreate builds all of these, applies night mode and then calls
 * refreshUserProfile. For a signed-in user that updates the token, reads the user document, then
 * loadUserPreferences, which copies remote preferences into local ones before verifyLicence and
 * buildUserCloseCircle. initListener attaches real-time listeners at most once per sign-in and
 * dereferences fields that only onCreate sets. resetProfile replaces the controllers and clears
 * the guard so initListener can attach again.
 */
package com.welrotor.diamondcoming.isavemoneygo

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.util.Log
import androidx.annotation.CheckResult
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import app.log.TaggedLogger
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.BudgetCollection
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget
import com.welrotor.diamondcoming.isavemoneygo.database.FbMessage
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayer
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser
import com.welrotor.diamondcoming.isavemoneygo.domaines.CBAccount
import com.welrotor.diamondcoming.isavemoneygo.domaines.CBCategory
import com.welrotor.diamondcoming.isavemoneygo.domaines.CBPayee
import com.welrotor.diamondcoming.isavemoneygo.domaines.CBPayer
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem
import com.welrotor.diamondcoming.isavemoneygo.domaines.GeneratedFile
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnDocRead
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead
import com.welrotor.diamondcoming.isavemoneygo.login.tokenRegistration.OnTokenRead
import com.welrotor.diamondcoming.isavemoneygo.login.tokenRegistration.UserNotificationToken
import com.welrotor.diamondcoming.isavemoneygo.models.Account
import com.welrotor.diamondcoming.isavemoneygo.models.Budget
import com.welrotor.diamondcoming.isavemoneygo.models.BudgetEditor
import com.welrotor.diamondcoming.isavemoneygo.models.Message
import com.welrotor.diamondcoming.isavemoneygo.models.Payee
import com.welrotor.diamondcoming.isavemoneygo.models.Payer
import com.welrotor.diamondcoming.isavemoneygo.models.Preferences
import com.welrotor.diamondcoming.isavemoneygo.models.SuggestionItem
import com.welrotor.diamondcoming.isavemoneygo.models.User
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget
import com.welrotor.diamondcoming.isavemoneygo.utils.JSONutils
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.pelrivel.checkoutmodule.PreferenceStore
import com.pelrivel.checkoutmodule.order.OrderDispatchListener
import com.pelrivel.checkoutmodule.order.OrderStatusManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONArray
import java.util.TimeZone


/**
 * Most getters and listener callbacks below use !! on fields that onCreate assigns, so calling
 * them before onCreate has run throws a NullPointerException.
 */
class ISaveMoneyApplication : MultiDexApplication() {

    //Controller for payee
    var payeeHashMap: HashMap<String?, Payee>? = null
    /**
     * Like payeeHashMap, these maps are keyed by gid and stay null until listenPayer or
     * listenAccounts assigns a fresh empty map. The listener callbacks fill and prune them.
     */
    var payerHashMap: HashMap<String?, Payer>? = null
    var accountHashMap: HashMap<String?, Account>? = null

    //end of controllers
    var payeeListenerRegistration: ListenerRegistration? = null
    /**
     * Registrations are kept so stopSync can detach them. initListener calls stopSync first, so
     * listeners left from a previous sign-in are removed before new ones attach.
     */
    var payerListenerRegistration: ListenerRegistration? = null
    var accountListenerRegistration: ListenerRegistration? = null

    /**
     * Cache of users keyed by gid, created empty in onCreate and filled by getPeer.
     */
    var peerList: HashMap<String, User>? = null
    var mBudgetCollection: BudgetCollection? = null
    var currentBudget: SyncBudgetObject? = null
    /**
     * Set once setMessagesListener attaches its listener. Nothing in this class sets it back to
     * false, so the message listener attaches at most once per process.
     */
    private var messagesListenerAttached: Boolean = false
    /**
     * Guards initListener against attaching listeners twice. Only resetProfile clears it.
     */
    private var syncInitialized: Boolean = false

    var fbMessage: FbMessage? = null
    protected var mFBAnalytics: FirebaseAnalytics? = null
    /**
     * Set only through onCreate and loggedIn(Boolean). It is separate from the Firebase auth check
     * in isUserSignedIn.
     */
    private var loggedIn: Boolean = false

    val isLoggedIn: Boolean
        get() = loggedIn

    fun loggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    //Remote config
    var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    var mainScreenVariant: Int = 0
    //end of remote config


    fun setLastThreeBudgets(budgets: ArrayList<UserOwnBudget>){
        recentThreeBudgets = budgets
    }

    val isNightModeOn: Boolean
        @CheckResult
        get() = nightModeOn


    /**
     * Builds a new list from the first entries with a non-null gid and stops after three. For
     * example, [A, (null gid), B, C, D] gives [A, B, C].
     */
    val lastThreeBudgets: ArrayList<UserOwnBudget>
        @CheckResult
        get(){
            val result:ArrayList<UserOwnBudget> = ArrayList()
            var totalResult = 0

            for (oBudget in recentThreeBudgets) {
                if (oBudget.gid != null) {
                    result.add(oBudget)
                    totalResult++
                }
                if (totalResult>=3) {
                    break
                }
            }
            return result
        }

    /**
     * Can hold any number of entries, since setLastThreeBudgets does not trim it.
     */
    var recentThreeBudgets: ArrayList<UserOwnBudget> = ArrayList()

    val allBudget: ArrayList<Budget>
        @CheckResult
        get() {
            return mBudgetCollection!!.budgets;
        }

    /**
     * Returns the gid of the first budget in the collection, or an empty string when the
     * collection has no budgets.
     */
    val mostResents: String
        @CheckResult
        get(){
            val budgets = mBudgetCollection!!.budgets
            return if (budgets.size>0) {
                budgets[0].gid
            }
            else {
                ""
            }
        }
    /**
     * Each of these four getters delegates to its controller's forComboBox and throws if onCreate
     * has not created the controller.
     */
    val payees: ArrayList<ComboBoxItem>
        @CheckResult
        get() {
            return mCBPayee!!.forComboBox
        }
    val payers: ArrayList<ComboBoxItem>
        @CheckResult
        get() {
            return mCBPayer!!.forComboBox
        }
    val accounts: ArrayList<ComboBoxItem>
        @CheckResult
        get() {
            return mCBAccount!!.forComboBox
        }
    val categories: ArrayList<ComboBoxItem>
        @CheckResult
        get() {
            return mCBCategory!!.forComboBox
        }
    /**
     * Defaults to true until applyNightMode overwrites it with the saved preference.
     */
    private var nightModeOn = true
    /**
     * applyNightMode changes this to 4 only when night mode is on. Nothing in this class changes
     * it back.
     */
    var dialogTheme = 5

    var applogger = TaggedLogger("ISaveMoneyApplication")

    var appState: Int = 0

    /**
     * Queries Firebase auth on every read. initListener and setMessagesListener use it to do
     * nothing while no user is signed in.
     */
    private val isUserSignedIn: Boolean
        get() {
            val mAuth = FirebaseAuth.getInstance()
            return mAuth.currentUser != null
        }

    private var firestore: FirebaseFirestore? = null

    /**
     * Exposes the same private firestore field that the listeners and database helpers use.
     */
    var mDatabase: FirebaseFirestore?
        get() {
            return firestore
        }
        set(setdb:FirebaseFirestore?){
            firestore = setdb
        }

    var  myPreferences: MyPreferences? = null
    var  fbAccount: FbAccount? =  null
    var  fbPayee  : FbPayee? = null
    var  fbPayer  : FbPayer? = null

    /**
     * Collects up to two budgets that have a non-null gid different from the preferences'
     * currentId. For example, with currentId B and budgets [A, B, C, D], the result is [A, C]. The
     * count check sits inside the loop, after each item.
     */
    val resents: ArrayList<Budget>
        @CheckResult
        get() {
            val result:ArrayList<Budget> = ArrayList()
            var totalResult = 0

            for (oBudget:Budget in mBudgetCollection!!.budgets) {
                if(
                        (oBudget.gid != null) &&
                                (oBudget.gid != myPreferences!!.currentId)) {
                    result.add(oBudget)
                    totalResult++

            }

            if (totalResult>=2) {
                break
            }
        }
            return result
        }


    /**
     * onCreate creates these controllers and resetProfile replaces them. Each listen method calls
     * init on its controller before registering, so callbacks fill a freshly initialised
     * controller.
     */
    var mCBPayee     : CBPayee?= null
    var mCBPayer     : CBPayer?= null
    var mCBAccount   : CBAccount?= null
    @JvmField
    var mCBCategory  : CBCategory?= null

    @JvmField
    var mIncomesSuggestionItems    : ArrayList<SuggestionItem> = ArrayList()
    @JvmField
    var mCategoriesSuggestionItems : ArrayList<SuggestionItem> = ArrayList()

    var csvReport : GeneratedFile  = GeneratedFile()
    var pdfReport : GeneratedFile  = GeneratedFile()
    var excelReport : GeneratedFile  = GeneratedFile()
    /**
     * Keyed by the editor's userGid. buildUserCloseCircle replaces it with a new map and refills
     * it asynchronously.
     */
    @JvmField
    var prefBudgetEditors = HashMap<String, BudgetEditor>()

    private var userStatusListener: FirebaseAuth.AuthStateListener? = null

    /**
     * Resets the map and initialises the controller before registering, so snapshots land in empty
     * containers. onRead stores by gid, so a repeated payee replaces the old map entry. onDelete
     * removes the payee from both the map and the controller. Errors are only logged.
     */
    private fun listenPayees() {

        payeeHashMap = HashMap()
        fbPayee = FbPayee(firestore)
        mCBPayee!!.init()

        payeeListenerRegistration = fbPayee!!.forUserSync(myPreferences!!.userIdentifier,object: OnEntryRead<Payee> {
            override fun onRead(payee: Payee) {
                payeeHashMap!![payee.gid] = payee
                mCBPayee!!.addPayee(payee)
            }

            override fun onError(error: ISAError) {
                Log.v("SyncPayeeError",""+error.message)
            }

            override fun onDelete(payee: Payee) {
                payeeHashMap!!.remove(payee.gid)
                mCBPayee!!.removePayee(payee)
            }
        })
    }

    /**
     * A separate MyPreferences instance, created first in onCreate so applyNightMode can read it
     * before the rest of the setup runs.
     */
    var myPrefBase: MyPreferences? = null

    /**
     * On a cache hit, the listener is called at once from this method. On a miss, the user is read
     * from Firestore and cached under the returned user's gid. A read error reports null to the
     * listener and caches nothing.
     */
    fun getPeer(uid:String?,listener:OnEntryRead<User?>){
        if (peerList!!.containsKey(uid)) {
            listener.onRead(peerList!![uid])
        }
        else {
            val userDb = FbUser (firestore)
            userDb.get(uid,object: OnDocRead<User> {
                override fun onError(e: ISAError?) {
                    listener.onRead(null)
                }

                override fun onRead(user: User) {
                    peerList!![user.gid] = user
                    listener.onRead(user)
                }
            })
        }
    }

    // Forces the app's night mode when the saved preference differs from the system setting
    private fun applyNightMode() {
        nightModeOn = myPrefBase!!.isNightMode


        // Example: the system is in day mode (UI_MODE_NIGHT_NO) and the saved preference is night,
        // so the default mode becomes MODE_NIGHT_YES. An undefined mode leaves everything as it
        // is.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {

            Configuration.UI_MODE_NIGHT_NO -> if (nightModeOn) {
                Log.v("TriggerMode", "2-MODE_NIGHT_YES")
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            Configuration.UI_MODE_NIGHT_YES -> if (!nightModeOn) {
                Log.v("TriggerMode", "1-MODE_NIGHT_NO")
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }

            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
            }
        }
        if(nightModeOn) {dialogTheme = 4}

    }

    /**
     * Every notification uses id 0, so a new one replaces the one already shown. Tapping it opens
     * MainActivity, and FLAG_AUTO_CANCEL dismisses it. DEFAULT_SOUND is added on top of the
     * builder's defaults.
     */
    private fun showNotification(title: String,text: String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val largeIcon = BitmapFactory.decodeResource(resources,
                R.mipmap.ic_launcher)
        val mNotification = Notification.Builder(applicationContext)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_attach_money_black_24dp)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setStyle(Notification.BigTextStyle().bigText(text))
                .build()
        mNotification.defaults = mNotification.defaults or Notification.DEFAULT_SOUND
        mNotification.flags = mNotification.flags or Notification.FLAG_AUTO_CANCEL
        notificationManager.notify(0, mNotification)
    }

    /**
     * Replaces the editor map first, then reads every budget the user owns and, for each, that
     * budget's editors. A user who edits several budgets keeps whichever entry arrives last.
     * Errors at both levels are ignored, leaving the map partly filled.
     */
    fun buildUserCloseCircle() {

        prefBudgetEditors = HashMap()
        val budgetDB = FbBudget(firestore)
        budgetDB.getUserBudgets(myPreferences!!.userIdentifier,object: OnListOfEntryRead<UserOwnBudget> {
            override fun onError(error: ISAError) {

            }

            override fun onRead(userOwnBudgets: ArrayList<UserOwnBudget>) {
                for (oUOB in userOwnBudgets) {
                    budgetDB.readBudgetEditors(oUOB.budgetGid,object: OnListOfEntryRead<BudgetEditor> {
                           override fun onError(error: ISAError) {
                            
                        }

                        override fun onRead(budgetEditors: ArrayList<BudgetEditor>) {
                            for (budgetEditor in budgetEditors) {
                                prefBudgetEditors[budgetEditor.userGid] = budgetEditor
                            }
                        }
                    } )

                }
            }

        } )


    }

    /**
     * Requires a signed-in user. stopSync detaches old payee, payer and account registrations
     * before messages, payees, payers and accounts are attached in that order. The flag is set
     * only after all of them are registered.
     */
    fun initListener() {
        if (syncInitialized) return
        if (!isUserSignedIn) return
        stopSync()
        setMessagesListener()
        listenPayees()
        listenPayer()
        listenAccounts()
        syncInitialized = true
    }

    /**
     * Follows the same pattern as listenPayees: clear the map, init the controller, create the
     * database helper, then register a listener that upserts by gid on read and removes on delete.
     */
    fun listenAccounts() {
        accountHashMap = HashMap()
        mCBAccount!!.init()
        this.fbAccount = FbAccount(firestore)
        accountListenerRegistration = fbAccount!!.forUserSync(myPreferences!!.userIdentifier,object: OnEntryRead<Account> {
            override fun onRead(account: Account) {
                accountHashMap!![account.gid] = account
                mCBAccount!!.addAccount(account)
            }

            override fun onError(error: ISAError) {
                Log.v("SynAccountError",""+error.message)
            }

            override fun onDelete(account: Account) {
                accountHashMap!!.remove(account.gid)
                mCBAccount!!.removeAccount(account)
            }
        })

    }
    /**
     * Follows the same pattern as listenAccounts, for payers.
     */
    fun listenPayer() {
        payerHashMap = HashMap()
        mCBPayer!!.init()
        this.fbPayer = FbPayer(firestore)
        payerListenerRegistration = fbPayer!!.forUserSync(myPreferences!!.userIdentifier,object: OnEntryRead<Payer> {
            override fun onRead(payer: Payer) {
                payerHashMap!![payer.gid] = payer
                mCBPayer!!.addPayer(payer)
            }

            override fun onError(error: ISAError) {
                Log.v("SyncPayerError",""+error.message)
            }

            override fun onDelete(payer: Payer) {
                payerHashMap!!.remove(payer.gid)
                mCBPayer!!.removePayer(payer)
            }
        })
    }


    /**
     * Each auth state change reruns refreshUserProfile. A second call adds another listener and
     * overwrites the field with it.
     */
    fun listenUserStatus() {
        userStatusListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            refreshUserProfile()
        }
        FirebaseAuth.getInstance().addAuthStateListener(userStatusListener!!)
    }

    /**
     * Runs only for a signed-in user. If remote preferences exist, their identifier, gid and email
     * are overwritten with the auth user's values, applied to local preferences and saved, and
     * then the licence and editor map are refreshed. If the read returns null, nothing changes.
     */
    fun loadUserPreferences() {
              if(FirebaseAuth.getInstance() != null) {
             val mAuth = FirebaseAuth.getInstance()
              val mAuthUser = mAuth.currentUser
            val prefs = MyPreferences(applicationContext)
              val fbPreferences = FbPreferences(firestore)
            if (mAuthUser != null) {
                         fbPreferences.get(mAuthUser.uid, object: FbPreferences.OnReadUserPreferences {
                     override fun onPreferenceRead(oPreferences: Preferences?) {
                         if (oPreferences != null) {
                          oPreferences.prefUserIdentifier=mAuthUser.uid
                              oPreferences.gid=mAuthUser.uid
                              oPreferences.prefUserEmail=mAuthUser.email

                           oPreferences.init(prefs)
                                oPreferences.saveValuesToPreferences(oPreferences.toMap())
                                verifyLicence()
                                buildUserCloseCircle()
                            }
                      }
                    })


                }

            }
         }

        /**
         * Checks Firebase auth for a signed-in user, but the update is keyed by the locally stored
         * userIdentifier, not by the auth uid.
         */
        fun updateLastOpen() {
           val mAuth = FirebaseAuth.getInstance()
           if (mAuth.currentUser!=null) {
               val fbUser = FbUser(firestore)
               fbUser.updateLastOpenedTheApp(myPreferences!!.userIdentifier)
                }
            }
       /**
        * The "play" flavor simply stores pref_user_premium as true. Other flavors start an
        * OrderStatusManager whose dispatch callback does nothing and whose failures are only
        * logged.
        */
       fun verifyLicence() {
           if (BuildConfig.FLAVOR == "play") {
                PreferenceStore(applicationContext).putBoolean("pref_user_premium",true)
            }
             else {
               val orderStatusManager = OrderStatusManager(this, applicationContext)
                  orderStatusManager.setDispatchListener(object : OrderDispatchListener{
                   override fun onDispatch(orders: JSONArray) {
                                        }
                  override fun onFailed(reason: String) {
                      Log.v(TAG_NAME, "Error looking order $reason")
                     }
                     })
                    orderStatusManager.start()

                }

       }


    override fun onTerminate() {
        super.onTerminate()
        Log.v("APP_LOG", "App Terminated")
    }

    /**
     * Only updates the field. The AppCompat night mode is not reapplied until applyNightMode runs.
     */
    fun setNightModeOn(nightModeOn: Boolean) {
        this.nightModeOn = nightModeOn
    }

    /**
     * Night mode is applied before any other setup. Firestore settings are set on the instance
     * before anything else uses it, as Firestore requires. The controllers and budget collection
     * exist before refreshUserProfile, whose callbacks end up using them.
     */
    override fun onCreate() {
        super.onCreate()
        myPrefBase = MyPreferences(applicationContext)
        applyNightMode()
        // This local shadows the firestore field. The field itself is assigned below from the same
        // getInstance call.
        val firestore = FirebaseFirestore.getInstance()
        val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build()
        firestore.firestoreSettings = settings
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        peerList = HashMap()
        loggedIn = false
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        currentBudget = SyncBudgetObject(applicationContext)

        //New firestore
        this.firestore = FirebaseFirestore.getInstance()
        myPreferences = MyPreferences(applicationContext)
        mCBPayee = CBPayee()
        mCBPayer = CBPayer()
        mCBAccount = CBAccount()
        mCBCategory = CBCategory()
        mBudgetCollection = BudgetCollection(this.firestore, applicationContext)
        mCategoriesSuggestionItems = JSONutils.loadCategoriesSuggestionFromAsset(applicationContext.resources)
        mIncomesSuggestionItems =  JSONutils.loadIncomesFromAsset(applicationContext.resources)

        //Analytics
        mFBAnalytics = FirebaseAnalytics.getInstance(this)
        refreshUserProfile()
        updateLastOpen()
    }

    /**
     * Returns early without a user or uid. Otherwise it updates the token and profile, then reads
     * the user document and, on success, loads preferences. A read error is ignored.
     */
    fun refreshUserProfile() {
        val mAuth = FirebaseAuth.getInstance()
        val mAuthUser = mAuth.currentUser

        if (mAuthUser == null) {
            return
        }
        if (mAuthUser.uid.isNullOrEmpty()) {
            return
        }
        Log.v("USE_ID", "USE_ID: ${mAuthUser.uid}")

        val fbUser = FbUser(firestore)
        updateToken()
        fbUser.get(mAuthUser.uid, object:   OnDocRead<User> {
            override fun onRead(oUser: User) {
                loadUserPreferences()

            }

            override fun onError(e: ISAError?) {
            }


        })

    }

    /**
     * The new budget collection's stopSync is called right after it is created. Payee, payer and
     * account registrations are not removed here; the next initListener does that through stopSync
     * once the cleared flag lets it run.
     */
    fun resetProfile() {
        mCBPayee = CBPayee()
        mCBPayer = CBPayer()
        mCBAccount = CBAccount()
        mCBCategory = CBCategory()
        mBudgetCollection = BudgetCollection(firestore, applicationContext)
        mBudgetCollection!!.stopSync()
        myPreferences!!.setSelectedBudget("")
        syncInitialized = false
    }

    /**
     * Each received message is shown as a notification and then deleted from the database. Because
     * every notification shares id 0, only the last message of a batch stays visible.
     */
    fun setMessagesListener() {
        if (messagesListenerAttached) return
        if (!isUserSignedIn) return
        fbMessage = FbMessage(firestore)
        fbMessage!!.get(myPreferences!!.userIdentifier,object:   OnListOfEntryRead<Message> {
            override fun onRead(messages: ArrayList<Message>) {
                for (oMessage in messages) {
                    if (oMessage != null) {
                        showNotification(oMessage.title,oMessage.body)
                        fbMessage!!.delete(oMessage)
                    }
                }
            }

            override fun onError(error: ISAError) {}
        })
        messagesListenerAttached = true
    }

    /**
     * Detaches whatever registrations exist but leaves the fields set, so calling it again calls
     * remove on the same registrations.
     */
    fun stopSync() {
        if (payeeListenerRegistration != null) {
            payeeListenerRegistration!!.remove()
        }
        if (payerListenerRegistration != null) {
            payerListenerRegistration!!.remove()
        }
        if (accountListenerRegistration != null) {
            accountListenerRegistration!!.remove()
        }

    }
    /**
     * Sends the language string resource and the default time zone id to the user profile. The
     * messaging token is then fetched asynchronously and stored under the auth uid; a token error
     * is ignored.
     */
    fun updateToken() {
        var mAuth = FirebaseAuth.getInstance()
        val mAuthUser = mAuth.currentUser

        val fbUser = FbUser(firestore)

        if(mAuthUser != null)
        {
            applogger.debug("Update time zone ${mAuthUser.uid}")

            var fsLang = getString(R.string.res_lang)
            var tz = TimeZone.getDefault()
            fbUser.refreshUserProfile(mAuthUser,fsLang,tz.id)

            UserNotificationToken().getUserToken(object: OnTokenRead{
                override fun read(token: String) {
                    applogger.debug("update token ${mAuthUser.uid}, ${token}")

                    fbUser.updateToken(mAuthUser.uid,token)
                }

                override fun error() {

                }

            })
        }
    }

    companion object {
        var TAG_NAME = "ISaveMoneyApplication"
        const val NONE = 0
        const val BACKUP = 1
        const val RESTORE = 2
    }
}
