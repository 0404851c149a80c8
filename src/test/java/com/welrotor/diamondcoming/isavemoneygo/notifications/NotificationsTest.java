/*
 * Checks three paths: the application's message listener turning a stored message into a
 * notification, the messaging service turning a push into a notification, and the token update
 * adding the device token to the user document. Notifications are read through the Robolectric
 * shadow of NotificationManager. Firestore documents are read back through stored after
 * PageHost.idle flushes the main looper. onlyNotification asserts that exactly one notification
 * was posted, so any extra notification fails the test.
 */
package com.welrotor.diamondcoming.isavemoneygo.notifications;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.database.FbMessage;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.messaging.ISMMessagingService;
import com.welrotor.diamondcoming.isavemoneygo.models.Message;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

/** In-app messages and pushes become notifications; the device's push token is stored on the user. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The cast requires the runner's application to be ISaveMoneyApplication, otherwise every test
     * fails with a ClassCastException.
     */
    private final ISaveMoneyApplication app = (ISaveMoneyApplication) RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    private Notification onlyNotification() {
        // getAllNotifications lists every notification posted during this test.
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /**
     * getResult throws if the read has not completed or has failed, so a read that idle cannot
     * finish fails the test here.
     */
    private DocumentSnapshot stored(String collection, String gid) {
        Task<DocumentSnapshot> read = db.collection(collection).document(gid).get();
        idle();
        return read.getResult();
    }

    @Test
    public void aMessageWrittenForTheUserBecomesANotificationAndIsDeleted() {
        // The message is addressed through the identifier stored in MyPreferences, not through
        // this account's uid.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret1");
        String user = "user-" + UUID.randomUUID();
        // The test expects the listener to deliver messages whose to_user equals this stored
        // identifier.
        new MyPreferences(app).setUserIdentifier(user);
        Message message = new Message();
        message.to_user = user;
        message.title = "Budget shared";
        message.body = "Ann shared the budget June with you";
        // write returns the generated document id, which is used at the end to check that the
        // message was removed.
        String gid = new FbMessage(db).write(message);
        idle();

        // The listener starts only after the message is written and idled, so the test expects a
        // message that already exists to be delivered.
        app.initListener();
        idle();

        Notification notification = onlyNotification();
        assertEquals("Budget shared", shadowOf(notification).getContentTitle().toString());
        assertEquals("Ann shared the budget June with you", shadowOf(notification).getContentText().toString());
        // The saved intent of contentIntent is what a tap on the notification launches.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(stored(FbMessage.MESSAGES, gid).exists());
    }

    @Test
    public void aReceivedPushShowsANotificationOpeningMainActivity() {
        // create runs onCreate; onMessageReceived is then called directly with no idle, so the
        // test expects the notification to be posted synchronously.
        ISMMessagingService service = Robolectric.buildService(ISMMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("server", null, new RemoteMessage.Notification("Reminder", "Add today's expenses")));

        Notification notification = onlyNotification();
        assertEquals("Reminder", shadowOf(notification).getContentTitle().toString());
        assertEquals("Add today's expenses", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theDevicesPushTokenIsStoredOnTheUser() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret1");
        idle();
        User user = new User();
        user.gid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The user document is written before updateToken so the token is added to an existing
        // record.
        new FbUser(db).write(user);
        idle();

        app.updateToken();
        idle();

        // notificationTokens is read as a list, and the token currently returned by
        // FirebaseInstanceId must be one of its entries.
        List<?> tokens = (List<?>) stored(FbUser.USERS, user.gid).getData().get("notificationTokens");
        assertTrue(tokens.contains(FirebaseInstanceId.getInstance().getToken()));
    }
}
