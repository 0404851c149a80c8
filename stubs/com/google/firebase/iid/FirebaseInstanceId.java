// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase is not served): this app
// instance's push registration token, made once per process (no messaging server hands one out
// here). FirebaseMessaging.getToken() gives the same token.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * New each process; Firebase keeps this token across app restarts.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return token;
    }
}
