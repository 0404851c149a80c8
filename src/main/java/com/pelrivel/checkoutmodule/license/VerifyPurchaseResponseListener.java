/*
 * Handles the licence server's reply to a purchase verification. The raw body is always logged. It
 * goes to the stored ResponseListener only when it parses as a JSON object with a "status" key.
 */
package com.pelrivel.checkoutmodule.license;

import android.util.Log;

import com.pelrivel.checkoutmodule.order.ResponseListener;

import com.android.volley.Response;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyPurchaseResponseListener<T> implements Response.Listener<String> {
    final ResponseListener listener;

    VerifyPurchaseResponseListener(ResponseListener responseListener) {
        this.listener = responseListener;
    }

    @Override
    public final void onResponse(String s) {
        Log.v(LicenseApi.companion.getTag(), "Order: " + s + "");
        try {
            // A reply like {"error":"x"} lacks "status", so it is dropped with only the verbose
            // log above.
            if (new JSONObject(s).has("status")) {
                ResponseListener responseListener = listener;
                Intrinsics.checkNotNullExpressionValue(s, "response");
                responseListener.onResponse(s);
            }
        } catch (JSONException e2) {
            Log.e(LicenseApi.companion.getTag(), "Exception: " + e2.getMessage() + "");
        }
    }
}
