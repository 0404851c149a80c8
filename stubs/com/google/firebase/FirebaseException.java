// Stand-in for com.google.firebase.FirebaseException (Firebase is not served): the base of the
// exceptions Firebase services fail their tasks with. Written minimally by helper "auth";
// helper "fs" owns this package and may extend it.
package com.google.firebase;

public class FirebaseException extends Exception {

    /**
     * No check here; Firebase's own constructor rejects an empty message.
     */
    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
