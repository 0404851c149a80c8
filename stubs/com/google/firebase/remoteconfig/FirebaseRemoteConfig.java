// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase is not served).
// The app only obtains the instance; no value is read from it.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }
}
