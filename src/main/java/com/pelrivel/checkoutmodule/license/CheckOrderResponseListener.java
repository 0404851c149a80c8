/*
 * Handles the licence server's reply to an order check. The raw body is always logged. It is
 * forwarded to the stored ResponseListener only when it parses as a JSON object containing a
 * "status" key.
 */
package com.pelrivel.checkoutmodule.license;

import android.util.Log;

import com.pelrivel.checkoutmodule.order.ResponseListener;

import com.android.volley.Response;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

final class CheckOrderResponseListener<T> implements Response.Listener<String> {
    final ResponseListener listener;

    CheckOrderResponseListener(ResponseListener responseListener) {
        this.listener = responseListener;
    }

    @Override
    public final void onResponse(String str) {
        Log.v(LicenseApi.companion.getTag(), "checkOrderRemote: " + str + "");
        try {
            // A reply such as {"ok":1} is dropped with no log entry beyond the verbose one above.
            if (new JSONObject(str).has("status")) {
                ResponseListener responseListener = listener;
                Intrinsics.checkNotNullExpressionValue(str, "response");
                responseListener.onResponse(str);
            }
        } catch (JSONException e2) {
            Log.e(LicenseApi.companion.getTag(), "Exception: " + e2.getMessage() + "");
        }
    }
}
