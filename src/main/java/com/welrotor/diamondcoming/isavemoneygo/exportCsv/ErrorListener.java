/*
 * Turns a failed Volley request into a DispatchCompleted.onFailed call, and logs the error message
 * first.
 */
package com.welrotor.diamondcoming.isavemoneygo.exportCsv;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorListener implements Response.ErrorListener {
    final com.welrotor.diamondcoming.isavemoneygo.exportCsv.DispatchCompleted dispatchCompleted;

    @Override
    public final void onErrorResponse(VolleyError error) {
        String message = error.getMessage();
        Log.d("GenerateFileRemote", "error " + message);
        // The message is fetched again here because the log line above only used its own copy.
        String errorMessage = error.getMessage();
        // An error with a null message is reported by its description instead.
        if (errorMessage == null) {
            errorMessage = error.toString();
        }
        // Example: an error whose getMessage returns null is passed on as its toString text, so
        // onFailed never gets null from this path.
        this.dispatchCompleted.onFailed(errorMessage);

    }

    ErrorListener(DispatchCompleted dispatchCompleted) {
        this.dispatchCompleted = dispatchCompleted;
    }
}
