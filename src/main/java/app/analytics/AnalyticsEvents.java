/*
 * Sends Firebase Analytics events whose names carry a category prefix for screen, button or
 * activity, with a parameter bundle holding one integer item id. The three methods run the same
 * steps and differ only in that prefix, so callers pass an unprefixed name.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvents {

    public static final void logScreenEvent(String name, int itemId, Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, itemId);

        // For name "home" the event is logged as "scrn_home", with ITEM_ID set to itemId.
        firebaseAnalytics.logEvent("scrn_" + name, bundle);
    }

    public static final void logButtonEvent(String name, int itemId, Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, itemId);

        firebaseAnalytics.logEvent("btn_" + name, bundle);
    }

    public static final void logActivityEvent(String name, int itemId, Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, itemId);

        firebaseAnalytics.logEvent("act_" + name, bundle);
    }
}
