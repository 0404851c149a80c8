package com.pelrivel.checkoutmodule.license;

import android.content.Context;
import android.util.Log;

import com.pelrivel.checkoutmodule.order.ResponseListener;

import d.a.b.n;
import d.a.b.v.l;
import d.a.b.v.m;

import g.a0.c.d_2;
import g.a0.c.f_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends license requests as form-encoded POSTs and passes JSON replies that carry a "status" key
 * to a ResponseListener.
 */
public final class LicenseApi {
    private static String TAG = "IsmLicencing";

    public static final LicenseClient companion = new LicenseClient(null);

    public static final String getTag() {
        return TAG;
    }

    public static final class LicenseClient {
        private LicenseClient() {
        }

        public LicenseClient(d_2 defaultConstructorMarker) {
            this();
        }

        public final String getTag() {
            return LicenseApi.getTag();
        }

        /**
         * Posts the user id to the order-check endpoint; the listener is called only when the
         * reply parses as JSON with a "status" key.
         */
        public final void checkOrder(final String userId, final Context context, ResponseListener responseListener) {
            f_2.e(userId, "userId");
            f_2.e(context, "context");
            f_2.e(responseListener, "dispatchLicenseStatus");
            n requestQueue = m.a(context);
            StringBuilder sb = new StringBuilder();
            sb.append("Request: ");
            String url = "https://cloud-functions.example/androidCheckUserOrder";
            sb.append(url);
            Log.v(getTag(), sb.toString());
            // Method 1 is POST; errors are only logged, so the listener gets no call when the
            // request fails.
            l request =
             new l(1, url, new CheckOrderResponseListener(responseListener), CheckOrderErrorListener.INSTANCE)
             {
                 @Override
                 protected Map<String, String> getParams() {
                        // Sent as the form body, matching the Content-Type header below.
                        Map<String, String> store = new HashMap<>();
                        store.put("userId", userId);
                     return store;
                 }
                 @Override
                 public Map<String, String> getHeaders() throws d.a.b.a {
                     Map<String, String> header = new HashMap<>();
                     header.put("Content-Type", "application/x-www-form-urlencoded");
                     return header;
                 }

            };
            requestQueue.a(request);
        }

        /**
         * Posts the purchase payload and user id for server verification; as with checkOrder,
         * failures reach only the log.
         */
        public final void verifyPurchase(Context context, final String payload, final String userId, ResponseListener responseListener) {
            f_2.e(context, "context");
            f_2.e(payload, "payload");
            f_2.e(userId, "userId");
            f_2.e(responseListener, "dispatchLicenseStatus");
            n requestQueue = m.a(context);
            StringBuilder sb = new StringBuilder();
            sb.append("Request: ");
            String url = "https://cloud-functions.example/verifyPurchaseAndroid";
            sb.append(url);
            Log.v(getTag(), sb.toString());
            l request = new l(1, url, new VerifyPurchaseResponseListener(responseListener), VerifyPurchaseErrorListener.INSTANCE) {
                @Override
                public Map<String, String> getHeaders() throws d.a.b.a {
                    Map<String, String> header = new HashMap<>();
                    header.put("Content-Type", "application/x-www-form-urlencoded");
                    return header;
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> store = new HashMap<>();
                    // Logs only that a payload is being sent, never its contents.
                    Log.d(LicenseApi.companion.getTag(), "Sending purchase payload");
                    store.put("jsonPayload", payload);
                    store.put("userId", userId);
                    return store;
                }
            };
            requestQueue.a(request);
        }
    }

}
