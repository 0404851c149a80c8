/*
 * Drives LoginSignupActivity through sign-up and its field errors, sign-in, password reset, the
 * guest account and its conversion, Google sign-in and the terms screen, against the FirebaseAuth
 * and Firestore of the test runtime. Each test opens the activity with a GOTO_PAGE extra naming
 * the page to show, fills the form fields and clicks. It then runs the main looper until idle, so
 * auth and database callbacks have fired before any check. stored reads a Firestore document back
 * through the same looper, and startedBy returns the next activity the screen launched. signedOut
 * runs before and after each test so no user carries over.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.terms.TermsAndConditionActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginSignupTest {

    @Before
    @After
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signUpWritesTheUserAndPreferencesAndOpensTheMainScreen() {
        LoginSignupActivity activity = open("SIGNUP");

        signUp(activity, "new-user@example.com", "secret1");

        // A successful sign-up ends by starting MainActivity.
        assertEquals(MainActivity.class.getName(), startedBy(activity).getComponent().getClassName());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The new uid keys both the users document and the preferences document that sign-up
        // writes.
        Map<String, Object> user = stored(FbUser.USERS, uid);
        assertEquals("new-user@example.com", user.get("email"));
        assertEquals("firebase", user.get("provider"));
        Map<String, Object> preferences = stored(FbPreferences.PREFERENCES, uid);
        // Firestore hands integers back as Long, so the theme value is read through Number.
        assertEquals(3, ((Number) preferences.get("prefThemeChoose")).intValue());
        assertEquals("MM/dd/yyyy", preferences.get("dateFormat"));
    }

    @Test
    public void theSignUpFormShowsItsErrors() {
        LoginSignupActivity activity = open("SIGNUP");
        EditText email = activity.findViewById(R.id.textEmail);
        EditText password = activity.findViewById(R.id.textPassword);

        // An empty email is flagged Required on the email field itself.
        signUp(activity, "", "secret1");
        assertEquals("Required", String.valueOf(email.getError()));

        // Both fields fail at once: the email lacks an @ and the password has 5 characters, one
        // short of 6; the toast then reports that there are errors.
        signUp(activity, "not-an-email", "abcde");
        assertEquals("Please enter a valid email address.", String.valueOf(email.getError()));
        assertEquals("The password needs at least 6 characters.", String.valueOf(password.getError()));
        assertEquals("Please correct the errors", ShadowToast.getTextOfLatestToast());

        // The first sign-up takes the address; after signing out, a fresh activity tries the same
        // address and must show the in-use error on the email field and leave nobody signed in.
        signUp(activity, "taken@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        activity = open("SIGNUP");
        signUp(activity, "taken@example.com", "secret2");
        assertEquals("This email is already used by another account.",
                String.valueOf(((EditText) activity.findViewById(R.id.textEmail)).getError()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInWithEmailAndAWrongPassword() {
        // An account is created and signed out first so the login page has a real user to check
        // against.
        signUp(open("SIGNUP"), "returning@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginSignupActivity activity = open("LOGIN");

        signIn(activity, "returning@example.com", "wrong-one");
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // An unknown address gets the same message as a wrong password, so the two cases cannot be
        // told apart from the toast.
        signIn(activity, "nobody@example.com", "secret1");
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());

        signIn(activity, "returning@example.com", "secret1");
        assertEquals("returning@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(MainActivity.class.getName(), startedBy(activity).getComponent().getClassName());
    }

    @Test
    public void passwordResetRecordsTheMail() {
        signUp(open("SIGNUP"), "forgetful@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginSignupActivity activity = open("PASSWORD");
        EditText email = activity.findViewById(R.id.textEmail);

        // The reset button checks the email field first: an empty field gives Required.
        activity.findViewById(R.id.passwordForgot).performClick();
        assertEquals("Required", String.valueOf(email.getError()));

        email.setText("forgetful@example.com");
        activity.findViewById(R.id.passwordForgot).performClick();
        idle();

        assertEquals("Email sent.", ShadowToast.getTextOfLatestToast());
        // The auth instance records the addresses reset mails went to, and the check reads that
        // record.
        assertTrue(FirebaseAuth.getInstance().getSentPasswordResetEmails().contains("forgetful@example.com"));
    }

    @Test
    public void aGuestSignsInAndIsConvertedKeepingTheAccount() {
        LoginSignupActivity activity = open("SIGNUP");
        // The guest button signs in anonymously and writes isAnonymousUser true into the users
        // document keyed by the anonymous uid.
        activity.findViewById(R.id.guestSignInButton).performClick();
        idle();
        FirebaseUser guest = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(guest.isAnonymous());
        assertEquals(true, stored(FbUser.USERS, guest.getUid()).get("isAnonymousUser"));
        assertEquals(MainActivity.class.getName(), startedBy(activity).getComponent().getClassName());

        activity = open("SIGNUP");
        // While a guest is signed in, the sign-up page hides the guest button.
        assertEquals(View.GONE, activity.findViewById(R.id.guestSignInButton).getVisibility());
        signUp(activity, "converted@example.com", "secret1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Conversion keeps the guest's uid and only upgrades the account, so the same users
        // document now holds the email and isAnonymousUser false.
        assertEquals(guest.getUid(), user.getUid());
        assertFalse(user.isAnonymous());
        Map<String, Object> stored = stored(FbUser.USERS, guest.getUid());
        assertEquals("converted@example.com", stored.get("email"));
        assertEquals(false, stored.get("isAnonymousUser"));
    }

    @Test
    public void googleSignInWithTheChosenAccountOpensTheMainScreen() {
        LoginSignupActivity activity = open("LOGIN");
        activity.findViewById(R.id.signGoogleButton).performClick();
        // The Google button starts an activity for result; the test answers it with the chosen
        // account's name under KEY_ACCOUNT_NAME.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "google-user@example.com"));
        idle();

        assertEquals("google-user@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(MainActivity.class.getName(), startedBy(activity).getComponent().getClassName());
    }

    @Test
    public void termsOpenWithTheirAddress() {
        LoginSignupActivity activity = open("SIGNUP");
        activity.findViewById(R.id.termsAndCondition).performClick();

        Intent terms = startedBy(activity);
        // The intent the sign-up page started is used to build TermsAndConditionActivity, whose
        // web view must load the terms page and whose toolbar must show its title.
        TermsAndConditionActivity screen = Robolectric.buildActivity(TermsAndConditionActivity.class, terms).setup().get();

        assertEquals("https://legal.example/terms-and-conditions.html",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Terms and conditions", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
    }

    private static LoginSignupActivity open(String page) {
        // GOTO_PAGE picks which form the activity shows; SIGNUP, LOGIN and PASSWORD are the values
        // used here.
        Intent intent = new Intent().putExtra("GOTO_PAGE", page);
        LoginSignupActivity activity = Robolectric.buildActivity(LoginSignupActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Sign-up and sign-in use different field ids, textEmail and textPassword here against
     * inpEmail and inpPassword in signIn, so each helper fills its own pair before clicking.
     */
    private static void signUp(LoginSignupActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.textEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.textPassword)).setText(password);
        activity.findViewById(R.id.buttonSignUp).performClick();
        idle();
    }

    private static void signIn(LoginSignupActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.inpEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.inpPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    /**
     * Reads the document once and lets idle() run the success listener; the result stays null if
     * the read has not succeeded by then, and getData is null for a document that does not exist.
     */
    private static Map<String, Object> stored(String collection, String id) {
        AtomicReference<Map<String, Object>> data = new AtomicReference<>();
        FirebaseFirestore.getInstance().collection(collection).document(id).get()
                .addOnSuccessListener(document -> data.set(document.getData()));
        idle();
        return data.get();
    }

    private static Intent startedBy(LoginSignupActivity activity) {
        // idle() first, so work posted by the last click has started its activity before the queue
        // is read.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
