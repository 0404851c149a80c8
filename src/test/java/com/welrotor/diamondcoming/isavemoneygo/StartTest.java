/*
 * Drives the app's start-up path under Robolectric: the splash screen routes to onboarding, to
 * sign-up or to the main screen, depending on the onboarding flag and on whether a user is signed
 * in, and the application's profile refresh runs on top of that. Each test builds activities with
 * Robolectric, drains the main looper with idle, and reads the next started intent from the shadow
 * of the activity that launched it. Firebase callbacks only arrive once the main looper is
 * drained, so every auth or Firestore call is followed by idle before its effect is checked.
 */
package com.welrotor.diamondcoming.isavemoneygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrivel.checkoutmodule.PremiumChecker;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity;
import com.welrotor.diamondcoming.isavemoneygo.login.onboarding.OnboardingActivity;
import com.welrotor.diamondcoming.isavemoneygo.models.Preferences;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Annotated with both Before and After, so every test starts and ends signed out; the first
     * test's routing to onboarding and then sign-up depends on there being no current user.
     */
    @Before
    @After
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void firstRunShowsTheOnboardingPagesThenTheSignUpScreen() {
        // setup() runs the activity through create, start and resume; startedBy then idles so a
        // launch the splash posts is recorded before its intent is read.
        Intent next = startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's intent, so the onboarding activity gets the same extras it would
        // on a device.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        Button nextButton = onboarding.findViewById(R.id.button_next);
        List<String> titles = new ArrayList<>();
        // Four pages: record the shown title, click next, then idle so the pager settles; the
        // click on the last page is the one that finishes onboarding and returns to the splash, as
        // asserted below.
        for (int page = 0; page < 4; page++) {
            titles.add(shownPageTitle(onboarding));
            nextButton.performClick();
            idle();
        }
        assertEquals(Arrays.asList("Manage your money", "Create custom budgets", "Track incomes and expenses",
                "Share your budget"), titles);
        assertTrue(onboarding.isFinishing());
        next = startedBy(onboarding);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        // Second splash pass: onboarding is now done but nobody is signed in, so it routes to
        // login and asks for the sign-up page through the GOTO_PAGE extra.
        next = startedBy(Robolectric.buildActivity(SplashActivity.class, next).setup().get());
        assertEquals(LoginSignupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SIGNUP", next.getStringExtra("GOTO_PAGE"));
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.buttonSignUp).getVisibility());
    }

    @Test
    public void aSignedInUserOpensTheMainScreen() {
        // Marks onboarding done so the splash skips it; the created user is signed in once idle
        // delivers the auth callback.
        new MyPreferences(RuntimeEnvironment.getApplication()).setOnboarded(true);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("start-main@example.com", "secret1");
        idle();

        Intent next = startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theLicenceCheckAtStartLeavesTheUserNotPremium() {
        // A user document and preferences are written for the signed-in uid before the refresh, so
        // the refresh finds both and goes on to the licence check.
        ISaveMoneyApplication app = (ISaveMoneyApplication) RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("start-licence@example.com", "secret1");
        idle();
        User user = new User();
        user.gid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        new FbUser(FirebaseFirestore.getInstance()).write(user);
        Preferences preferences = new Preferences();
        preferences.gid = user.gid;
        new FbPreferences(FirebaseFirestore.getInstance()).write(preferences);
        idle();

        app.refreshUserProfile();

        // The licence answer arrives off the main thread, so each round advances the main looper's
        // clock by 50 ms and then really sleeps 25 ms; at most 200 rounds, about 5 s of real
        // waiting, and the loop stops as soon as the answer is logged.
        for (int i = 0; i < 200 && !licenceServerAnswered(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
        // The check must have answered before the premium state is read; after an error answer the
        // user is expected not to be premium.
        assertTrue(licenceServerAnswered());
        assertFalse(PremiumChecker.isPremiumUser(app));
    }

    /**
     * No user document or preferences are written here; the test passes as long as the refresh and
     * its drained callbacks throw nothing.
     */
    @Test
    public void aSignedInUserWithoutAUserDocumentStillStarts() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("start-no-document@example.com", "secret1");
        idle();

        ((ISaveMoneyApplication) RuntimeEnvironment.getApplication()).refreshUserProfile();
        idle();
    }

    /**
     * The fragment manager can hold pages besides the visible one, so the page whose "position"
     * argument equals the pager's current item is chosen; null if none matches, which then fails
     * the title list comparison.
     */
    private static String shownPageTitle(OnboardingActivity activity) {
        int current = ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("position") == current) {
                return ((TextView) page.requireView().findViewById(R.id.title)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Counts as answered once any log line under the IsmLicencing tag starts with "error ";
     * ShadowLog holds what the code under test logged.
     */
    private static boolean licenceServerAnswered() {
        return ShadowLog.getLogsForTag("IsmLicencing").stream().anyMatch(log -> log.msg.startsWith("error "));
    }

    /**
     * Idles first so launches the activity posted are recorded; returns null when nothing was
     * started, and callers' getComponent then throws.
     */
    private static Intent startedBy(android.app.Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs the tasks due now on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rethrows an interrupt as unchecked so the polling loop needs no throws clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
