/*
 * Manages backup-file records in the "backup_files" collection, each linked to its owner by a
 * user_gid field. getAll runs a one-time query for a user's files, and getAllSync attaches a live
 * listener that reports each added or changed file through onRead and each removed file through
 * onDelete. write gives the UserFile a newly generated id and stamps insert_date. update stamps
 * last_update, and both hand the same UserFile object back on success. Timestamps are whole
 * seconds since the epoch.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.UserFile;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Map;

public class FbUserFile {
    /**
     * Serves as the collection name and as the log tag inside getAllSync.
     */
    public static String USER_FILES = "backup_files";
    FirebaseFirestore db;

    public FbUserFile(FirebaseFirestore db) {
        this.db = db;
    }

    public void delete(final UserFile userFiles) {
        // Does nothing when the gid fails Util.validString. Failures are logged only at debug
        // level.
        if (!Util.validString(userFiles.gid)) return;
        db.collection(USER_FILES)
                .document(userFiles.gid)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("UserFiles", "delete success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("UserFiles", "delete failed." + e.getMessage());
                    }
                });
    }

    public void getAll(String userGid, final OnListOfEntryRead<UserFile> onListOfEntryRead) {

        CollectionReference docRef = db.collection(USER_FILES);
        // Matches on the user_gid field, not on the document id.
        Query query = docRef.whereEqualTo("user_gid", userGid);

        query
                .get()
                .addOnSuccessListener(new OnSuccessListener<com.google.firebase.firestore.QuerySnapshot>() {
                    @Override
                    public void onSuccess(com.google.firebase.firestore.QuerySnapshot task) {
                        ArrayList<UserFile> userFiles = new ArrayList<>();
                        for (com.google.firebase.firestore.QueryDocumentSnapshot queryDocumentSnapshot : task) {
                            // Documents that map to null are skipped. toObject runs twice for each
                            // kept document, once for the check and once for the add.
                            if (queryDocumentSnapshot.toObject(UserFile.class) != null) {
                                userFiles.add(queryDocumentSnapshot.toObject(UserFile.class));
                            }
                        }
                        onListOfEntryRead.onRead(userFiles);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("ErrorOnRead", "delete failed.", e);
                        ISAError error = new ISAError();
                        error.message = e.getMessage();
                        onListOfEntryRead.onError(error);
                    }
                });
    }

    /**
     * The returned registration keeps the listener active until its remove() is called, so the
     * caller must hold onto it. As with any Firestore snapshot listener, the first event lists
     * every matching document as ADDED, so the initial load reaches onRead one file at a time.
     */
    public ListenerRegistration getAllSync(String userGid, final OnEntryRead<UserFile> onEntryRead) {
        return db.collection(USER_FILES)
                .whereEqualTo("user_gid", userGid)
                .addSnapshotListener(new EventListener<com.google.firebase.firestore.QuerySnapshot>() {
                    @Override
                    public void onEvent(com.google.firebase.firestore.QuerySnapshot querySnapshot,
                                  FirebaseFirestoreException e) {
                        // Once Firestore reports an error the snapshot is null, so the method
                        // returns before reading any changes.
                        if (e != null) {
                            Log.w(USER_FILES, "listen:error", e);
                            Log.w(USER_FILES, "Listen failed.", e);
                            ISAError error = new ISAError();
                            error.message = e.getMessage();
                            onEntryRead.onError(error);
                            return;
                        }
                        // getDocumentChanges holds only the differences from the previous
                        // snapshot, not the full result set.
                        for (DocumentChange dc : querySnapshot.getDocumentChanges()) {
                            switch (dc.getType()) {
                                // ADDED and MODIFIED both go to onRead, so a receiver cannot tell
                                // them apart. If it keys entries by gid, it can handle both the
                                // same way.
                                case ADDED:
                                    Log.d(USER_FILES, "New USER_FILES::: " + dc.getDocument().getData());
                                    UserFile addedUserFiles = dc.getDocument().toObject(UserFile.class);
                                    if (addedUserFiles != null) {
                                        onEntryRead.onRead(addedUserFiles);
                                    }
                                    break;
                                case MODIFIED:
                                    Log.d(USER_FILES, "Updated USER_FILES::: " + dc.getDocument().getData());
                                    UserFile modifiedUserFiles = dc.getDocument().toObject(UserFile.class);
                                    if (modifiedUserFiles != null) {
                                        onEntryRead.onRead(modifiedUserFiles);
                                    }
                                    break;
                                case REMOVED:
                                    Log.d(USER_FILES, "Removed USER_FILES::: " + dc.getDocument().getData());
                                    // A REMOVED change still carries the document's last data,
                                    // which lets onDelete receive the full object.
                                    UserFile deletedUserFiles = dc.getDocument().toObject(UserFile.class);
                                    if (deletedUserFiles != null) {
                                        onEntryRead.onDelete(deletedUserFiles);
                                    }
                                    break;
                            }
                        }
                    }
                });

    }

    public void update(final UserFile userFile, final OnEntryRead<UserFile> onEntryRead) {
        // An invalid gid returns at once without calling onEntryRead at all.
        if (!Util.validString(userFile.gid)) return;
        Map<String, Object> values = userFile.toMap();
        // put replaces any last_update that toMap produced; for example, 1234567 ms becomes 1234.
        // The stamped value exists only in the map and is not set on userFile.
        values.put("last_update", System.currentTimeMillis() / 1000);
        db.collection(USER_FILES)
                .document(userFile.gid)
                .update(values)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("UserFiles", "update success.");
                        // Hands back the object that was passed in, not a fresh read from
                        // Firestore.
                        onEntryRead.onRead(userFile);
                    }


                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("UserFiles", "update failed.", e);
                        ISAError error = new ISAError();
                        error.message = e.getMessage();
                        error.description = e.getMessage();
                        // This is the exception object's hash code, not a Firestore status code,
                        // so it differs between exception instances.
                        error.errorCode = e.hashCode();
                        onEntryRead.onError(error);
                    }
                });
    }

    public void write(final UserFile userFile, final OnEntryRead<UserFile> onEntryRead) {
        // document() with no path generates a new unique id on the device, without a network round
        // trip.
        DocumentReference ref = db.collection(USER_FILES).document();
        // The id is set before toMap so that the stored map includes it, and so the object passed
        // to onRead carries it. The caller's object keeps this id even if the write fails.
        userFile.gid = ref.getId();
        Map<String, Object> values = userFile.toMap();
        // Seconds since the epoch at the moment of writing. This field goes only into the stored
        // map.
        values.put("insert_date", System.currentTimeMillis() / 1000);
        ref.set(values)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("UserFiles", "create success.");
                        onEntryRead.onRead(userFile);
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("UserFiles", "create failed.", e);
                        ISAError error = new ISAError();
                        error.message = e.getMessage();
                        error.description = e.getMessage();
                        error.errorCode = e.hashCode();
                        onEntryRead.onError(error);
                    }
                });
    }
}
