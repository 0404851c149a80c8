/*
 * Sends form-encoded POST requests to a licence server whose base URL comes from a string
 * resource. One request checks a user's order by userId; the other submits a purchase payload with
 * the userId for verification. Each call builds a new Volley queue, logs the URL, and queues a
 * StringRequest. Its response listener forwards only replies that carry a "status" key, and its
 * error listener just logs. Both operations live on the static companion instance, which shares
 * the class's log tag.
 */
package com.pelrivel.checkoutmodule.license;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrivel.checkoutmodule.R;
import com.pelrivel.checkoutmodule.order.ResponseListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class LicenseApi {
    /**
     * Shared log tag, read through getTag by every licence listener.
     */
    private static String TAG = "IsmLicencing";

    /**
     * Built through the marker constructor with null, since the no-argument constructor is
     * private.
     */
    public static final LicenseClient companion = new LicenseClient(null);

    public static final String getTag() {
        return TAG;
    }

    public static final class LicenseClient {
        private LicenseClient() {
        }

        /**
         * The marker argument is ignored. It only opens a path to the private constructor.
         */
        public LicenseClient(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getTag() {
            return LicenseApi.getTag();
        }

        /**
         * The caller's listener receives the raw reply string only if it has a "status" key.
         * Nothing is returned here, and failures are only logged.
         */
        public final void checkOrder(final String userId, final Context context, ResponseListener responseListener) {
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(responseListener, "dispatchLicenseStatus");
            // A fresh request queue is created for every call rather than shared between calls.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            StringBuilder sb = new StringBuilder();
            sb.append("Request: ");
            // Plain concatenation, so the resource value must end with whatever separator the path
            // segment needs.
            String url = context.getString(R.string.licence_server_url) + "androidCheckUserOrder";
            sb.append(url);
            Log.v(getTag(), sb.toString());
            // Volley method 1 is POST, so the parameters below travel in the request body.
            StringRequest request =
             new StringRequest(1, url, new CheckOrderResponseListener(responseListener), CheckOrderErrorListener.INSTANCE)
             {
                 // This becomes the form body, with userId as the only field.
                 @Override
                 protected Map<String, String> getParams() {
                        Map<String, String> store = new HashMap<>();
                        store.put("userId", userId);
                     return store;
                 }
                 // Declares the body as URL-encoded form data to match the parameters.
                 @Override
                 public Map<String, String> getHeaders() throws AuthFailureError {
                     Map<String, String> header = new HashMap<>();
                     header.put("Content-Type", "application/x-www-form-urlencoded");
                     return header;
                 }

            };
            requestQueue.add(request);
        }

        /**
         * Sends the purchase payload and userId for server-side verification. The reply reaches
         * the listener under the same "status" rule as checkOrder.
         */
        public final void verifyPurchase(Context context, final String payload, final String userId, ResponseListener responseListener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(payload, "payload");
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(responseListener, "dispatchLicenseStatus");
            // As in checkOrder, each verification call gets its own new queue.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            StringBuilder sb = new StringBuilder();
            sb.append("Request: ");
            String url = context.getString(R.string.licence_server_url) + "verifyPurchaseAndroid";
            sb.append(url);
            Log.v(getTag(), sb.toString());
            StringRequest request = new StringRequest(1, url, new VerifyPurchaseResponseListener(responseListener), VerifyPurchaseErrorListener.INSTANCE) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("Content-Type", "application/x-www-form-urlencoded");
                    return header;
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> store = new HashMap<>();
                    // Only the fact of sending is logged, never the payload itself.
                    Log.d(LicenseApi.companion.getTag(), "Sending purchase payload");
                    // The payload is sent unchanged as one form field, next to userId.
                    store.put("jsonPayload", payload);
                    store.put("userId", userId);
                    return store;
                }
            };
            requestQueue.add(request);
        }
    }

}
