/*
 * Tests the profile page, its edit page and account deletion under Robolectric against Firebase
 * Auth and Firestore. Setup creates a new account with a random email and stores its uid as the
 * user identifier. It then writes a user document with names under that uid. Pages are shown in a
 * PageHost, and saving goes through the save menu item. storedProfile reads the profile straight
 * from the users collection. Deletion is confirmed by retyping the word the dialog shows, and one
 * test checks that the dialog survives activity recreation.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;
import java.util.UUID;

/** Profile page (drawer 341), its edit page, and deleting the account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class UserProfileTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String email;
    private FirebaseUser account;

    @Before
    public void signedInUserWithAProfile() {
        // A random eight-character part makes each run's email new, so sign-up does not clash with
        // an account made earlier.
        email = "ann." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        // The sign-up task is not awaited; idle() lets it finish so getCurrentUser returns the new
        // account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        account = FirebaseAuth.getInstance().getCurrentUser();
        // The uid serves as both the stored user identifier and the profile document id, which
        // storedProfile relies on.
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(account.getUid());
        User user = new User();
        user.gid = account.getUid();
        user.email = email;
        user.first_name = "Ann";
        user.last_name = "Lee";
        new FbUser(db).write(user);
        idle();
    }

    private Map<String, Object> storedProfile() {
        // A one-slot array lets the lambda hand back the result, since a lambda can only capture
        // effectively final locals.
        Object[] data = new Object[1];
        // data[0] stays null if the read fails, since only the success listener sets it. getData
        // returns null for a missing document.
        db.collection(FbUser.USERS).document(account.getUid()).get().addOnSuccessListener(s -> data[0] = s.getData());
        idle();
        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) data[0];
        return map;
    }

    private static String text(PageHost host, int id) {
        // findViewById on the activity searches the views of the page shown in main_content.
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUser() {
        PageHost host = PageHost.show(UserProfileFragment.newInstance());
        assertEquals("Ann", text(host, R.id.textFirstName));
        assertEquals(email, text(host, R.id.textEmail));
    }

    @Test
    public void anEditedNameIsSaved() {
        UserProfileEditFragment page = UserProfileEditFragment.newInstance();
        PageHost host = PageHost.show(page);
        // The edit page is expected to load the stored last name into its field when shown.
        assertEquals("Lee", text(host, R.id.textLastName));
        ((EditText) host.findViewById(R.id.textFirstName)).setText("Anna");
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();

        assertEquals("Anna", storedProfile().get("first_name"));
        // country was never written in setup, yet after saving it is expected to be stored as an
        // empty string.
        assertEquals("", storedProfile().get("country"));
        // One pop means the edit page closed itself after a successful save.
        assertEquals(1, host.pops);
    }

    @Test
    public void anEmptyNameIsRefused() {
        UserProfileEditFragment page = UserProfileEditFragment.newInstance();
        PageHost host = PageHost.show(page);
        EditText firstName = host.findViewById(R.id.textFirstName);
        firstName.setText("");
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();

        // The field error, the unchanged stored name and zero pops together show that the empty
        // name was refused before anything was written.
        assertNotNull(firstName.getError());
        assertEquals("Ann", storedProfile().get("first_name"));
        assertEquals(0, host.pops);
    }

    @Test
    public void deletingTheAccountAfterRetypingTheWordRemovesTheUser() {
        UserProfileEditFragment page = UserProfileEditFragment.newInstance();
        PageHost host = PageHost.show(page);
        host.findViewById(R.id.tx_Delete_Account).performClick();
        idle();
        // The confirmation is a DeleteAccount dialog fragment shown in the page's child fragment
        // manager under the tag "wipe_all".
        Dialog confirm = ((DeleteAccount) page.getChildFragmentManager().findFragmentByTag("wipe_all")).requireDialog();
        // The word to retype is read from the dialog itself, so the test works whatever word the
        // dialog shows.
        String word = ((TextView) confirm.findViewById(R.id.textSecurityWord)).getText().toString();
        ((EditText) confirm.findViewById(R.id.editSecurityWord)).setText(word);
        confirm.findViewById(R.id.deleteAll).performClick();
        idle();

        // No user is signed in afterwards, and the old password no longer signs in, so the account
        // itself is gone rather than merely signed out.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        idle();
        assertFalse(signIn.isSuccessful());
        // The host activity is expected to be finishing once the account is deleted.
        assertTrue(host.isFinishing());
    }

    @Test
    public void theDeleteDialogComesBackWhenTheScreenIsRecreatedAndThenOnlyCloses() {
        // controlled is used because recreate() needs the activity's controller.
        ActivityController<PageHost> controller = PageHost.controlled(UserProfileEditFragment.newInstance());
        controller.get().findViewById(R.id.tx_Delete_Account).performClick();
        idle();
        // Recreation rebuilds the activity and its fragments from saved state, so the page and its
        // dialog are looked up again on the new instance.
        controller.recreate();
        idle();
        // The page is found by its container, because controlled adds it without a tag.
        UserProfileEditFragment page = (UserProfileEditFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        Dialog confirm = ((DeleteAccount) page.getChildFragmentManager().findFragmentByTag("wipe_all")).requireDialog();
        String word = ((TextView) confirm.findViewById(R.id.textSecurityWord)).getText().toString();
        ((EditText) confirm.findViewById(R.id.editSecurityWord)).setText(word);
        confirm.findViewById(R.id.deleteAll).performClick();
        idle();

        // After recreation, confirming with the right word is expected only to close the dialog,
        // and the account stays signed in.
        assertFalse(confirm.isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
