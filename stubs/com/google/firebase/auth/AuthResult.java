// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth is not served): what a
// successful sign-in, sign-up or link task yields.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
