// Stand-in for com.twitter.sdk.android.core.Result (the Twitter SDK is not served): the value of
// a successful Twitter request.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
