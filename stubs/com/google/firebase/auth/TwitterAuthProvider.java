// Stand-in for com.google.firebase.auth.TwitterAuthProvider (Firebase Auth is not served).
package com.google.firebase.auth;

public class TwitterAuthProvider {

    public static final String PROVIDER_ID = "twitter.com";

    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential(PROVIDER_ID, token, token + ":" + secret);
    }
}
