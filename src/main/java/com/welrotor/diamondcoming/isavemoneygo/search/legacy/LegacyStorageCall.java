/*
 * Asks the indexingLegacyDataCall Firebase callable function to run, with no arguments, and turns
 * its reply into one call on an OnScanComplete. The callable's task is handled in a continuation:
 * a failed task or a reply without data becomes error(401), and otherwise the data's text form
 * goes to handleResponse, which reads the "status" field. Status 200 becomes isSync(true), any
 * other status is passed to error unchanged, and a reply with no status becomes error(404).
 */
package com.welrotor.diamondcoming.isavemoneygo.search.legacy;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.functions.ktx.FunctionsKt;
import com.google.firebase.ktx.Firebase;

import app.log.TaggedLogger;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public final class LegacyStorageCall {
    private final String tag = "LegacyStorageCall";
    private final TaggedLogger logger = new TaggedLogger(this.tag);

    public final void doScan(OnScanComplete onScanComplete) {
        // The continuation runs once the callable task completes, whether or not it succeeded, and
        // its Unit result is not used; doScan itself returns without waiting for the reply.
        FunctionsKt.getFunctions(Firebase.INSTANCE).getHttpsCallable("indexingLegacyDataCall").call()
                .continueWith(new Continuation<HttpsCallableResult, Unit>() {

                    @Override
                    public Unit then(Task<HttpsCallableResult> task) throws JSONException {
                        handleTask(task);
                        return Unit.INSTANCE;
                    }

                    public final void handleTask(Task<HttpsCallableResult> task) throws JSONException {
                        Exception e;
                        if (!task.isSuccessful()) {
                            e = task.getException();
                            logger.errorWithException("Task is not successful ", e);
                            // The failure cause is only logged, so the callback sees 401 for any
                            // failed task, the same code a server reply with status 401 would
                            // produce.
                            onScanComplete.error(401);
                            return;
                        }

                        if (task.getResult() != null &&
                                task.getResult().getData() != null) {
                            // The data is turned into text with String.valueOf and parsed as JSON;
                            // data that cannot be parsed is reported as 401.
                            try {
                                handleResponse(String.valueOf(task.getResult().getData()), onScanComplete);
                            } catch (JSONException ex) {
                                logger.errorWithException("Response could not be parsed ", ex);
                                onScanComplete.error(401);
                                return;
                            }
                            // This logging runs only after handleResponse returns normally, so the
                            // callback has already been told the outcome.
                            logger.info(String.valueOf(task.getResult().getData()));
                            return;
                        } else {
                            onScanComplete.error(401);
                            return;
                        }
                    }
                });
    }

    private void handleResponse(String response, OnScanComplete onScanComplete) throws JSONException {
        JSONObject resultJson = new JSONObject(String.valueOf(response));

        int statusCode;

        if (resultJson.has("status")) {
            // Example: {"status":503} reaches error(503) and {"status":200} reaches isSync(true);
            // a status that is not a number throws here, and the caller reports 401.
            statusCode = resultJson.getInt("status");
            if (statusCode == 200) {
                logger.info("CallBack is success with status 200");
                onScanComplete.isSync(true);
                return;
            } else {
                logger.info("CallBack error with status " + statusCode);
            }
        } else {
            logger.info("CallBack error : status not found");
            statusCode = 404;
        }
        onScanComplete.error(statusCode);
    }
}
