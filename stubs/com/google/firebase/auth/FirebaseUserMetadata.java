// Stand-in for com.google.firebase.auth.FirebaseUserMetadata (Firebase Auth is not served):
// when the account was created and last signed in, in milliseconds.
package com.google.firebase.auth;

public class FirebaseUserMetadata {

    private final long creationTimestamp;
    private long lastSignInTimestamp;

    FirebaseUserMetadata(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
        this.lastSignInTimestamp = creationTimestamp;
    }

    void signedIn(long when) {
        lastSignInTimestamp = when;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }
}
