package com.welrotor.diamondcoming.isavemoneygo;

import android.content.Context;

import com.facebook.internal.AttributionIdentifiers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test host has no Google Play services: binding their advertising-id service fails, as on a
 * device without them. (Robolectric answers the bind but never connects it, so the Facebook SDK's
 * install ping would wait forever on a pool thread and, test after test, starve AsyncTask.)
 */
@Implements(className = "com.facebook.internal.AttributionIdentifiers", isInAndroidSdk = false)
public class ShadowAttributionIdentifiers {
    /**
     * Answers at once with no identifiers, so nothing binds or waits on a service connection that
     * never arrives.
     */
    @Implementation
    protected static AttributionIdentifiers getAndroidIdViaService(Context context) {
        return null;
    }
}
