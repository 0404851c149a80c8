// Stand-in for the Realtime Database's FirebaseDatabase (Firebase is not served): one small
// in-memory tree per process (nested maps of stored values).
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The node at a '/'-separated path, or null when there is none. */
    @SuppressWarnings("unchecked")
    synchronized Object node(String path) {
        Object node = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }
}
