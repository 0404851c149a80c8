// Stand-in for Fabric's com.crashlytics.android.Crashlytics (not served): non-fatal exceptions go
// to the Firebase Crashlytics stand-in, which keeps them in memory.
package com.crashlytics.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
