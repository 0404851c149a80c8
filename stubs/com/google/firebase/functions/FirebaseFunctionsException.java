// Stand-in for com.google.firebase.functions.FirebaseFunctionsException (Firebase is not
// served): the failure of a callable, with its status code.
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {

    /**
     * Fewer codes than the real enum.
     */
    public enum Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        UNAUTHENTICATED,
        INTERNAL
    }

    private final Code code;

    public FirebaseFunctionsException(String message, Code code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
