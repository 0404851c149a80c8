package com.welrotor.diamondcoming.isavemoneygo.collaborators;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The owner invites a user by email (who becomes an editor) and shares an invite link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class InviteTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    private void user(String gid, String email, String name) {
        Map<String, Object> data = new HashMap<>();
        data.put("gid", gid);
        data.put("email", email);
        data.put("first_name", name);
        db.collection("users").document(gid).set(data);
    }

    private List<DocumentSnapshot> where(String collection, String field, String value) {
        var task = db.collection(collection).whereEqualTo(field, value).get();
        idle();
        return task.getResult().getDocuments();
    }

    @Test
    public void anInvitedUserBecomesAnEditorAndTheLinkIsShared() {
        String owner = UUID.randomUUID().toString();
        String friend = UUID.randomUUID().toString();
        String email = friend.substring(0, 8) + "@example.com";
        user(owner, "owner-" + email, "Olive");
        user(friend, email, "Sam");
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(owner);
        Budget budget = new Budget();
        budget.owner = owner;
        budget.comment = "Holidays";
        new FbBudget(db).write(budget, new OnEntryRead<Budget>() {
            @Override public void onRead(Budget entry) { }
            @Override public void onDelete(Budget entry) { }
            @Override public void onError(ISAError error) { }
        });
        idle();

        Bundle args = new Bundle();
        args.putString("budget_gid", budget.gid);
        args.putString("budget_owner", owner);
        args.putString("budget_name", "Holidays");
        PageHost host = PageHost.show(InviteOrShareFragment.Companion.newInstance(args));
        assertEquals(View.VISIBLE, host.findViewById(R.id.sharing_box).getVisibility());

        ((EditText) host.findViewById(R.id.email_invite)).setText(" " + email.toUpperCase() + " ");
        host.findViewById(R.id.share_invite_link).performClick();
        idle();
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(email + " can now edit this budget.",
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        List<DocumentSnapshot> editors = where("budget_editors", "budgetGid", budget.gid);
        assertEquals(2, editors.size());
        assertEquals(1, where("user_own_budgets", "userGid", friend).size());
        RecyclerView contributors = host.findViewById(R.id.contributor_list);
        assertEquals(2, contributors.getAdapter().getItemCount());

        host.findViewById(R.id.inviteLink).performClick();
        idle();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Holidays \nhttps://invites.example/"));
    }
}
