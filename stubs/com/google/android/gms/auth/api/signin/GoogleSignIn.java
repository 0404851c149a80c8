// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth is not
// served). Google's sign-in screen is answered by the host (a test, or a user in a run): when the
// result intent names the chosen account (AccountManager.KEY_ACCOUNT_NAME, its email), reading it
// gives that account as a GoogleSignInAccount (the served class) whose id token names the email,
// which the Auth stand-in's GoogleAuthProvider credential accepts. A result with no account (the
// user backed out, or Google can't be reached) gives a failed task (ApiException with NETWORK_ERROR),
// which the callers handle on their own error path.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class GoogleSignIn {

    static final Status UNREACHABLE =
            new Status(CommonStatusCodes.NETWORK_ERROR, "Google sign-in can't be reached");

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = accountFrom(data);
        // Play services reports the real cause, such as SIGN_IN_CANCELLED when the user backs out.
        // Here every result without an account fails with NETWORK_ERROR.
        if (account == null) return Tasks.forException(new ApiException(UNREACHABLE));
        return Tasks.forResult(account);
    }

    /** The account the sign-in screen's result names, or null when it names none. */
    static GoogleSignInAccount accountFrom(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || email.trim().isEmpty()) return null;
        email = email.trim();
        // version, id, id token, email, display name, photo, server auth code, expiry (s),
        // obfuscated id, granted scopes, given name, family name
        return new GoogleSignInAccount(3, email, email, email, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, email, new ArrayList<>(), null, null);
    }
}
