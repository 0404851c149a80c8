// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth is not served): what a
// provider hands to signInWithCredential / linkWithCredential / reauthenticate.
// For an email credential "secret" is the password; for the others it is the provider's token
// (the in-memory stand-in has no provider to verify a token against, so the token names the
// provider account).
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String account;
    final String secret;

    AuthCredential(String provider, String account, String secret) {
        this.provider = provider;
        this.account = account;
        this.secret = secret;
    }

    public String getProvider() {
        return provider;
    }

    public String getSignInMethod() {
        return provider;
    }
}
