/*
 * Reads the reply body as JSON and reports to DispatchCompleted. A true status with a url field
 * gives onCompleted(url). A false status sends its message, or a fixed text when there is none,
 * and a missing status counts as unknown. Example: {"status":true,"url":"u"} completes with "u",
 * while {"status":false} fails with "Unknown Error".
 */
package com.welrotor.diamondcoming.isavemoneygo.exportCsv;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseListener<T> implements Response.Listener<String> {
    final com.welrotor.diamondcoming.isavemoneygo.exportCsv.DispatchCompleted dispatchCompleted;

    @Override
    public final void onResponse(String resultStr) {
        Log.v("GenerateFileRemote", "Result: " + resultStr);

        try {
            JSONObject jsonRes = new JSONObject(resultStr);
            if (jsonRes.has("status")) {
                // getBoolean throws JSONException when status is neither a boolean nor a
                // true/false string, which sends control to the catch block below.
                if (jsonRes.getBoolean("status")) {
                    if (jsonRes.has("url")) {
                        String url = jsonRes.getString("url");
                        this.dispatchCompleted.onCompleted(url);
                    } else {
                        // A true status without a url is still treated as a failure.
                        this.dispatchCompleted.onFailed("Failed to download the file");
                    }
                } else if (jsonRes.has("message")) {
                    String message = jsonRes.getString("message");
                    this.dispatchCompleted.onFailed(message);
                } else {
                    this.dispatchCompleted.onFailed("Unknown Error");
                }
            } else {
                this.dispatchCompleted.onFailed("Unknown Error");
            }
        } catch (JSONException exception) {
            String message = exception.getMessage();
            Log.e("GenerateFileRemote", "Exception: " + message);
            message = exception.getMessage();
            this.dispatchCompleted.onFailed(String.valueOf(message));
        }
    }

    ResponseListener(DispatchCompleted dispatchCompleted) {
        this.dispatchCompleted = dispatchCompleted;
    }
}
