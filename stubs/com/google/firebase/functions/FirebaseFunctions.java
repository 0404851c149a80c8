// Stand-in for com.google.firebase.functions.FirebaseFunctions (Cloud Functions are not served):
// callables are answered in this process by handlers registered by name.
//
// How to add a callable: write a class implementing CallableHandler in this package (e.g.
// ExportBudgetHandler) that computes the answer from the stand-ins' data (Firestore, Storage) in
// the shape the app's caller reads, and add one line to the static block below:
//     HANDLERS.put("exportBudget", new ExportBudgetHandler());
// Callables the app calls: customReport, exportBudget, restoreBackupFunc, searchTransactionCall,
// indexingLegacyDataCall. BackupFilesTrigger stands in for the backend's Firestore-triggered
// function that makes backup files.
// A name with no handler fails the call with NOT_FOUND, like a callable that isn't deployed.
// Data and answer both go through a JSON round trip, as over the wire; tasks complete on the
// main looper like the real client's.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseFunctions {

    private static final Map<String, CallableHandler> HANDLERS = new HashMap<>();

    static {
        // HANDLERS.put("<callable name>", new <Name>Handler());
        HANDLERS.put("searchTransactionCall", new SearchTransactionHandler());
        HANDLERS.put("indexingLegacyDataCall", new IndexingLegacyDataHandler());
        HANDLERS.put("exportBudget", new ExportBudgetHandler());
        HANDLERS.put("customReport", new CustomReportHandler());
        HANDLERS.put("restoreBackupFunc", new RestoreBackupHandler());
    }

    private static FirebaseFunctions instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) instance = new FirebaseFunctions();
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    Task<HttpsCallableResult> dispatch(String name, Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            CallableHandler handler = HANDLERS.get(name);
            if (handler == null) {
                source.setException(new FirebaseFunctionsException("NOT_FOUND",
                        FirebaseFunctionsException.Code.NOT_FOUND, null));
                return;
            }
            Task<Object> answer;
            try {
                answer = handler.call(overTheWire(data));
            } catch (Exception e) {
                source.setException(internal(e));
                return;
            }
            answer.addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Exception e = task.getException();
                    source.setException(e instanceof FirebaseFunctionsException ? e : internal(e));
                    return;
                }
                try {
                    source.setResult(new HttpsCallableResult(overTheWire(task.getResult())));
                } catch (Exception e) {
                    source.setException(internal(e));
                }
            });
        });
        return source.getTask();
    }

    private static FirebaseFunctionsException internal(Exception cause) {
        return new FirebaseFunctionsException("INTERNAL", FirebaseFunctionsException.Code.INTERNAL, cause);
    }

    /** Encodes a value as JSON and decodes it again into maps, lists and plain values. */
    private static Object overTheWire(Object value) throws JSONException {
        if (value == null) return null;
        Object wrapped = JSONObject.wrap(value);
        if (wrapped == null) throw new JSONException("Not a JSON value: " + value.getClass().getName());
        String text = wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
        return decode(new JSONTokener(text).nextValue());
    }

    private static Object decode(Object json) throws JSONException {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(decode(array.get(i)));
            return list;
        }
        return json;
    }
}
