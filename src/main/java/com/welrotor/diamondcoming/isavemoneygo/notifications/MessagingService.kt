/*
 * Handles Firebase Cloud Messaging callbacks. A message with a notification payload becomes a
 * local system notification that opens SplashActivity, and a new registration token is only
 * logged. A message with no notification part is logged and otherwise ignored.
 */
package com.welrotor.diamondcoming.isavemoneygo.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.welrotor.diamondcoming.isavemoneygo.R
import com.welrotor.diamondcoming.isavemoneygo.SplashActivity
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import app.log.TaggedLogger

class MessagingService : FirebaseMessagingService() {

    private val tag = "MessagingService"
    private val logger = TaggedLogger(tag)

    var myPreferences: MyPreferences? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Preferences are rebuilt from the application context on every incoming message.
        myPreferences = MyPreferences(applicationContext)

        logger.info("Notification Data > ${remoteMessage.notification?.body} ${remoteMessage.notification?.title}")
        remoteMessage.notification?.let {
            showNotification(it)
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        logger.info("FCM TOKEN > $token")
    }

    private fun showNotification(notification: RemoteMessage.Notification) {
        val intent = Intent(this, SplashActivity::class.java)
        // The flags are separate bits, so adding them equals OR-ing them; together they reuse a
        // running SplashActivity at the top of the task instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Request code 0 makes every notification share and update one PendingIntent, and
        // FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_ONE_SHOT)
        // The app name serves as both channel id and channel name, which keeps the builder and the
        // channel created below matched.
        val CHANNEL_ID = getString(R.string.app_name)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val bm = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)

        val notificationBuilder =
                NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setContentTitle(notification.title)
                        .setLargeIcon(bm)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
                        .setSound(soundUri)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)

        var notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist from Android O onward, and there the channel importance, not setPriority,
        // decides how the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                    NotificationChannel(CHANNEL_ID, this.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        // Because the id is always 0, each new message replaces the notification already shown.
        notificationManager.notify(0, notificationBuilder.build())
    }

}
