package com.pelrivel.checkoutmodule.license;

import android.util.Log;

import d.a.b.o;
import d.a.b.t;

/**
 * Stateless shared instance that only logs check-order request errors.
 */
final class CheckOrderErrorListener implements o.a {
    public static final CheckOrderErrorListener INSTANCE = new CheckOrderErrorListener();

    @Override
    public final void a(t error) {
        Log.d(LicenseApi.companion.getTag(), "error " + error.getMessage() + "");
    }
}
