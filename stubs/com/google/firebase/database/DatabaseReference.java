// Stand-in for the Realtime Database's DatabaseReference (Firebase is not served): a path in the
// in-memory tree; a single-value listener gets the node's current value on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;
    private boolean keepSynced;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void keepSynced(boolean keepSynced) {
        this.keepSynced = keepSynced;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String[] parts = path.split("/");
        String key = parts.length == 0 ? null : parts[parts.length - 1];
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onDataChange(new DataSnapshot(key, database.node(path))));
    }
}
