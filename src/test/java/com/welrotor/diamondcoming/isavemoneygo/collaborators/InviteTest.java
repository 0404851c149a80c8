/*
 * Exercises budget sharing three ways: inviting a registered user by email from the invite
 * fragment, sharing an invite link that a second user opens through DeeplinkView, and opening a
 * link to a budget that does not exist through MainActivity. Helpers write user documents straight
 * into Firestore, create a budget for an owner, and run equality queries after idling. Each test
 * chooses who the app acts as by writing that user's identifier into MyPreferences. The link tests
 * also sign in with FirebaseAuth, which is why each test ends by signing out.
 */
package com.welrotor.diamondcoming.isavemoneygo.collaborators;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.DeeplinkView;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The owner invites a user by email or shares an invite link; a second user opening the link becomes an editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class InviteTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Tests switch the acting user by setting the identifier held here, so its value at each step
     * decides who invites, joins or views.
     */
    private final MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());

    /**
     * Writes a user document keyed by gid with its email and first name. The write is not awaited
     * here; a later idle lets it land before the screens read it.
     */
    private void user(String gid, String email, String name) {
        Map<String, Object> data = new HashMap<>();
        data.put("gid", gid);
        data.put("email", email);
        data.put("first_name", name);
        db.collection("users").document(gid).set(data);
    }

    /**
     * Idles before reading the result, since getResult on an unfinished task throws; returns every
     * document whose field equals the value.
     */
    private List<DocumentSnapshot> where(String collection, String field, String value) {
        var task = db.collection(collection).whereEqualTo(field, value).get();
        idle();
        return task.getResult().getDocuments();
    }

    /**
     * Signing out after each test keeps a session created by createUserWithEmailAndPassword from
     * carrying into the next one.
     */
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** A budget of the signed-in owner, who is its first editor. */
    private Budget ownBudget(String owner) {
        // Stores the owner's user document and makes the owner the acting user before the budget
        // is written, so the write runs on the owner's behalf.
        user(owner, "owner-" + owner.substring(0, 8) + "@example.com", "Olive");
        preferences.setUserIdentifier(owner);
        Budget budget = new Budget();
        budget.owner = owner;
        budget.comment = "Holidays";
        new FbBudget(db).write(budget, new OnEntryRead<Budget>() {
            @Override public void onRead(Budget entry) { }
            @Override public void onDelete(Budget entry) { }
            @Override public void onError(ISAError error) { }
        });
        // Lets the budget and its first editor be stored before any fragment loads them.
        idle();
        return budget;
    }

    /**
     * Builds the arguments the invite fragment is created from; the second test reuses it to
     * reopen the fragment for the owner.
     */
    private static Bundle args(Budget budget) {
        Bundle args = new Bundle();
        args.putString("budget_gid", budget.gid);
        args.putString("budget_owner", budget.owner);
        args.putString("budget_name", budget.comment);
        return args;
    }

    @Test
    public void anInvitedUserBecomesAnEditor() {
        String owner = UUID.randomUUID().toString();
        String friend = UUID.randomUUID().toString();
        String email = friend.substring(0, 8) + "@example.com";
        user(friend, email, "Sam");
        Budget budget = ownBudget(owner);

        // The sharing box must be visible because the acting user is the owner set by ownBudget.
        PageHost host = PageHost.show(InviteOrShareFragment.Companion.newInstance(args(budget)));
        assertEquals(View.VISIBLE, host.findViewById(R.id.sharing_box).getVisibility());

        ((EditText) host.findViewById(R.id.email_invite)).setText(" " + email.toUpperCase() + " ");
        // The email was typed with spaces on both sides and in upper case, so the confirmation
        // must quote the trimmed lower-case address.
        host.findViewById(R.id.share_invite_link).performClick();
        idle();
        // On this screen the reply comes in an AlertDialog, and its message view holds the text.
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(email + " can now edit this budget.",
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        List<DocumentSnapshot> editors = where("budget_editors", "budgetGid", budget.gid);
        // Two editors: the owner, added when the budget was written, and the invited friend.
        assertEquals(2, editors.size());
        assertEquals(1, where("user_own_budgets", "userGid", friend).size());
        RecyclerView contributors = host.findViewById(R.id.contributor_list);
        // The contributor list must show both editors without reopening the fragment.
        assertEquals(2, contributors.getAdapter().getItemCount());
    }

    @Test
    public void aSecondUserOpeningTheInviteLinkJoinsAsEditorAndTheOwnerSeesThem() {
        String owner = UUID.randomUUID().toString();
        Budget budget = ownBudget(owner);
        PageHost host = PageHost.show(InviteOrShareFragment.Companion.newInstance(args(budget)));
        // The invite-link click starts a chooser, and the share intent itself is carried in the
        // chooser's EXTRA_INTENT.
        host.findViewById(R.id.inviteLink).performClick();
        idle();
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the budget name, then a space and a newline, then the link. The text
        // is also passed as the assertion message, so a failure shows it.
        assertTrue(text, text.startsWith("Holidays \nhttps://invites.example/"));
        // Builds a browsable view intent from the URL part of the text; resolving it checks that
        // the manifest routes such links to DeeplinkView.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("https:"))))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DeeplinkView.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);

        // Signs up a new account whose address is derived from the owner id, so repeated runs do
        // not collide; its uid becomes the friend's gid.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(owner.substring(0, 8) + "-friend@example.com", "secret1");
        idle();
        String friend = FirebaseAuth.getInstance().getCurrentUser().getUid();
        user(friend, "sam@example.com", "Sam");
        // The acting user switches to the friend before the link is opened, so the join is
        // recorded for the friend.
        preferences.setUserIdentifier(friend);
        // Opening the link must show the "added" toast, start MainActivity, and make the shared
        // budget current.
        DeeplinkView opened = Robolectric.buildActivity(DeeplinkView.class, view).setup().get();
        idle();
        assertEquals("The shared budget was added to your budgets.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        assertEquals(budget.gid, preferences.getCurrentId());
        List<DocumentSnapshot> joined = where("user_own_budgets", "userGid", friend);
        // The friend's own-budget entry carries the budget's title.
        assertEquals("Holidays", joined.get(0).toObject(UserOwnBudget.class).budgetTitle);

        // Switching back to the owner and showing a fresh fragment checks that the new editor is
        // read back from storage; the friend's email is in the second row.
        preferences.setUserIdentifier(owner);
        RecyclerView contributors = PageHost.show(InviteOrShareFragment.Companion.newInstance(args(budget)))
                .findViewById(R.id.contributor_list);
        assertEquals(2, contributors.getAdapter().getItemCount());
        assertEquals("sam@example.com", ((TextView) contributors.getChildAt(1).findViewById(R.id.editor_email)).getText().toString());
    }

    @Test
    public void aLinkToAMissingBudgetShowsTheNotFoundMessage() {
        String user = UUID.randomUUID().toString();
        preferences.setUserIdentifier(user);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(user.substring(0, 8) + "@example.com", "secret1");
        idle();
        // the link Dynamic Links hands to the app's main screen (e.g. first start after install)
        Uri link = Uri.parse("https://invites.example/?link=" + Uri.encode("https://www.budget-app.example/?gid=" + user));
        // setup() runs the activity's creation, so the incoming link is handled at start.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        idle();
        assertEquals("The shared budget could not be found.", ShadowToast.getTextOfLatestToast());
        // A missing budget must add no editor document for the user.
        assertTrue(where("budget_editors", "userGid", user).isEmpty());
    }
}
