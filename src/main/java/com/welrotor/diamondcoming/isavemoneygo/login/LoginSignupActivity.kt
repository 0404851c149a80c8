/*
 * Hosts the login, sign-up and password-reset screens and turns a sign-in by email and password,
 * Google, Facebook, Twitter or anonymous guest into an app session. Each provider produces a
 * Firebase credential. If the current Firebase user is anonymous, the credential is linked to that
 * user through linkAndLogin; otherwise it is signed in directly. Successful paths reach
 * openSession, which reads the user's Firestore document. createUpdateUser then writes or updates
 * that document, and loadUserPreferences loads or creates the preferences document, copies it into
 * local preferences and calls navigateToMain. The notification token fetched in onCreate is kept
 * in userToken and is added to the user record only if it has arrived by then.
 */
package com.welrotor.diamondcoming.isavemoneygo.login

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents
import app.ui.helpers.ExceptionIgnorer
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication
import com.welrotor.diamondcoming.isavemoneygo.MainActivity
import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment
import com.welrotor.diamondcoming.isavemoneygo.base.HostActivityInterface
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnDocRead
import com.welrotor.diamondcoming.isavemoneygo.login.tokenRegistration.OnTokenRead
import com.welrotor.diamondcoming.isavemoneygo.login.tokenRegistration.UserNotificationToken
import com.welrotor.diamondcoming.isavemoneygo.models.Preferences
import com.welrotor.diamondcoming.isavemoneygo.models.User
import com.welrotor.diamondcoming.isavemoneygo.terms.TermsAndConditionActivity
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.FirebaseException
import java.util.Calendar
import java.util.TimeZone

class LoginSignupActivity : BaseActivity(), HostActivityInterface {


    /**
     * Tag shared by the TaggedLogger created in initServices and by the direct Log calls.
     */
    private val TAG = "LoginSignupActivity"
    /**
     * Request code passed by loginGoogle to startActivityForResult; onActivityResult sends any
     * other code to the Facebook callback manager.
     */
    val RC_SIGN_IN = 9001
    var myPreferences: MyPreferences? = null
    var facebookCallbackManager: CallbackManager? = null
    var mGoogleSignInClient: GoogleSignInClient? = null

    private lateinit var loginFaceBook: LoginButton

    private lateinit var mAuth: FirebaseAuth
    var mAuthListener: FirebaseAuth.AuthStateListener? = null
    var mFbPreferences: FbPreferences? = null
    var mDatabase: FirebaseFirestore? = null
    /**
     * Set by the first navigateToMain call, so MainActivity is started at most once per instance
     * of this activity.
     */
    var isLaunched = false
    var signInButton: SignInButton? = null
    /**
     * Stays null until the token read in onCreate succeeds; createUpdateUser adds it to the user's
     * token list only when it is non-null.
     */
    var userToken: String? = null
    var appLogger: TaggedLogger? = null
    /**
     * GOTO is the intent extra key whose value (LOGIN, SIGNUP or PASSWORD) chooses the first
     * fragment in gotoFragment.
     */
    companion object{
        const val GOTO = "GOTO_PAGE"
        const val LOGIN = "LOGIN"
        const val SIGNUP = "SIGNUP"
        const val PASSWORD = "PASSWORD"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_signup)

        mISaveMoneyApplication = applicationContext as ISaveMoneyApplication

        mAuth = FirebaseAuth.getInstance()

        // A missing or unknown GOTO value makes gotoFragment return without adding any fragment.
        val string = this.intent?.extras?.getString(GOTO)
        // getBoolean with a default returns false when the key is absent, so textBundle is null
        // only when the intent has no extras at all.
        val textBundle = this.intent?.extras?.getBoolean("fromProfile", false)
        val bundle = Bundle()
        if (textBundle != null) {
            bundle.putBoolean("fromProfile", textBundle)
        }
        gotoFragment(string, bundle)
        // The token arrives asynchronously; on error nothing is stored and userToken stays null.
        UserNotificationToken().getUserToken(object : OnTokenRead {
            override fun read(token: String) {
                userToken = token
            }

            override fun error() {}
        })
        // initServices creates appLogger, myPreferences and the Firestore references used by the
        // provider callbacks and by handleSignOutIntent, so it must run before the setup calls
        // below.
        initServices()
        setupFacebookLogin()
        setupGoogleSignIn()
        // Runs last because it needs appLogger and myPreferences, and it assigns mAuthListener,
        // which onStart dereferences.
        handleSignOutIntent()
    }

    private fun setupFacebookLogin() {
        loginFaceBook = findViewById(R.id.facebook_login_button)
        facebookCallbackManager = CallbackManager.Factory.create()
        // Requests the email and public profile permissions for the Facebook login started by this
        // button.
        loginFaceBook.setReadPermissions("email", "public_profile")
        // On success, the callback passes the Facebook access token to handleFacebookAccessToken.
        // Errors are only logged and handed to ExceptionIgnorer, so the user sees no dialog.
        loginFaceBook.registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onError(exception: FacebookException) {
                appLogger!!.errorWithException("facebook:handle:failure", exception)
                ExceptionIgnorer.ignore(exception)
            }

            override fun onSuccess(loginResult: LoginResult) {
                appLogger!!.debug("facebook:login:handle:success")
                handleFacebookAccessToken(loginResult.accessToken)
            }

            override fun onCancel() {
                appLogger!!.error("facebook:login:handle:cancel")
            }

        })


        loginFaceBook?.registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                appLogger?.info("facebook:login:success")
                handleFacebookAccessToken(loginResult.accessToken)
            }

            override fun onCancel() {
                appLogger?.info("facebook:login:cancel")
            }

            override fun onError(exception: FacebookException) {
                appLogger?.info("facebook:login:error")
            }
        })


    }

    private fun setupGoogleSignIn() {
        signInButton = findViewById(R.id.sign_in_button)
        signInButton?.setSize(SignInButton.SIZE_STANDARD)
        // requestIdToken with the web client id makes account.idToken available in
        // onActivityResult, which firebaseAuthWithGoogle turns into a Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build())
    }

    private fun showAuthError(e: java.lang.Exception) {
        // Compares the exception message with a resource string exactly; only on a match is the
        // friendlier "email already used" text shown, otherwise the raw message is shown.
        val message = if (e.message == getString(R.string.firebase_credentials_exits_error))
            getString(R.string.email_already_used) else e.message.toString()
        AlertDialog.Builder(this).setTitle(getString(R.string.error))
                .setMessage(message).setPositiveButton(getString(R.string.button_ok)) { dialog, which -> }.show()
    }

    /**
     * Ends both the Firebase session and the cached Google account, so the next Google sign-in
     * does not silently reuse the previous account.
     */
    private fun signOutAll() {
        mAuth.signOut()
        mGoogleSignInClient?.signOut()


    }
    /**
     * Email sign-in for a non-anonymous user. A failure shows a toast and logs the reason; a
     * success continues in openSession.
     */
    private fun signInWithEmail(mEmail: String, mPasswordText: String) {
        mAuth.signInWithEmailAndPassword(mEmail, mPasswordText)
                ?.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Toast.makeText(applicationContext, getString(R.string.sign_in_incorrect), Toast.LENGTH_LONG).show()
                        Log.v("LoginTrace", task.exception?.localizedMessage!!)
                    } else {
                        val user = mAuth.currentUser
                        appLogger?.debug("handleTwitterSession signInWithCredential:success::" + user!!.uid)
                        if (user != null) {
                            openSession(user)
                        }
                    }
                }
    }



    /**
     * Both Google and Facebook results come back here. A Google result is decoded from the intent,
     * and getResult throws ApiException when sign-in failed or was cancelled. That failure is only
     * logged, so the screen stays as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        appLogger?.debug("onActivityResult " + requestCode + " comp to " + RC_SIGN_IN)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                appLogger?.debug("firebaseAuthWithGoogle:" + account!!.id)
                val idToken = account!!.idToken
                firebaseAuthWithGoogle(idToken!!)
            } catch (e: ApiException) {
                appLogger?.errorWithException("Google sign in failed", e)
            }

        } else {
            // Hands the result to the callback manager, which then calls the FacebookCallback
            // registered in setupFacebookLogin.
            facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Direct Facebook sign-in used when there is no anonymous user to link. A failure opens the
     * showAuthError dialog; a success continues in openSession.
     */
    private fun signInWithFacebookCredential(mCredential: AuthCredential) {
        appLogger?.debug("signInWithCredential " + mCredential)
        mAuth.signInWithCredential(mCredential)
                ?.addOnCompleteListener { task ->

                    when {
                        !task.isSuccessful -> {
                            if (task.exception != null) {
                                showAuthError(task.exception!!)
                            }
                            appLogger?.debug("FaceBookToken" + task.exception!!.localizedMessage)
                        }
                        else -> {
                            appLogger?.debug("signInWithCredential success")
                            val user = mAuth.currentUser
                            if (user != null) {
                                openSession(user)
                            }
                        }
                    }
                }
    }

    /**
     * With an anonymous current user, the Google credential is linked so the guest keeps the same
     * uid and data; otherwise it is a plain sign-in. The link result callback does nothing here.
     */
    private fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)

        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser

        if (user != null && user.isAnonymous) {
            linkAndLogin(credential,object :IsAnonymousSyncSuccess{
                override fun isSuccess(success: Boolean) {

                }

            })
        } else {
            signInWithCredential(credential)
        }
    }
    /**
     * Acts only when the intent carries sign_out=true: it logs the logout, clears local
     * preferences and signs out per provider.
     */
    private fun handleSignOutIntent() {
        mAuth = FirebaseAuth.getInstance()
        // Must be assigned before onStart, which adds it with a non-null assertion; onStop removes
        // it again.
        mAuthListener = FirebaseAuth.AuthStateListener {

            }
        if (this.intent?.extras?.getBoolean("sign_out", false) == true) {
            appLogger!!.debug("User sign-out")
            AnalyticsEvents.logUserLogout(applicationContext)
            clearPreferences()
            appLogger?.debug("onAuthStateChanged:user:sign:out")
            val mAuth = FirebaseAuth.getInstance()
            val user = mAuth.currentUser
            val providerData = user?.providerData
            // For a Google entry, signOutAll ends both the Google and Firebase sessions. A
            // Facebook entry also logs out of the Facebook SDK, and every non-Google entry signs
            // out of Firebase.
            providerData!!.forEach {
                var isGoogleProvider = false
                if (it.providerId.startsWith(GoogleAuthProvider.PROVIDER_ID)) {
                    isGoogleProvider = true; signOutAll()
                }
                if (it.providerId.startsWith(FacebookAuthProvider.PROVIDER_ID)) run {
                    LoginManager.getInstance().logOut()
                }
                if (!isGoogleProvider) {
                    FirebaseAuth.getInstance().signOut()
                }
            }
        }
    }

    // Links the credential to the current (anonymous) user and opens the session on success.
    fun linkAndLogin(credential: AuthCredential, result: IsAnonymousSyncSuccess) {
         // When there is no current user, no task is created and the result callback is never
         // called.
         mAuth.currentUser?.let { user ->
            this.let {
                user.linkWithCredential(credential)?.let { task ->
                    task.addOnCompleteListener(it, OnCompleteListener { task ->
                        when {
                            // This branch is checked before isSuccessful. A FirebaseException failure then
                            // reports false and returns here, although addOnFailureListener below
                            // also runs for a failed task.
                            task.exception is FirebaseException -> {
                                appLogger?.error("LoginFailedTask " + task.exception)
                                result.isSuccess(false)
                                return@OnCompleteListener
                            }
                            task.isSuccessful -> {
                                // if our anonymous user converted
                                Log.d(TAG, "linkWithCredential:success")
                                // The task result's user is the same account, now carrying the new
                                // provider, so openSession updates the existing document instead
                                // of creating a new one.
                                val linkedUser = task.result.user
                                AnalyticsEvents.logConvertedGuest(applicationContext)
                                linkedUser?.also {
                                    openSession(linkedUser)
                                }
                                result.isSuccess(true)
                            }
                        }
                    })?.addOnFailureListener {
                        // On any failure the Google account is signed out, the application's
                        // recentThreeBudgets list is emptied, false is reported and the error
                        // dialog is shown.
                        val mGoogleSignInClient = this@LoginSignupActivity.mGoogleSignInClient
                        mGoogleSignInClient?.signOut()
                        mISaveMoneyApplication.recentThreeBudgets = ArrayList()
                        result.isSuccess(false)
                        appLogger?.error("LoginFailed " + it)
                        showAuthError(it)
                    }
                }
            }
        }
    }

    private fun initServices() {
        // The logger is created here, so appLogger is null for anything that runs in onCreate
        // before this call.
        appLogger = TaggedLogger(TAG)
        appLogger?.debug("onCreate...")
        myPreferences = MyPreferences(applicationContext)

        mAuth = FirebaseAuth.getInstance()
        mFbPreferences = FbPreferences(mDatabase)
        mDatabase = FirebaseFirestore.getInstance()
        // The preferences reference used by loadUserPreferences to patch single fields is built
        // with the Firestore instance obtained on the line above.
        mFbPreferences = FbPreferences(mDatabase)

    }

    /**
     * Plain credential sign-in used by the Google path when the current user is not anonymous. A
     * failure logs and shows a toast; a success continues in openSession.
     */
    private fun signInWithCredential(credential: AuthCredential) {
        val task = mAuth.signInWithCredential(credential)
        task?.addOnCompleteListener(this,object: OnCompleteListener<AuthResult> {
            override fun onComplete(task: Task<AuthResult>) {
                if (task.isSuccessful) {
                    val user = mAuth.currentUser
                    appLogger?.debug("firebaseAuthWithGoogle signInWithCredential:success")
                    if (user != null) {
                        openSession(user)
                    }
                } else {
                    appLogger!!.errorWithException("firebaseAuthWithGoogle signInWithCredential:failure", task.exception)
                    Toast.makeText(applicationContext, "Authentication Failed.", Toast.LENGTH_LONG).show()
                }
            }

        })
    }

    /**
     * Final step of every successful sign-in, reached from loadUserPreferences.
     */
    private fun navigateToMain() {

        val application = applicationContext as ISaveMoneyApplication
        // The licence check and token update run on every call, even when MainActivity was already
        // launched.
        application.verifyLicence()
        application.updateToken()
        if (isLaunched) return
        isLaunched = true
        // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh task and
        // finishes this activity, so Back cannot return to the login screens.
        val intent = Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)

    }

    /**
     * Stores the uid and email locally before the Firestore read. loadUserPreferences later uses
     * the stored uid as the key for its field updates.
     */
    private fun openSession(user: FirebaseUser) {
        appLogger!!.debug("signIn:openSession:begin")
        myPreferences?.setUserIdentifier(user.uid)
        myPreferences?.setUserEmail(user.email)
        val fbUser = FbUser(mDatabase)
        appLogger?.debug("signIn:openSession:" + user.uid)
        // A read error shows a toast and stops the chain, so navigation does not happen.
        fbUser.get(user.uid, object : OnDocRead<User> {
            override fun onError(e: ISAError) {
                appLogger?.error("signIn:openSession:readUser:failure " + e)
                Toast.makeText(applicationContext, "Authentication Failed.", Toast.LENGTH_LONG).show()
            }

            override fun onRead(oUser: User) {
                // A non-empty gid marks an existing record. The last-login time is stored in
                // seconds, so for example 5_432 ms becomes 5. A missing record is replaced by an
                // empty User, which createUpdateUser treats as a new document.
                if (oUser.gid != null && !oUser.gid.equals("")) {
                    val cal = Calendar.getInstance()
                    val now = cal.timeInMillis
                    oUser.setLastLoggedIn(now / 1000L)
                    fbUser.updateLastLogin(oUser.gid)
                    createUpdateUser(user, oUser)
                    appLogger!!.debug("signIn:openSession:loadUserProfile:" + user.uid)
                } else {
                    appLogger!!.debug("signIn:openSession:createUser:" + user.uid)
                    createUpdateUser(user, User())
                }
            }

        })
    }

    /**
     * After clearAll, the first-time and never-signed-in flags are set explicitly to false.
     */
    private fun clearPreferences() {
        myPreferences?.clearAll()
        myPreferences?.setIsFirstTime(false)
        myPreferences?.setNeverSignIn(false)
    }

    /**
     * Replaces the content of layoutId and pushes one back-stack entry named by the fragment's
     * tag; popBackStack decides on that entry count. The fade animations apply to enter, exit and
     * both pop directions.
     */
    fun addFragment(fragmentManager: FragmentManager?, fragment: BaseFragment, layoutId: Int) {
        fragmentManager?.beginTransaction()?.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out)
                ?.replace(layoutId, fragment, fragment.getTagText())
                ?.addToBackStack(fragment.getTagText())?.commit()
    }

    fun addFragment(fragment: BaseFragment) {
        addFragment(this.supportFragmentManager, fragment, R.id.container)
    }

    override fun backToPrevious() {

    }

    /**
     * Fills the user record from the Firebase user, then writes or updates it and loads the
     * preferences.
     */
    fun createUpdateUser(user: FirebaseUser, oUser: User) {
        val mRef = FbUser(mDatabase)
        // Must be computed before gid is overwritten with the uid below, which would otherwise
        // always make the record look existing.
        val isUpdate = oUser.gid != null && !oUser.gid.equals("")
        oUser.gid = user.uid
        var isAnonymous = false
        // Anonymous users have no email, so the record keeps whatever email it had.
        if (user.isAnonymous) {
            isAnonymous = true
        } else {
            oUser.email = user.email
        }
        oUser.setAnonymousUser(isAnonymous)
        // Defaults to "firebase". Each recognised provider entry overrides it in list order, so
        // the last matching entry wins. For example, entries [firebase, google.com] give
        // google.com.
        oUser.provider = "firebase"
        user.providerData.forEach {
            if (it.providerId.startsWith(GoogleAuthProvider.PROVIDER_ID)) {
                oUser.provider = GoogleAuthProvider.PROVIDER_ID
                oUser.first_name = user.displayName
            }
            if (it.providerId.startsWith(FacebookAuthProvider.PROVIDER_ID)) {
                oUser.provider = FacebookAuthProvider.PROVIDER_ID
                oUser.first_name = user.displayName
            }
            if (it.providerId.startsWith(TwitterAuthProvider.PROVIDER_ID)) {
                oUser.provider = TwitterAuthProvider.PROVIDER_ID
                oUser.first_name = user.displayName
            }
        }
        // Logs a sign-up event on both the create and the update path.
        AnalyticsEvents.logSignUp(applicationContext, oUser.provider!!)
        oUser.setLang(getString(R.string.res_lang))
        // Creation time is converted from milliseconds to seconds; it is null when the metadata is
        // null.
        oUser.setCreatedDate(user.metadata?.creationTimestamp?.div(1000L))
        val tz = TimeZone.getDefault()
        oUser.setTimeZone(tz.id.toString())
        // A missing list is created and gets the token if there is one. An existing list gets the
        // token only when it is absent, so the token is never stored twice.
        if (oUser.getNotificationTokens() == null) {
            oUser.setNotificationTokens(ArrayList())
            if (userToken != null) oUser.getNotificationTokens().add(userToken)
        } else if (!oUser.getNotificationTokens().contains(userToken) && userToken != null) {
            oUser.getNotificationTokens().add(userToken)
        }

        if (isUpdate)
            mRef.update(oUser)
        else
            mRef.write(oUser)
        // Runs right after the write or update is issued, without waiting for it to finish.
        loadUserPreferences(oUser)
    }

    /**
     * Entry point for email login. An anonymous user has the email credential linked, with null
     * fields replaced by empty strings. Any other state goes through signInWithEmail, which
     * expects both values to be non-null.
     */
    fun doLogin(mEmail: String?, mPasswordText: String?) {
        val  user = FirebaseAuth.getInstance()?.currentUser
        if (user != null && user!!.isAnonymous) {
            val credential = EmailAuthProvider.getCredential(mEmail ?: "", mPasswordText ?: "")
            linkAndLogin(credential,object :IsAnonymousSyncSuccess{
                override fun isSuccess(success: Boolean) {

                }

            })
        } else {
            signInWithEmail(mEmail!!, mPasswordText!!)
        }

    }

    override fun getAccentColor(): Int {
      return R.color.blue
    }

    override fun gotoFragment(page: Int, bundlePass: Bundle) {
    }
    /**
     * Only PasswordForgottenFragment receives the bundle, so the fromProfile flag from onCreate
     * reaches only that screen.
     */
    override fun gotoFragment(gp: String?, bundlePassed: Bundle?) {
        val t = when (gp) {
            LOGIN -> SignInFragment()
            SIGNUP -> SignUpFragment()
            PASSWORD -> {

                PasswordForgottenFragment.newInstance(bundlePassed)
            }
            else -> return
        }
        addFragment(supportFragmentManager, t, R.id.container)
    }

    /**
     * Turns the Facebook token into a Firebase credential. With an anonymous current user it is
     * linked to keep the guest's uid; otherwise it is signed in directly.
     */
    fun handleFacebookAccessToken(token: AccessToken) {
        val mCredential = FacebookAuthProvider.getCredential(token.token)
        appLogger?.debug("FacebookAuthProvider " + mCredential)
        val mAuth = FirebaseAuth.getInstance()
        val auth = mAuth.currentUser
        if (auth != null && auth.isAnonymous) {
            appLogger?.debug("FacebookAuthProvider anonymous")
            linkAndLogin(mCredential,object :IsAnonymousSyncSuccess{
                override fun isSuccess(success: Boolean) {

                }

            })
        } else {
            signInWithFacebookCredential(mCredential)
        }
    }

    /**
     * Reports whether linkAndLogin succeeded; all callers in this class pass implementations that
     * ignore the value.
     */
    interface IsAnonymousSyncSuccess {
        fun isSuccess(success:Boolean)
    }

    /**
     * Last step before navigation. It reads the preferences document for the user's gid and fills
     * in missing values, then mirrors the result into local preferences.
     */
    fun loadUserPreferences(oUser: User) {
        val preferencesRef = FbPreferences(mDatabase)
        preferencesRef.get(oUser.gid, object : FbPreferences.OnReadUserPreferences {
            override fun onPreferenceRead(loadedPreferences: Preferences?) {
                var prefs = loadedPreferences

                // For an existing document, the identity fields are overwritten from the user
                // record. A missing or blank date or time format is filled from the language
                // resources and patched remotely one field at a time.
                if (prefs != null) {
                    Log.v("UserPreferences", "loaded for " + oUser.gid)
                    prefs.prefUserIdentifier = oUser.gid
                    prefs.gid = oUser.gid
                    prefs.prefUserEmail = oUser.email
                    if (prefs.dateFormat == null || prefs.dateFormat.equals("")) {
                        prefs.dateFormat = getString(R.string.date_format_lang)
                        mFbPreferences!!.updateThisPref(myPreferences!!.getUserIdentifier(), "dateFormat", prefs.dateFormat)

                    }
                    if (prefs.timeFormat == null || prefs.timeFormat.equals("")) {
                        prefs.timeFormat = getString(R.string.time_format_lang)
                        mFbPreferences!!.updateThisPref(myPreferences!!.getUserIdentifier(), "timeFormat", prefs.timeFormat)

                    }
                } else {
                    // No document yet: a new one is built with resource-based formats and theme
                    // choice 3, then written.
                    prefs = Preferences()
                    prefs.prefUserIdentifier = oUser.gid
                    prefs.gid = oUser.gid
                    prefs.prefUserEmail = oUser.email
                    prefs.dateFormat = getString(R.string.date_format_lang)
                    prefs.timeFormat = getString(R.string.time_format_lang)
                    prefs.prefThemeChoose = 3
                    preferencesRef.write(prefs)
                }
                // Both branches end by saving the preferences locally and navigating, so
                // navigation depends on this read callback firing.
                prefs.init(myPreferences)
                prefs.saveValuesToPreferences(prefs.toMap())
                navigateToMain()
            }

        })
    }
    /**
     * Launches the Google account picker; the result returns to onActivityResult under RC_SIGN_IN.
     * The client is created in setupGoogleSignIn during onCreate.
     */
    fun loginGoogle() {
        AnalyticsEvents.logButtonPressed(applicationContext, "google sign in")
        startActivityForResult(mGoogleSignInClient!!.signInIntent, RC_SIGN_IN)
    }

    fun loginTwitter() {
        startTwitterSignIn()
    }
    /**
     * Creates an anonymous Firebase user and opens its session. Later Google, Facebook or email
     * logins link to this user instead of replacing it.
     */
    fun guestLogin() {
        mAuth.signInAnonymously()
                ?.addOnCompleteListener(this, OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d(TAG, "signInAnonymously:success")
                        val user = mAuth.currentUser
                        AnalyticsEvents.logGuestSignin(applicationContext)
                        if (user != null) {
                            openSession(user)
                        }
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w(TAG, "signInAnonymously:failure", task.exception)
                        Toast.makeText(this@LoginSignupActivity, "Authentication failed.",
                                Toast.LENGTH_SHORT).show()
                    }
                })

    }

    override fun notifyDrawer() {

    }

    /**
     * Back is handled by popBackStack, which finishes the activity when only the first fragment is
     * left.
     */
    override fun onBackPressed() {
        popBackStack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button behaves like Back, and the superclass still receives the item.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        mAuth.addAuthStateListener(mAuthListener!!)
    }

    override fun onStop() {
        super.onStop()
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener!!)
        }
    }

    /**
     * Opens the privacy policy in TermsAndConditionActivity with a fixed document address and the
     * given title, after logging an analytics event.
     */
    fun openPrivacy(title: String) {
        val intent = Intent(this, TermsAndConditionActivity::class.java)
        AnalyticsEvents.logPrivacyPolicies(applicationContext)
        intent.putExtra(TermsAndConditionActivity.URL, "https://legal.example/privacy-policy.html")
        intent.putExtra(TermsAndConditionActivity.TITLE, title)
        startActivity(intent)

    }

    /**
     * Same as openPrivacy, but for the terms and conditions document.
     */
    fun openTerms(title: String) {
        val intent = Intent(this, TermsAndConditionActivity::class.java)
        AnalyticsEvents.logTermsAndConditions(applicationContext)
        intent.putExtra(TermsAndConditionActivity.URL, "https://legal.example/terms-and-conditions.html")
        intent.putExtra(TermsAndConditionActivity.TITLE, title)
        startActivity(intent)

    }

    override fun popBackStack() {
        appLogger?.debug("popBackStack")
        val sfm = supportFragmentManager
        if (sfm == null) {
            finish(); return
        }
        // With two or more entries it pops one. With exactly one entry, the first fragment, it
        // finishes the activity instead of leaving the container empty.
        val stackSize = sfm!!.backStackEntryCount
        appLogger?.debug("stackSize " + stackSize)
        if (stackSize == 1) {
            finish()
        } else {
            sfm!!.popBackStack()
        }
    }

    override fun popBackStackToList() {
    }

    override fun setDrawerState(isOpen: Boolean) {

    }

    override fun setHostTitle(string: String?) {

    }

    override fun setOptionButtons(buttonId: IntArray?) {

    }

    override fun setSelectedFragment(fragment: BaseFragment?) {

    }

    override fun setTitleForFragment(tilte: String?, isBack: Boolean) {

    }

    /**
     * Triggers the Facebook LoginButton as if it were tapped, so the Facebook flow and its
     * callbacks from setupFacebookLogin run.
     */
    fun startFaceBookSignIn() {

        loginFaceBook.callOnClick()

    }

    /**
     * Starts the Twitter sign-in through Firebase's OAuth provider flow, passing a lang custom
     * parameter.
     */
    fun startTwitterSignIn() {
        val provider = OAuthProvider.newBuilder(TwitterAuthProvider.PROVIDER_ID)
        provider.addCustomParameter("lang", "fr")

        val pendingResultTask: Task<AuthResult>?
        val authResult: Task<AuthResult>?
        val pendingAuthResult = FirebaseAuth.getInstance().pendingAuthResult

        // pendingAuthResult is non-null when a provider sign-in flow is already in progress, so
        // the code attaches to that task instead of starting a second flow.
        if (pendingAuthResult != null) {
            authResult = pendingAuthResult.addOnSuccessListener { Task -> }
            authResult!!.addOnFailureListener { it -> }
        } else {
            pendingResultTask = FirebaseAuth.getInstance().startActivityForSignInWithProvider(this, provider.build())
            if (pendingResultTask == null) return
            authResult = pendingResultTask!!.addOnSuccessListener { Task -> }
            if (authResult == null) return
            authResult.addOnFailureListener { it -> }
        }
    }
}
