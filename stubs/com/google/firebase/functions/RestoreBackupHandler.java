// Part of the Cloud Functions stand-in (not a Firebase class): the server side of the callable
// "restoreBackupFunc": reads a backup file made by BackupFilesTrigger from the Storage stand-in
// and writes its documents back into the Firestore stand-in.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@code fileName} is the backup's path in Storage. Every document of the backup is stored again
 * under its own collection and id, so the budgets come back as they were when backed up (a
 * document changed since is set back). Answers {"status":true}; a missing file fails the call.
 */
class RestoreBackupHandler implements CallableHandler {
    private static final long MAX_BACKUP_BYTES = 10 * 1024 * 1024;

    @Override
    public Task<Object> call(Object data) {
        Object fileName = data instanceof Map ? ((Map<?, ?>) data).get("fileName") : null;
        if (!(fileName instanceof String)) {
            return Tasks.forException(new FirebaseFunctionsException("fileName is required",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT, null));
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        return FirebaseStorage.getInstance().getReference().child((String) fileName).getBytes(MAX_BACKUP_BYTES)
                .continueWithTask(task -> {
                    if (!task.isSuccessful()) {
                        throw new FirebaseFunctionsException("No backup at " + fileName,
                                FirebaseFunctionsException.Code.NOT_FOUND, task.getException());
                    }
                    JSONObject documents = new JSONObject(new String(task.getResult(), StandardCharsets.UTF_8))
                            .optJSONObject("documents");
                    List<Task<Void>> writes = new ArrayList<>();
                    if (documents != null) {
                        for (Iterator<String> collections = documents.keys(); collections.hasNext(); ) {
                            String collection = collections.next();
                            JSONObject byId = documents.getJSONObject(collection);
                            for (Iterator<String> ids = byId.keys(); ids.hasNext(); ) {
                                String id = ids.next();
                                writes.add(db.collection(collection).document(id).set(toMap(byId.getJSONObject(id))));
                            }
                        }
                    }
                    return Tasks.whenAll(writes).continueWith(done -> {
                        if (!done.isSuccessful()) throw done.getException();
                        return (Object) new JSONObject().put("status", true).toString();
                    });
                });
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plain(json.get(key)));
        }
        return map;
    }

    private static Object plain(Object value) throws JSONException {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(plain(array.get(i)));
            return list;
        }
        return value;
    }
}
