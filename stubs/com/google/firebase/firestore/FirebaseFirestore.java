// Stand-in for Cloud Firestore's FirebaseFirestore (Firebase is not served): one in-memory
// document store per process. Writes change the store at once; task results and snapshot
// listener events are delivered on the main looper, as the real client does.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseFirestore instance;

    /** collection path -> (document id -> stored data), documents in id order */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Query.Watch> watches = new ArrayList<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            // the backend's Firestore-triggered functions (Cloud Functions stand-in)
            com.google.firebase.functions.BackupFilesTrigger.install(instance);
            com.google.firebase.functions.BudgetLinksTrigger.install(instance);
            com.google.firebase.functions.TodayTransactionsTrigger.install(instance);
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // Accepted at any time here; Firestore throws once the instance has been used.
        this.settings = settings;
    }

    static String autoId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    synchronized Map<String, Object> read(String collectionPath, String id) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        return documents == null ? null : documents.get(id);
    }

    /** The stored documents of a collection, in id order (the maps are never changed in place). */
    synchronized List<Map.Entry<String, Map<String, Object>>> documents(String collectionPath) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        return documents == null ? new ArrayList<>() : new ArrayList<>(documents.entrySet());
    }

    /** Stores (or, with null data, removes) a document and lets the listeners on its collection look again. */
    void write(String collectionPath, String id, Map<String, Object> data) {
        List<Query.Watch> affected = new ArrayList<>();
        synchronized (this) {
            TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
            if (documents == null) {
                documents = new TreeMap<>();
                collections.put(collectionPath, documents);
            }
            if (data == null) {
                documents.remove(id);
            } else {
                documents.put(id, data);
            }
            for (Query.Watch watch : watches) {
                if (watch.query.collectionPath.equals(collectionPath)) {
                    affected.add(watch);
                }
            }
        }
        for (Query.Watch watch : affected) {
            post(watch::deliver);
        }
    }

    synchronized void addWatch(Query.Watch watch) {
        watches.add(watch);
    }

    synchronized void removeWatch(Query.Watch watch) {
        watches.remove(watch);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static <T> Task<T> succeeded(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setResult(result));
        return source.getTask();
    }

    static <T> Task<T> failed(Exception exception) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setException(exception));
        return source.getTask();
    }
}
