// Stand-in for com.twitter.sdk.android.core.TwitterAuthToken (the Twitter SDK is not served):
// the OAuth token and secret of a Twitter session.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
