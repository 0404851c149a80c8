// Stand-in for com.google.firebase.ktx.Firebase (Firebase is not served): the Kotlin object the
// ktx extensions (Firebase.functions ...) hang on.
package com.google.firebase.ktx;

public final class Firebase {

    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
