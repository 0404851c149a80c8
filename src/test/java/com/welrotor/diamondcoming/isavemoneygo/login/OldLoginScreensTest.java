/*
 * Drives the sign-up, first set-up and migration activities under Robolectric against the
 * FirebaseAuth and FirebaseFirestore instances, then checks what each screen stored and which
 * activity it started next. Every screen goes through open, which records its controller so
 * closeScreens can tear it down after the test. Auth and Firestore results arrive as main-looper
 * tasks, so each step calls idle before anything is read. stored reads a document back through a
 * success listener, and startedBy reports the class of the next activity the screen started.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbMigrationRequest;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older sign-up, set-up and migration screens (other versions of the app), run on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginScreensTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own random address and
     * account creation never meets an account left by an earlier test.
     */
    private final String email = UUID.randomUUID() + "@example.com";

    /**
     * Controllers of the screens opened by open, in opening order; closeScreens walks this list
     * after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void signedOut() {
        // Starting with no current user means that getCurrentUser inside a test only sees the
        // account that test creates.
        FirebaseAuth.getInstance().signOut();
    }

    /** A screen left started keeps its auth listener, which would answer the next test's sign-in. */
    @After
    public void closeScreens() {
        // Each screen goes through pause, stop and destroy in the order a real teardown uses,
        // before the user is signed out.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * setup runs the activity through create, start and resume, and the idle that follows runs the
     * work the screen posted while starting, such as auth callbacks, before the test inspects it.
     */
    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    @Test
    public void firstSetUpStoresTheChosenCurrencyDateAndTimeFormats() {
        FirstSetUpActivity activity = open(FirstSetUpActivity.class);
        // The picker shows a list dialog; idle lets it appear before getLatestDialog reads it.
        activity.findViewById(R.id.currency_picker).performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every row is scanned and the last one whose label starts with "Canada" is kept; the
        // assertions below expect that row to store the locale "en_CA".
        int canada = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith("Canada")) canada = i;
        }
        shadowOf(list).performItemClick(canada);
        // The assertions below expect spinner position 2 to store "yyyy-MM-dd".
        activity.<android.widget.Spinner>findViewById(R.id.date_format).setSelection(2);
        activity.findViewById(R.id.hour_format_24).performClick();
        activity.findViewById(R.id.save_button).performClick();

        // A new MyPreferences on the application context is used, so the values come from what the
        // screen stored rather than from the activity's own object.
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        assertEquals("en_CA", preferences.getCurrency());
        assertEquals("yyyy-MM-dd", preferences.getDateFormat());
        assertEquals("kk:mm", preferences.getTimeFormat());
        assertTrue(preferences.isSettingDone());
        assertEquals(MainActivity.class.getName(), startedBy(activity));
    }

    @Test
    public void registerCreatesTheAccountWithItsNameAndOpensTheMainScreen() {
        RegisterActivity activity = open(RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.textName)).setText("Ann");
        ((EditText) activity.findViewById(R.id.textEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.textPassword)).setText("secret1");
        // The click starts account creation; idle runs its callbacks so the account and its
        // documents exist before they are read.
        activity.findViewById(R.id.buttonSignUp).performClick();
        idle();

        // The account made by the sign-up is now the current user, and its uid keys both the users
        // document and the preferences document.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = stored(FbUser.USERS, uid);
        assertEquals("Ann", user.get("first_name"));
        assertEquals(email, user.get("email"));
        // No date format is picked on this screen, so the test expects registration itself to
        // write "MM/dd/yyyy".
        assertEquals("MM/dd/yyyy", stored(FbPreferences.PREFERENCES, uid).get("dateFormat"));
        assertEquals(MainActivity.class.getName(), startedBy(activity));
    }

    @Test
    public void firstSignUpCreatesTheProfileOfANewUserAndOpensTheMainScreen() {
        // The account is created and signed in before the screen opens, so the screen starts with
        // a current user and builds that user's profile during open, with no click needed.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        FirstSignUpActivity activity = open(FirstSignUpActivity.class);

        assertEquals("firebase", stored(FbUser.USERS, uid).get("provider"));
        assertEquals(3, ((Number) stored(FbPreferences.PREFERENCES, uid).get("prefThemeChoose")).intValue());
        assertEquals(MainActivity.class.getName(), startedBy(activity));
    }

    @Test
    public void startMigrationFilesARequestWithTheUsersEmail() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        User user = new User();
        // The user record is keyed by the signed-in account's uid and carries the same email that
        // the request query below filters on.
        user.gid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        user.email = email;
        new FbUser(FirebaseFirestore.getInstance()).write(user);
        idle();

        open(StartMigrationActivity.class);

        // The listener sets the count from its callback; if the query fails, the value stays null
        // and the assertion reports a mismatch.
        AtomicReference<Integer> requests = new AtomicReference<>();
        FirebaseFirestore.getInstance().collection(FbMigrationRequest.REQUESTS).whereEqualTo("email", email).get()
                .addOnSuccessListener(result -> requests.set(result.size()));
        idle();
        assertEquals(Integer.valueOf(1), requests.get());
    }

    /**
     * Adds a success listener, flushes the looper so it runs, and returns the document's fields;
     * the result is null when the read fails, and Firestore's getData also returns null when the
     * document does not exist.
     */
    private static Map<String, Object> stored(String collection, String id) {
        AtomicReference<Map<String, Object>> data = new AtomicReference<>();
        FirebaseFirestore.getInstance().collection(collection).document(id).get()
                .addOnSuccessListener(document -> data.set(document.getData()));
        idle();
        return data.get();
    }

    /**
     * idle comes first so that starts posted asynchronously are recorded; getNextStartedActivity
     * removes the intent it returns, so a second call would see the following start.
     */
    private static String startedBy(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Runs every task currently due on the main looper, which is where the Firebase callbacks in
     * these tests are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
