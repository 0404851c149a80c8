/*
 * Decides the first screen at launch. onCreate copies an optional "authenticated" extra into the
 * application's logged-in flag, then routeNextScreen picks the next screen. If onboarding is not
 * done, onboarding opens and nothing else is checked. Otherwise a missing Firebase user leads to
 * login or signup, and a signed-in user with a PIN or fingerprint who is not yet unlocked gets a
 * lock screen loaded by class name. onStart and onStop log a paired screen view and exit to
 * analytics.
 */
package com.welrotor.diamondcoming.isavemoneygo

import android.content.Intent
import android.os.Bundle
import app.log.TaggedLogger
import app.log.analytics.AnalyticsEvents
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity
import com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity
import com.welrotor.diamondcoming.isavemoneygo.login.onboarding.OnboardingActivity
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.google.firebase.auth.FirebaseAuth

class SplashActivity : BaseActivity() {

    var appLogger = TaggedLogger("SplashActivity")
    private var preferences: MyPreferences? = null
    /**
     * Set from the launching intent's extras. It is false when the extra is absent.
     */
    var authenticated = false
    /**
     * Read from preferences in routeNextScreen, where it picks the signup page over the login
     * page.
     */
    var isFirstTime = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        preferences = MyPreferences(applicationContext)

        // Assigned before routeNextScreen runs, because the PIN branch reads isLoggedIn from it.
        mISaveMoneyApplication = applicationContext as ISaveMoneyApplication
        val extra = intent
        if (extra != null) {
            val extras = extra.extras
            if (extras != null) {
                appLogger.debug("PIN log in")
                // A missing key yields false, so any extras bundle without "authenticated" marks
                // the app as not logged in.
                authenticated = extras.getBoolean("authenticated", false)
                mISaveMoneyApplication.loggedIn(authenticated)
            }
        }
        routeNextScreen()

    }

    private fun routeNextScreen() {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val mainPage: Intent
        isFirstTime = preferences?.isFirstTimeLoggedIn() == true

        //take care of onboarding screens
        if (preferences?.didOnboarded() == false) {
            AnalyticsEvents.logOnBoardingStarted(applicationContext)
            // Marks the first-time flag, so a later pass through this method opens the signup page
            // for a signed-out user.
            preferences?.setFirstTimeLoggedIn(true)
            val OnboardingScreen = Intent(this, OnboardingActivity::class.java)

            val bundle = Bundle()
            bundle.putInt("hasExit", 0)
            OnboardingScreen.putExtras(bundle)
            startActivity(OnboardingScreen)
            finish()
            return
        }

        if (user == null) {
            AnalyticsEvents.logLoginScreen(applicationContext)
            val loginSignupActivity = Intent(this, LoginSignupActivity::class.java)
            // Example: with isFirstTime true the extra is "SIGNUP", and otherwise it is "LOGIN".
            loginSignupActivity.putExtra("GOTO_PAGE", if (isFirstTime) "SIGNUP" else "LOGIN")
            startActivity(loginSignupActivity)
        } else {
            //use PIN for security
            if (preferences?.getPINCode() != "" || preferences?.isFingerprint() == true) {
                if (!mISaveMoneyApplication.isLoggedIn) {
                    try {
                        // Loaded by class name through reflection. If the class is absent, the
                        // ClassNotFoundException is logged and no lock screen opens.
                        startActivityForResult(Intent(applicationContext, Class.forName("com.pelrivel.pinprotect.ScreenLockActivity")), 701)
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                        appLogger.errorWithException("ScreenLockActivity Class Not Found", e)
                    }

                } else {
                    //already unlocked, go straight to the main screen
                    val activityMain = Intent(this, MainActivity::class.java)
                    startActivity(activityMain)
                }
            } else {
                //no password is used
                mainPage = Intent(this, MainActivity::class.java)

                startActivity(mainPage)
                finish()
            }
        }
        // Reached on every path past onboarding, so the splash never stays in the back stack.
        finish()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsEvents.logScreenView(
                "SplashActivity",
        "SplashActivityOnStart",
        this)
    }

    override fun onStop() {
        super.onStop()
        // Uses the same screen label as onStart, so each exit pairs with its view event.
        AnalyticsEvents.logScreenExit(
                "SplashActivity",
        "SplashActivityOnStart",
        this)
    }

}
