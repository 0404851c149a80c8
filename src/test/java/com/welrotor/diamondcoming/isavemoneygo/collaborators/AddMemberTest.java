/*
 * Checks that the add-member screen, opened with a budget gid and name in its intent, adds a
 * registered user as an editor and refuses to add them twice. The test writes a user document and
 * a budget through FbBudget and idles until both are stored. It then types the user's email padded
 * and upper-cased, clicks twice, and reads the toast after each click. Finally it queries
 * budget_editors and user_own_budgets for the friend and expects exactly one document in each, so
 * the repeat click must leave storage unchanged.
 */
package com.welrotor.diamondcoming.isavemoneygo.collaborators;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The older add-member screen makes a registered user an editor of the budget. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class AddMemberTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Test
    public void aRegisteredUserIsAddedAsEditorOnce() {
        String friend = UUID.randomUUID().toString();
        // The address comes from the first eight characters of a random id, so each run uses a
        // fresh email.
        String email = friend.substring(0, 8) + "@example.com";
        Map<String, Object> user = new HashMap<>();
        user.put("gid", friend);
        user.put("email", email);
        db.collection("users").document(friend).set(user);
        Budget budget = new Budget();
        budget.owner = UUID.randomUUID().toString();
        budget.comment = "Holidays";
        new FbBudget(db).write(budget, new OnEntryRead<Budget>() {
            @Override public void onRead(Budget entry) { }
            @Override public void onDelete(Budget entry) { }
            @Override public void onError(ISAError error) { }
        });
        // The screen must find the stored user and budget, so the writes are allowed to finish
        // before it is built.
        idle();

        Intent intent = new Intent().putExtra("budget_gid", budget.gid).putExtra("budget_name", budget.comment);
        AddMemberActivity screen = Robolectric.buildActivity(AddMemberActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.email_invite)).setText(" " + email.toUpperCase());
        // The leading space and upper case in the typed email check that input is trimmed and
        // matched regardless of case; the toast quotes the lower-case address.
        screen.findViewById(R.id.share_invite_link).performClick();
        idle();
        assertEquals(email + " can now edit this budget.", ShadowToast.getTextOfLatestToast());
        // A second click with the same email must be answered with the "already has" message.
        screen.findViewById(R.id.share_invite_link).performClick();
        idle();
        assertEquals(email + " already has this budget.", ShadowToast.getTextOfLatestToast());
        // Both queries start before a single idle, so both results are ready when read; calling
        // getResult on an unfinished task throws.
        var editors = db.collection("budget_editors").whereEqualTo("userGid", friend).get();
        var budgets = db.collection("user_own_budgets").whereEqualTo("userGid", friend).get();
        idle();
        assertEquals(1, editors.getResult().size());
        assertEquals(1, budgets.getResult().size());
    }
}
