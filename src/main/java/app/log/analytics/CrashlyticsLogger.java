/*
 * Appends lines carrying a fixed app prefix to the Crashlytics custom log that goes with later
 * crash reports. logException keeps only the exception message, not the stack trace.
 */
package app.log.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashlyticsLogger {
    public static final CrashlyticsLogger INSTANCE = new CrashlyticsLogger();

    private CrashlyticsLogger() {
    }

    public static final void logException(Exception e) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // A null message is concatenated as the text "null".
        crashlytics.log("iSaveMoney App log: " + e.getMessage());
    }

    public static final void logMessage(String e) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("iSaveMoney App log: " + e);
    }
}
