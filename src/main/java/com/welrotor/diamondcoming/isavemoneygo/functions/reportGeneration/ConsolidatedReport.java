/*
 * Requests a report from the Firebase callable function "customReport" and passes the outcome to
 * an OnExportCompleted callback. doExport packs its arguments into a map, starts the call and
 * attaches a continuation whose handleResult reads the finished task. A failed task, a payload
 * without a true "status", and a payload that cannot be read as JSON all end in callback.error().
 * A true status passes the "url" string to callback.completed(). The call is asynchronous, so
 * doExport returns before either callback method runs.
 */
package com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.functions.ktx.FunctionsKt;
import com.google.firebase.ktx.Firebase;

import app.log.TaggedLogger;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import kotlin.Unit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsolidatedReport {
    /**
     * The continuation reads this field when it runs, so a logger swapped in through setAppLog
     * before the result arrives is the one that logs that result.
     */
    private TaggedLogger appLog = new TaggedLogger("ConsolidatedReport");


    public final TaggedLogger getAppLog() {
        return appLog;
    }

    public final void setAppLog(TaggedLogger appLog) {
        this.appLog = appLog;
    }

    public final void doExport(String userId, long startDate,long endDate, int rangeType,int firstDayOfWeek, String dateFormat,String docFormat, OnExportCompleted callback) {
        appLog.debug("Params "+userId+" "+startDate+" "+endDate+" "+rangeType+" "+firstDayOfWeek+" "+dateFormat+" "+docFormat);
        FirebaseFunctions functions = FunctionsKt.getFunctions(Firebase.INSTANCE);
        // This map is the whole payload of the call: each argument goes in under its own key, and
        // the numeric ones are boxed.
        Map data = new HashMap();
        data.put("userId", userId);
        data.put("startDate", startDate);
        data.put("endDate", endDate);
        data.put("rangeType", rangeType);
        data.put("firstDayOfWeek", firstDayOfWeek);
        data.put("dateFormat", dateFormat);
        data.put("docFormat", docFormat);

        functions.getHttpsCallable("customReport").call(data).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws JSONException {
                // A JSON error from handleResult, such as a non-boolean "status" or a true status
                // with no "url", is turned into callback.error(), so the caller still hears of
                // that case.
                try {
                    handleResult(task);
                } catch (JSONException e) {
                    appLog.errorWithException("Error reading the url", e);
                    callback.error();
                }
                // doExport never reads the continuation's result; Unit.INSTANCE only fills the
                // required return value.
                return Unit.INSTANCE;
            }

            public final void handleResult(Task<HttpsCallableResult> task) throws JSONException {
                // On failure the exception is logged when there is one, then a generic line is
                // logged, and only callback.error() is called.
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    if(exception!=null)
                    {
                        appLog.errorWithException("Error getting the url",exception);
                    }
                    appLog.error("Error getting the url");
                    callback.error();
                    return;
                }
                HttpsCallableResult result = task.getResult();
                appLog.debug("Payload response " + String.valueOf(result != null ? result.getData() : null));
                HttpsCallableResult response = task.getResult();
                // The payload is turned into text with String.valueOf and then parsed. A null
                // result or null data gives the text "null", which the JSONObject constructor
                // rejects with JSONException.
                JSONObject jsonObject = new JSONObject(String.valueOf(response != null ? response.getData() : null));
                // A missing "status" and a false one both take the else branch. For example,
                // {"status":false,"message":"x"} logs "Remote error x" and calls error().
                if(jsonObject.has("status") && jsonObject.getBoolean("status") == true)
                {
                    String url = jsonObject.getString("url");
                    appLog.debug("url " + url);
                    callback.completed(url);
                }
                else
                {
                    // This stays empty when the response has no "message" key, so the log line
                    // then ends right after "Remote error ".
                    String message = "";
                    if(jsonObject.has("message"))
                    {
                        message = jsonObject.getString("message");
                    }
                    appLog.error("Remote error "+message);
                    callback.error();
                }
                return;
            }
        });
    }
}
