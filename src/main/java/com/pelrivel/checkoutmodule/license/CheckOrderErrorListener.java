/*
 * Error callback for order-check requests. It logs the Volley error message at debug level under
 * the licence tag and notifies no caller.
 */
package com.pelrivel.checkoutmodule.license;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CheckOrderErrorListener implements Response.ErrorListener {
    /**
     * One instance is shared by every order-check request.
     */
    public static final CheckOrderErrorListener INSTANCE = new CheckOrderErrorListener();

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d(LicenseApi.companion.getTag(), "error " + error.getMessage() + "");
    }
}
