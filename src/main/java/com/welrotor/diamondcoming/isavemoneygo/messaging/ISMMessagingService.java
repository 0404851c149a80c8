/*
 * Receives Firebase Cloud Messaging messages, logs the sender and any data payload, and posts a
 * system notification for each message that carries a notification payload, using that payload's
 * body and title. Tapping the notification opens MainActivity with extras marking it as a
 * reminder. Messages that carry only data are logged and nothing is shown.
 */
package com.welrotor.diamondcoming.isavemoneygo.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;

public class ISMMessagingService extends FirebaseMessagingService {

    public static final String TAG = "GSMessagingService";
    private String mID = "ism024";

    /**
     * Builds and posts one notification. Its ID is the current time in milliseconds, so
     * notifications posted at different milliseconds stack rather than replace each other.
     */
    private void notify(String messageBody, String title) {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        // Time of building, in milliseconds, passed to MainActivity alongside the "reminder"
        // marker.
        intent.putExtra("message_notification", Calendar.getInstance().getTimeInMillis());
        intent.putExtra("NOTIFICATION", "reminder");

        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so all of them share
        // one PendingIntent whose extras are overwritten by the newest notification. Tapping an
        // older notification therefore delivers the latest timestamp.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Notification notification;
        // On API 16 and later, the notification is built with build() and the message title. Older
        // versions use getNotification() with a fixed string resource as the title, and the passed
        // title is dropped.
        if (Build.VERSION.SDK_INT >= 16) {
            notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(title).setContentText(messageBody)
                    .setSmallIcon(R.drawable.ic_attach_money_black_24dp)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(getString(R.string.invite_user_for_list))
                    .setContentText(messageBody)
                    .setSmallIcon(R.drawable.ic_attach_money_black_24dp)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent)
                    .getNotification();
        }
        // Adds the default sound. Auto-cancel removes the notification once it is tapped.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        // The cast keeps only the low 32 bits of the millisecond count, so the ID can be negative;
        // notify accepts that.
        notificationManager
                .notify((int) Calendar.getInstance().getTimeInMillis(), notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message data: " + remoteMessage.getData().toString());
            notify(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
        }

    }
}
