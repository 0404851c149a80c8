// Stand-in for com.google.firebase.auth.FirebaseAuthException (Firebase Auth is not served): the
// failure the in-memory sign-in stand-in completes its tasks with, carrying an ERROR_* code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
