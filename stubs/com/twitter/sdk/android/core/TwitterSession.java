// Stand-in for com.twitter.sdk.android.core.TwitterSession (the Twitter SDK is not served): a
// signed-in Twitter account's token.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
