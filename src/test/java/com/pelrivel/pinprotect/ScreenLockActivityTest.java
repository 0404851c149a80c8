/*
 * Checks the PIN lock screen. A wrong PIN shows an error and keeps the screen open, while the
 * stored PIN opens the splash activity marked authenticated. Signing out clears the PIN and the
 * fingerprint setting, signs the Firebase user out, and leads through the sign-in activity to the
 * login page. The PIN 4711 is stored before each test, and digits are entered with the type helper
 * shared with the PIN-setup tests.
 */
package com.pelrivel.pinprotect;

import static com.pelrivel.pinprotect.EnablePinActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.pelrivel.login.SignInToContinueActivity;
import com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {

    /**
     * Used both to store the PIN before each test and to read the settings back in the assertions.
     */
    PinPreferences prefs;

    @Before
    public void storePin() {
        prefs = new PinPreferences(RuntimeEnvironment.getApplication());
        prefs.putString("pref_pin_code", "4711");
    }

    @Test
    public void wrongPinShowsErrorAndRightPinUnlocks() {
        ScreenLockActivity activity = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();

        type(activity, 1, 2, 3, 4);
        assertEquals(activity.getString(PinStrings.wrongPin),
                ((TextView) activity.findViewById(PinIds.pinMessage)).getText().toString());
        assertFalse(activity.isFinishing());

        // 4, 7, 1, 1 matches the stored PIN, so the screen finishes and starts the splash activity
        // with authenticated set.
        type(activity, 4, 7, 1, 1);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.welrotor.diamondcoming.isavemoneygo.SplashActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("authenticated", false));
    }

    @Test
    public void signOutClearsPinSignsOutAndOpensTheLoginPage() {
        // A random email makes the account new on every run; idling lets sign-up complete so that
        // a current user exists.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("forgot-pin-" + UUID.randomUUID() + "@example.com", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        // With fingerprint lock on, the fingerprint button shows, and sign-out must then turn the
        // setting off.
        prefs.putBoolean("pref_fingerprint_lock", true);
        ScreenLockActivity activity = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(PinIds.fingerprintButton).getVisibility());

        activity.findViewById(PinIds.signOutButton).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInToContinueActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("sign_out", false));
        // The default x would come back if the key had been removed, so the empty string shows
        // that the PIN was overwritten with an empty value.
        assertEquals("", prefs.getString("pref_pin_code", "x"));
        assertFalse(prefs.getBoolean("pref_fingerprint_lock", true));
        assertTrue(activity.isFinishing());

        // A user identifier and a selected budget are set first, so the reset on the login page
        // can be seen clearing them.
        MyPreferences app = new MyPreferences(RuntimeEnvironment.getApplication());
        app.setUserIdentifier(FirebaseAuth.getInstance().getCurrentUser().getUid());
        app.setSelectedBudget("budget-1");
        SignInToContinueActivity signIn = Robolectric.buildActivity(SignInToContinueActivity.class, next).setup().get();
        Intent login = shadowOf(signIn).getNextStartedActivity();
        assertEquals(LoginSignupActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LOGIN", login.getStringExtra("GOTO_PAGE"));
        assertTrue(signIn.isFinishing());

        // Once the login page is built, no Firebase user remains, the identifier reads anonymous
        // and the current id is empty.
        Robolectric.buildActivity(LoginSignupActivity.class, login).setup();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("anonymous", app.getUserIdentifier());
        assertEquals("", app.getCurrentId());
    }
}
