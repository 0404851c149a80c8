// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase is not served):
// the service push messages and new tokens are handed to. Nothing here delivers them by itself;
// a caller (a test) calls onMessageReceived / onNewToken on a created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
