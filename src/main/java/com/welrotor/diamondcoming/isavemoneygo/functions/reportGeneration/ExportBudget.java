/*
 * Asks the Firebase callable function "exportBudget" to export one budget and reports the result
 * through OnExportCompleted. doExport builds the payload map and starts the call, and the
 * continuation's handleResult inspects the finished task. A task failure, a missing or false
 * "status", or unreadable JSON leads to callback.error(). A true "status" hands the "url" value to
 * callback.completed(). Both callback methods run later, when the task completes, not inside
 * doExport.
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

public final class ExportBudget {
    /**
     * The continuation reads this logger through the enclosing object, so setAppLog also affects
     * calls that are still in flight.
     */
    private TaggedLogger appLog = new TaggedLogger("ExportBudget");


    public final TaggedLogger getAppLog() {
        return appLog;
    }

    public final void setAppLog(TaggedLogger appLog) {
        this.appLog = appLog;
    }

    public final void doExport(String budgetGid,  String userLang,String dateFormat,String docFormat,  OnExportCompleted callback) {
        appLog.debug("Params "+budgetGid+" "+userLang+"  "+dateFormat+" "+docFormat);
        FirebaseFunctions functions = FunctionsKt.getFunctions(Firebase.INSTANCE);
        // The budget is named only by budgetGid; the language and the two format strings travel
        // with it as separate keys of the payload.
        Map data = new HashMap();
        data.put("budgetGid", budgetGid);
        data.put("userLang", userLang);
        data.put("dateFormat", dateFormat);
        data.put("docFormat", docFormat);

        functions.getHttpsCallable("exportBudget").call(data).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws JSONException {
                // Any JSONException raised while reading the response, for example a true "status"
                // with no "url" key, ends in callback.error() instead of escaping the
                // continuation.
                try {
                    handleResult(task);
                } catch (JSONException e) {
                    appLog.errorWithException("Error reading the export response", e);
                    callback.error();
                }
                // The returned value is not consumed by doExport; Unit.INSTANCE just satisfies the
                // Continuation signature.
                return Unit.INSTANCE;
            }

            public final void handleResult(Task<HttpsCallableResult> task) throws JSONException {
                // A failed task never reaches the JSON parsing. Its exception, if any, is logged
                // before the generic message, and the caller gets error().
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
                // A null payload becomes the string "null", which makes the JSON parse throw;
                // then() reports that to the callback as error().
                JSONObject jsonObject = new JSONObject(String.valueOf(response != null ? response.getData() : null));
                // Success needs "status" both present and true; {"status":false} or an object
                // without that key takes the error branch.
                if(jsonObject.has("status") && jsonObject.getBoolean("status") == true)
                {
                    String url = jsonObject.getString("url");
                    appLog.debug("url " + url);
                    callback.completed(url);
                }
                else
                {
                    // The default empty text is logged when the response carries no "message".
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
