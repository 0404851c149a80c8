// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth is not served): the
// entry to the older GoogleApiClient-based Google sign-in API.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = GoogleSignInClient.LEGACY_API;

    private Auth() {
    }
}
