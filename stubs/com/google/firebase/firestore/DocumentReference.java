// Stand-in for Cloud Firestore's DocumentReference (Firebase is not served): set / update /
// delete / get of one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.BeanMapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Firestore's DocumentReference, this has no getPath(), collection() or
 * addSnapshotListener(); only queries take listeners here.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Replaces the whole document with the given map or object. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        Object stored = BeanMapper.toStored(data);
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map or a custom object, but it was " + data);
        }
        firestore.write(collectionPath, id, (Map<String, Object>) stored);
        return FirebaseFirestore.succeeded(null);
    }

    /** Changes the given fields of an existing document; fails with NOT_FOUND when there is none. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> current;
        synchronized (firestore) {
            current = firestore.read(collectionPath, id);
            if (current != null) {
                Map<String, Object> updated = new LinkedHashMap<>(current);
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    // Each key is taken as a top-level field name, while Firestore would read a
                    // dotted key such as a.b as a path to a nested field.
                    updated.put(entry.getKey(), BeanMapper.toStored(entry.getValue()));
                }
                firestore.write(collectionPath, id, updated);
            }
        }
        if (current == null) {
            return FirebaseFirestore.failed(new FirebaseFirestoreException(
                    "NOT_FOUND: No document to update: " + collectionPath + "/" + id));
        }
        return FirebaseFirestore.succeeded(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Fields and values must come in pairs");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        firestore.write(collectionPath, id, null);
        return FirebaseFirestore.succeeded(null);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.succeeded(new DocumentSnapshot(id, firestore.read(collectionPath, id)));
    }
}
