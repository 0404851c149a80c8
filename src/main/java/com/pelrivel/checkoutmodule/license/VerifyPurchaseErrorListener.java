package com.pelrivel.checkoutmodule.license;

import android.util.Log;

import d.a.b.o;
import d.a.b.t;

/**
 * Stateless shared instance that only logs verification request errors.
 */
final class VerifyPurchaseErrorListener implements o.a {
    public static final VerifyPurchaseErrorListener INSTANCE = new VerifyPurchaseErrorListener();

    @Override
    public final void a(t error) {
        Log.d(LicenseApi.companion.getTag(), "error " + error.getMessage() + "");
    }
}
