// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth is not
// served). Google's sign-in service can't be reached from here: the sign-in screen never yields
// an account, so reading the result of the sign-in intent always gives a failed task
// (ApiException with NETWORK_ERROR), which the callers handle on their own error path.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final Status UNREACHABLE =
            new Status(CommonStatusCodes.NETWORK_ERROR, "Google sign-in can't be reached");

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forException(new ApiException(UNREACHABLE));
    }
}
