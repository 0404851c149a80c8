/*
 * Sends a POST request to a given URL with form parameters through one shared Volley queue. The
 * result goes to a DispatchCompleted callback. If no network is available, the caller gets
 * onFailed and nothing is queued. Otherwise the request is added to the queue. ResponseListener
 * parses the reply body and ErrorListener handles transport failures, so each request ends in
 * exactly one callback from one of those paths.
 */
package com.welrotor.diamondcoming.isavemoneygo.exportCsv;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrotor.diamondcoming.isavemoneygo.extension.ContextKt;

import java.util.HashMap;
import java.util.Map;

public final class GenerateFileRemote {

    public static final String TAG_NAME = "GenerateFileRemote";


    /**
     * Static-style holder. The single Companion instance owns the shared queue, so every caller of
     * requestFile uses the same queue.
     */
    public static final class Companion {
        public final void requestFile(final Map<String, String> params,
                                      String url,
                                      Context context,
                                      final DispatchCompleted dispatchCompleted) {

            // The shared queue is obtained before the connectivity check and is built only once.
            final RequestQueue requestQueue = getRequestQueue(context);
            // Returns early so that a call made without a connection reports failure and never
            // reaches the queue.
            if (!ContextKt.isInternetAvailable(context)) {
                dispatchCompleted.onFailed("No Internet connection");
                return;
            }
            Log.v(TAG_NAME, "Request endpoint: " + url);
            // POST request sent as form-urlencoded
            StringRequest stringReq = new StringRequest(1, url, new ResponseListener(dispatchCompleted), new ErrorListener(dispatchCompleted)) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put( "Content-Type", "application/x-www-form-urlencoded" );
                    return headers;

                }
            };
            // Queued asynchronously. The listeners run later, not before requestFile returns.
            requestQueue.add(stringReq);
        }

        /**
         * Created lazily on the first call and reused afterwards.
         */
        private RequestQueue sharedQueue;

        /**
         * synchronized so that two threads calling at once cannot each create a queue. The
         * application context is used so the queue does not hold the caller's context.
         */
        private synchronized RequestQueue getRequestQueue(Context context) {
            if (sharedQueue == null) {
                sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            return sharedQueue;
        }

        private Companion() {
        }
    }

    public static final GenerateFileRemote.Companion Companion = new GenerateFileRemote.Companion();
}
