/*
 * Writes messages to Android logcat under one tag and copies error-level messages into the
 * Crashlytics log through CrashlyticsLogger. The enabled flag, set true in the constructor, gates
 * only the logcat calls, so error forwarding to Crashlytics happens whether or not logcat output
 * is on.
 */
package app.log;

import android.util.Log;

import app.log.analytics.CrashlyticsLogger;

import java.util.Arrays;

public final class TaggedLogger {
    private boolean enabled;
    private String tag;

    public TaggedLogger(String tagName) {
        this.enabled = true;
        this.tag = tagName;
    }

    public final void debug(String message) {
        // A null message throws NullPointerException here, and an empty one is silently dropped.
        if (message.equals("")) {
            return;
        }
        if (this.enabled) {
            Log.d(this.tag, message);
        }
    }

    public final void error(String message) {
        if (message.equals("")) {
            return;
        }
        if (this.enabled) {
            Log.e(this.tag, message);
        }
        CrashlyticsLogger.logMessage(message);
    }

    /**
     * Unlike the other methods, this one logs empty messages. A null exception falls back to
     * sending the message text to Crashlytics.
     */
    public final void errorWithException(String message, Exception e) {
        if (this.enabled) {
            Log.e(this.tag, message, e);
        }
        if (e != null) {
            CrashlyticsLogger.logException(e);
        } else {
            CrashlyticsLogger.logMessage(message);
        }
    }

    public final void info(String message) {
        if (message.equals("")) {
            return;
        }
        if (this.enabled) {
            Log.i(this.tag, message);
        }
    }

    public final void infoWithArg(String message, String arg) {
        if (message.equals("")) {
            return;
        }
        if (this.enabled) {
            // The message is a format pattern with one slot, so "Saved %s" with "budget" logs
            // "Saved budget".
            String format = String.format(message, Arrays.copyOf(new Object[]{arg}, 1));
            Log.i(this.tag, format);
        }
    }
}
