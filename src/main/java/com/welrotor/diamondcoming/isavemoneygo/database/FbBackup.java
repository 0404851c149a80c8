/*
 * Keeps a live view of a user's backup file documents in the "backup_files" collection and creates
 * or deletes them. get registers a snapshot listener whose handler, built by childEventListener,
 * forwards each added, modified or removed document to the matching callback. The registration is
 * kept in a field so removeFileBackupByUserChildListener can stop it. Writes and deletes return at
 * once and only log their outcome.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.EntryEventListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.models.UserFile;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Map;

public class FbBackup {
    FirebaseFirestore firestore;
    public static String USERS_BACKUPS = "backup_files";
    /**
     * Holds only the registration from the most recent get call. A second get replaces it, and
     * only that latest one is removed by removeFileBackupByUserChildListener.
     */
    private ListenerRegistration childListener;

    public FbBackup(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Builds the snapshot handler. It does no null or status checks and passes each mapped file
     * straight to the callback.
     */
    private EventListener childEventListener(final EntryEventListener<UserFile> callback) {
        return new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshot,
                                  FirebaseFirestoreException e) {
                        // A listener error is passed to onError with its message, and the snapshot
                        // is ignored.
                        if (e != null) {
                            Log.w(USERS_BACKUPS, "Listen failed.", e);

                            ISAError error = new ISAError();
                            error.message = e.getMessage();
                            callback.onError(error);
                            return;
                        }

                        for(DocumentChange dc: snapshot.getDocumentChanges()) {
                            switch (dc.getType()) {
                                case ADDED:
                                   callback.onChildAdded(dc.getDocument().toObject(UserFile.class));
                                    break;
                                case MODIFIED:
                                    callback.onChildChanged(dc.getDocument().toObject(UserFile.class));
                                    break;
                                case REMOVED:
                                    callback.onChildRemoved(dc.getDocument().toObject(UserFile.class));
                                    break;
                            }
                        }
                    }
                };
    }

   public void get(String gid, final EntryEventListener<UserFile> callback) {
        childListener = firestore.collection(USERS_BACKUPS)
                .whereEqualTo("user_gid", gid)
                .addSnapshotListener(childEventListener(callback));
    }

    public void removeFileBackupByUserChildListener() {
        // The null check covers calls made before get has ever run.
        if (childListener!=null)
            childListener.remove();
    }

    /**
     * Creates a document with a generated id and stores that id as the gid entry of the map. The
     * item itself is not given the id, so callers should keep the returned value.
     */
    public String write(UserFile item) {
        final DocumentReference ref = firestore.collection(USERS_BACKUPS).document();
        Map<String, Object> res = item.toMap();
        res.put("gid", ref.getId());

        ref.set(res)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(USERS_BACKUPS, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(USERS_BACKUPS, "create failed.", e);
                    }
                });
        return ref.getId();
    }

    /**
     * Deletes by the file's gid with no validity check, unlike the account delete; the outcome is
     * only logged.
     */
    public void delete(UserFile account) {
            firestore.collection(USERS_BACKUPS)
                    .document(account.gid)
                    .delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(USERS_BACKUPS, "ACCOUNT successfully deleted!");

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d(USERS_BACKUPS, "ACCOUNT successfully deleted!");
                        }
                    });

    }
}
