/*
 * Sends a search term to the searchTransactionCall Firebase callable function and delivers the
 * matching rows as SearchItem objects through OnSearchCompleted. The payload is a one-entry map
 * under "searchTerm". When the task completes, a failure or an empty reply becomes error(401), and
 * otherwise parseResponse parses the reply's text. With status 200 the "result" array is decoded
 * row by row into a list passed to searchResult; any other status goes to error unchanged, and a
 * reply without a status goes to error(404).
 */
package com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.functions.ktx.FunctionsKt;
import com.google.firebase.ktx.Firebase;
import com.google.gson.Gson;

import app.log.TaggedLogger;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionSearchCall {
    private final String tag = "FileSearchCall";
    private final TaggedLogger logger = new TaggedLogger(this.tag);

    public final void doSearch(String searchTerm, final OnSearchCompleted callback) {
        FirebaseFunctions functions = FunctionsKt.getFunctions(Firebase.INSTANCE);
        // The map is sent as the callable's data, so the function receives the term under
        // "searchTerm".
        HashMap data = MapsKt.hashMapOf(TuplesKt.to("searchTerm", searchTerm));
        functions
                .getHttpsCallable("searchTransactionCall")
                .call(data).continueWith(new Continuation<HttpsCallableResult, Unit>() {
                    @Override
                    public Unit then(Task<HttpsCallableResult> task) throws JSONException {
                        handleTask(task);
                        return Unit.INSTANCE;
                    }
                    public final void handleTask(Task<HttpsCallableResult> task) throws JSONException {
                        // Process the result from the Cloud Function.

                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            // Any failed task reports 401, whatever the cause, so callers cannot
                            // tell it apart from a server status of 401.
                            callback.error(401);
                            return;
                        }

                        if (task.getResult() != null && task.getResult().getData() != null) {
                            logger.debug("Data found " + String.valueOf(task.getResult().getData()));
                            try {
                                // When parseResponse throws a JSONException, no callback has fired
                                // yet, because in each branch the callback comes after the last
                                // step that can throw; reporting 401 here therefore still gives
                                // exactly one outcome.
                                parseResponse(String.valueOf(task.getResult().getData()), callback);
                            } catch (JSONException ex) {
                                logger.errorWithException("Response could not be parsed ", ex);
                                callback.error(401);
                            }
                        } else {
                            callback.error(401);
                            logger.error("result or data is null");
                        }
                    }
                });
    }

    /**
     * With status 200, "result" must be a JSON array; if it is missing, getJSONArray throws and the
     * caller reports 401.
     */
    private void parseResponse(String response, OnSearchCompleted callback) throws JSONException {
        JSONObject resultJson = new JSONObject(String.valueOf(response));
        logger.info("Parse result ");
        int statusCode;

        if (resultJson.has("status")) {
            statusCode = resultJson.getInt("status");
            logger.info("Status " + statusCode);
            if (statusCode == 200) {
                logger.info("Has 200 status");
                JSONArray resultListJson = resultJson.getJSONArray("result");

                ArrayList resultList = new ArrayList();
                logger.info("Result count " + resultListJson.length());

                int loopLength = resultListJson.length();
                for (int i = 0; i < loopLength; ++i) {
                    // getJSONObject sits outside the try, so an element that is not an object
                    // throws to the caller and the whole search reports 401; for example, a result
                    // of [{...}, "x"] yields no rows at all.
                    JSONObject resultRowJson = resultListJson.getJSONObject(i);
                    try {
                        logger.info("resultRow " + resultRowJson.toString());
                        Gson gson = new Gson();
                        // A Gson failure inside the try, such as "amount":"abc" failing to become
                        // a Double, only skips that row and keeps the rest.
                        SearchItem searchData = gson.fromJson(resultRowJson.toString(), SearchItem.class);
                        logger.info("searchData " + searchData.toMap());
                        resultList.add(searchData);
                    } catch (Exception e) {
                        logger.errorWithException("Can't parse object " + resultRowJson.toString(), e);
                    }
                }
                String jString = new Gson().toJson(resultList);
                logger.info("CallBack sending back " + jString);
                // searchResult fires even when the list is empty, either because "result" was an
                // empty array or because every row failed to decode.
                callback.searchResult(resultList);
                return;
            } else {
                logger.error("CallBack sending error > status code is not 200");
            }
        } else {
            logger.error("CallBack sending error > json data does not contain status");
            statusCode = 404;
        }

        callback.error(statusCode);
    }
}
