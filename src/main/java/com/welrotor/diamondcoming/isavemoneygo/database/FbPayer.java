/*
 * Keeps payer records in the "payers" collection, following the same pattern as the payee store.
 * Writes start asynchronous tasks and only log how they end, one-off reads go to callbacks, and
 * snapshot listeners sort a user's payers into onRead and onDelete events by status 1 or 2. Soft
 * deletion changes the status and stamps last_update in seconds, while delete removes the
 * document. The payee store differs in three ways: it stores a new id on the object rather than
 * only in the map, its forUser keeps status 2 entries and calls back on failure, and its
 * getUserPayees drops null conversions.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.PayerListeners;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class FbPayer {

    public static String PAYERS = "payers";
    FirebaseFirestore firestore;

    public FbPayer(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Creates a payer under a fresh id generated on the device and returns that id before the
     * write completes. Success or failure is only logged.
     */
    public String write(Payer payer) {
        DocumentReference doc = this.firestore.collection(PAYERS).document();

        Map<String, Object> map = payer.toMap();
        // The new id goes into the stored map only; the payer object passed in keeps its old gid.
        // Callers must use the returned id to refer to the new document.
        map.put("gid", doc.getId());

        doc.set(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYERS, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYERS, "create failed.", e);
                    }
                });
        return doc.getId();
    }

    /**
     * Returns an empty string if gid fails Util.validString. Otherwise it starts an update of the
     * toMap fields and returns the gid. When no document has that id, the update fails and the
     * failure is only logged.
     */
    public String update(Payer payer) {
        if (!Util.validString(payer.gid)) {
            return "";
        }
        Map<String, Object> empMap = payer.toMap();

        this.firestore.collection(PAYERS).document(payer.gid)
                .update(empMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYERS, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYERS, "update failed.", e);
                    }
                });
        return payer.gid;
    }

    /**
     * Changes only the stored invalid field, and does nothing if gid fails the check.
     */
    public void valid(Payer payer) {
        if (!Util.validString(payer.gid)) {
            return;
        }

        this.firestore.collection(PAYERS).document(payer.gid)
                .update("invalid", payer.invalid)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYERS, "update valid success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYERS, "update valid failed.", e);
                    }
                });
    }

    /**
     * Sets the status and a last_update stamp in whole seconds; for example, 1700000000123 ms
     * gives 1700000000. Writing 2 makes the payer arrive through onRead in getSoftDeletedPayer and
     * through onDelete in forUserSync. gid is used without the validity check the other writers
     * apply.
     */
    public void updateSoftDeleted(String gid, int status) {
        long ms = Calendar.getInstance().getTimeInMillis();
        int lastUpdate = (int) (ms / 1000);
        this.firestore.collection(PAYERS).document(gid)
                .update("status", status, "last_update", lastUpdate)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYERS, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYERS, "update failed.", e);
                    }
                });
    }

    /**
     * Deletes the document, and open listeners then receive a REMOVED change that leads to
     * onDelete.
     */
    public void delete(Payer payer) {
        if (!Util.validString(payer.gid)) {
            return;
        }
        this.firestore.collection(PAYERS).document(payer.gid)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYERS, "delete success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYERS, "delete failed.", e);
                    }
                });
    }

    // Payers whose status differs from the requested one are reported as deleted
    private ListenerRegistration listenForPayers(Query query, final OnEntryRead<Payer> listener, int status) {
        // The first snapshot reports every matching payer as ADDED; later snapshots carry only the
        // changes.
        ListenerRegistration listenerRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {
                // An error goes to onError and ends this call before any changes are processed.
                if (e != null) {
                    Log.w(PAYERS, "listen:error", e);

                    Log.w(PAYERS, "Listen failed.", e);
                    ISAError error = new ISAError();
                    error.message = e.getMessage();
                    listener.onError(error);
                    return;
                }

                for (DocumentChange dc : value.getDocumentChanges()) {
                    Payer newPayer;
                    switch (dc.getType()) {
                        case ADDED:
                            Log.d(PAYERS, "New Payer: " + dc.getDocument().getData());
                            newPayer = dc.getDocument().toObject(Payer.class);
                            if ((newPayer != null) && (newPayer.name != null)) {
                                // An unknown status such as 0 counts as 1. It therefore reaches
                                // onRead in the stream that asks for 1 and onDelete in the stream
                                // that asks for 2.
                                if (newPayer.status != 1 && newPayer.status != 2) {
                                    newPayer.status = 1;
                                }
                                if (newPayer.status == status) listener.onRead(newPayer);
                                else listener.onDelete(newPayer);
                            }
                            break;
                        case MODIFIED:
                            Log.d(PAYERS, "Updated Payer: " + dc.getDocument().getData());
                            newPayer = dc.getDocument().toObject(Payer.class);
                            if ((newPayer != null) && (newPayer.name != null)) {
                                if (newPayer.status != 1 && newPayer.status != 2) {
                                    newPayer.status = 1;
                                }
                                if (newPayer.status == status) listener.onRead(newPayer);
                                else listener.onDelete(newPayer);
                            }
                            break;
                        // A removal is reported through onDelete whatever the status, but only for
                        // documents that have a name.
                        case REMOVED:
                            Log.d(PAYERS, "Removed Payer: " + dc.getDocument().getData());
                            newPayer = dc.getDocument().toObject(Payer.class);
                            if ((newPayer != null) && (newPayer.name != null)) {
                                listener.onDelete(newPayer);
                            }
                            break;
                    }
                }
            }
        });
        // Events keep arriving until the caller calls remove on this registration.
        return listenerRegistration;
    }

    /**
     * Live view of the user's current payers: status 1 and unknown statuses go to onRead, and
     * status 2 goes to onDelete.
     */
    public ListenerRegistration forUserSync(String gid, final OnEntryRead<Payer> listener) {
        Query query = firestore.collection(PAYERS)
                .whereEqualTo("user_gid", gid);

        return listenForPayers(query, listener, 1);
    }

    /**
     * Live view of the user's soft-deleted payers: status 2 goes to onRead, and every other status
     * goes to onDelete.
     */
    public ListenerRegistration getSoftDeletedPayer(String gid, final OnEntryRead<Payer> listener) {
        Query query = firestore.collection(PAYERS)
                .whereEqualTo("user_gid", gid);

        return listenForPayers(query, listener, 2);
    }

    /**
     * Reads one payer by id. A missing document makes toObject return null, and that null is
     * passed to onRead as is.
     */
    public void get(final String gid, final OnEntryRead<Payer> listener) {
        firestore.collection(PAYERS).document(gid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Payer payer = documentSnapshot.toObject(Payer.class);
                        listener.onRead(payer);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYERS, "Listen failed.", e);
                        ISAError error = new ISAError();
                        error.message = e.getMessage();
                        listener.onError(error);
                    }
                });
        ;
    }

    public void forUser(String gid, final OnListOfEntryRead<Payer> listener) {
        this.firestore.collection(PAYERS)
                .whereEqualTo("user_gid", gid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        ArrayList<Payer> payers = new ArrayList<>();
                        for (QueryDocumentSnapshot queryDocumentSnapshot : querySnapshot) {
                            Payer payer = queryDocumentSnapshot.toObject(Payer.class);
                            // Only non-null payers whose status is not 2 end up in the list, so
                            // soft-deleted payers are left out of this one-off read.
                            if ((payer != null) && (payer.status != 2))
                                payers.add(payer);
                            else payers.remove(payer);
                        }

                        // The sort ignores case and outer spaces; a null name sorts as an empty name.
                        Collections.sort(payers, new Comparator<Payer>() {
                            // Names are trimmed and lowercased, then compared by character code: "
                            // Zoe" sorts after "adam" because "zoe" > "adam".
                            public int compare(Payer a, Payer b) {
                                String an = a.name == null ? "" : a.name;
                                String bn = b.name == null ? "" : b.name;
                                return an.trim().toLowerCase().compareTo(bn.trim().toLowerCase());
                            }
                        });

                        listener.onRead(payers);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure only the message is logged. onRead is not called, so the
                        // caller gets no list at all.
                        Log.v("ErrorOnRead", e.getMessage());
                    }
                });
    }

    /**
     * Reads the user's payers unfiltered and unsorted. Unlike forUser, it includes status 2
     * payers, and a failure produces an empty list through onRead.
     */
    public void getUserPayers(String userGid, final PayerListeners.OnPayersReadListener listener) {
        this.firestore.collection("/" + PAYERS)
                .whereEqualTo("user_gid", userGid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        ArrayList<Payer> payers = new ArrayList<>();
                        for (QueryDocumentSnapshot queryDocumentSnapshot : querySnapshot) {
                            Payer payer = queryDocumentSnapshot.toObject(Payer.class);
                            payers.add(payer);
                        }

                        listener.onRead(payers);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYERS, "Listen failed.", e);

                        ArrayList<Payer> payers = new ArrayList<>();
                        listener.onRead(payers);
                    }
                });
    }
}
