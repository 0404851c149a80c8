/*
 * Error callback for purchase-verification requests. It logs the Volley error message at debug
 * level under the licence tag and notifies no caller.
 */
package com.pelrivel.checkoutmodule.license;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class VerifyPurchaseErrorListener implements Response.ErrorListener {
    /**
     * One instance is shared by every verification request.
     */
    public static final VerifyPurchaseErrorListener INSTANCE = new VerifyPurchaseErrorListener();

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d(LicenseApi.companion.getTag(), "error " + error.getMessage() + "");
    }
}
