// Stand-in for com.google.firebase.auth.UserInfo (Firebase Auth is not served): one identity of
// a user, either the Firebase account itself ("firebase") or a linked provider.
package com.google.firebase.auth;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    String getEmail();
}
