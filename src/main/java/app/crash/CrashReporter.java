/*
 * Sends exceptions or any other throwable to Firebase Crashlytics as recorded non-fatal reports
 * through the shared instance.
 */
package app.crash;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {
    public static final void logException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static final void logThrowable(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }
}
