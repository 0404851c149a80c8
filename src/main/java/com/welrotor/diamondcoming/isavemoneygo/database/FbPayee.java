/*
 * Reads and writes payee records in the "payees" collection of the Firestore instance passed to
 * the constructor. Every write (create, full update, invalid flag, status change, delete) starts
 * an asynchronous task and only logs how it ends, so a returned id does not mean the write has
 * been stored. Reads are either one-off gets, which hand a single payee or a user's list of payees
 * to a callback, or live snapshot listeners. The listeners split a user's payees into onRead and
 * onDelete events by status, where 1 and 2 are the two values they tell apart. Soft deletion
 * changes the status through updateSoftDeleted, while delete removes the document itself.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.PayeeListeners;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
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

/**
 * The class keeps no state besides the Firestore instance, and every method looks up the
 * collection again, so one object can serve any number of calls.
 */
public class FbPayee {

    /**
     * This is both the collection name and the log tag for every message here. It is a non-final
     * static, so assigning it would change the collection used by every later call on every
     * instance.
     */
    public static String PAYEES = "payees";
    FirebaseFirestore firestore;

    public FbPayee(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Creates a new payee document under an id that is generated on the device without a round
     * trip, then returns that id at once while the write runs in the background. set replaces the
     * whole document with the map.
     */
    public String write(Payee payee) {
        DocumentReference doc = this.firestore.collection(PAYEES).document();
        // The id is stored on the caller's payee before toMap runs, so the object passed in holds
        // its new id as soon as this method returns.
        payee.gid = doc.getId();

        doc.set(payee.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYEES, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYEES, "create failed.", e);
                    }
                });
        // This is returned before the write finishes. A failed write is only logged, so the id may
        // name a document that never appears.
        return doc.getId();
    }

    /**
     * Overwrites the toMap fields of an existing payee. If gid fails Util.validString, it returns
     * an empty string and does not touch the database. Otherwise it returns the gid, whether or
     * not the update later succeeds.
     */
    public String update(Payee payee) {
        if (!Util.validString(payee.gid)) {
            return "";
        }

        Map<String, Object> empMap = payee.toMap();

        // Unlike set, update fails when the document does not exist, so this method cannot create
        // a payee. Such a failure reaches only the log.
        this.firestore.collection(PAYEES).document(payee.gid)
                .update(empMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYEES, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYEES, "update failed.", e);
                    }
                });
        return payee.gid;
    }

    /**
     * Writes only the stored invalid field and leaves every other field as it is. It does nothing
     * if gid fails the check.
     */
    public void valid(Payee payee) {
        if (!Util.validString(payee.gid)) {
            return;
        }

        this.firestore.collection(PAYEES).document(payee.gid)
                .update("invalid", payee.invalid)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYEES, "update valid success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYEES, "update valid failed.", e);
                    }
                });
    }

    /**
     * Soft-deletes or restores a payee by changing its status and stamping last_update, without
     * removing the document. Writing 2 moves a payee out of the forUserSync stream (as onDelete)
     * and into the getSoftDeletedPayee stream (as onRead). Unlike the other writers, it does not
     * check gid first.
     */
    public void updateSoftDeleted(String gid, int status) {
        long ms = Calendar.getInstance().getTimeInMillis();
        // This is whole seconds since the epoch, cast to int: 1700000000123 ms becomes 1700000000.
        int lastUpdate = (int) (ms / 1000);
        this.firestore.collection(PAYEES).document(gid)
                .update("status", status, "last_update", lastUpdate)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYEES, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYEES, "update failed.", e);
                    }
                });
    }

    /**
     * Removes the document itself. Open listeners then see a REMOVED change and call onDelete.
     */
    public void delete(Payee payee) {
        if (!Util.validString(payee.gid)) {
            return;
        }
        this.firestore.collection(PAYEES).document(payee.gid)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PAYEES, "delete success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYEES, "delete failed.", e);
                    }
                });
    }

    // Payees whose status differs from the requested one are reported as deleted
    private ListenerRegistration listenForPayees(Query query, final OnEntryRead<Payee> listener, int status) {
        // Each snapshot carries only the changes since the previous one. The first snapshot lists
        // every matching document as ADDED, so the listener starts with the full set.
        ListenerRegistration listenerRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {
                // On an error, the listener gets onError and none of this snapshot's changes are
                // processed.
                if (e != null) {
                    Log.w(PAYEES, "listen:error", e);
                    Log.w(PAYEES, "Listen failed.", e);
                    ISAError error = new ISAError();
                    error.message = e.getMessage();
                    listener.onError(error);
                    return;
                }


                for (DocumentChange dc : value.getDocumentChanges()) {
                    Payee newPayee;
                    switch (dc.getType()) {
                        case ADDED:
                            // The document data is logged on every change.
                            Log.d(PAYEES, "New Payee: " + dc.getDocument().getData());
                            newPayee = dc.getDocument().toObject(Payee.class);
                            // A document without a name is dropped without any callback.
                            if ((newPayee != null) && (newPayee.name != null)) {
                                // Any status other than 1 or 2, such as 0, is treated as 1. So a
                                // status-0 payee reaches onRead when the requested status is 1,
                                // and reaches onDelete when it is 2.
                                if (newPayee.status != 1 && newPayee.status != 2) {
                                    newPayee.status = 1;
                                }
                               if (newPayee.status == status) listener.onRead(newPayee);
                               else listener.onDelete(newPayee);
                            }


                            break;
                        // A modified document goes through the same status split as an added one.
                        // Editing a payee's status to the other value therefore shows up as
                        // onDelete in this stream.
                        case MODIFIED:
                            Log.d(PAYEES, "Updated Payee: " + dc.getDocument().getData());
                            newPayee = dc.getDocument().toObject(Payee.class);
                            if ((newPayee != null) && (newPayee.name != null)) {
                                if (newPayee.status != 1 && newPayee.status != 2) {
                                    newPayee.status = 1;
                                }
                                if (newPayee.status == status) listener.onRead(newPayee);
                                else listener.onDelete(newPayee);
                            }

                            break;
                        // A removed document is reported through onDelete whatever its status, as
                        // long as it has a name.
                        case REMOVED:
                            Log.d(PAYEES, "Removed Payee: " + dc.getDocument().getData());
                            newPayee = dc.getDocument().toObject(Payee.class);
                            if ((newPayee != null) && (newPayee.name != null)) {
                                listener.onDelete(newPayee);
                            }
                            break;
                    }
                }
            }
        });
        // The caller owns this registration and must call remove on it to stop further events.
        return listenerRegistration;
    }

    /**
     * Streams the user's current payees: status 1 and unknown statuses go to onRead. The query
     * itself does not filter by status; listenForPayees makes the split.
     */
    public ListenerRegistration forUserSync(String gid, final OnEntryRead<Payee> listener) {
        Query query = firestore.collection(PAYEES)
                .whereEqualTo("user_gid", gid);

        return listenForPayees(query, listener, 1);
    }

    /**
     * Uses the same query as forUserSync, but status 2 payees go to onRead and all others go to
     * onDelete.
     */
    public ListenerRegistration getSoftDeletedPayee(String gid, final OnEntryRead<Payee> listener) {
        Query query = firestore.collection(PAYEES)
                .whereEqualTo("user_gid", gid);

        return listenForPayees(query, listener, 2);
    }

    /**
     * Fetches one payee by document id. When no document has that id, toObject returns null and
     * onRead receives null, so callers must allow for that.
     */
    public void get(final String gid, final OnEntryRead<Payee> listener) {
        firestore.collection(PAYEES).document(gid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Payee payee = documentSnapshot.toObject(Payee.class);
                        listener.onRead(payee);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYEES, "Listen failed.", e);
                        ISAError error = new ISAError();
                        error.message = e.getMessage();
                        listener.onError(error);
                    }
                });
        ;
    }

    /**
     * Loads all of a user's payees once, whatever their status. It skips null conversions and
     * hands the list over sorted by name.
     */
    public void forUser(String gid, final OnListOfEntryRead<Payee> listener) {
        this.firestore.collection(PAYEES)
                .whereEqualTo("user_gid", gid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        ArrayList<Payee> payees = new ArrayList<>();
                        for (QueryDocumentSnapshot queryDocumentSnapshot : querySnapshot) {
                            Payee payee = queryDocumentSnapshot.toObject(Payee.class);
                            if (payee != null) payees.add(payee);
                        }

                        // Sorts by name after trimming and lowercasing, so " bob" and "Bob" sort
                        // together. A payee with a null name sorts as an empty name.
                        Collections.sort(payees, new Comparator<Payee>() {
                            // compareTo on the normalized names orders them by character code, so
                            // "alice" comes before "Bob" because "alice" < "bob". Collections.sort
                            // is stable, so names with equal keys keep the query's order.
                            public int compare(Payee a, Payee b) {
                                String an = a.name == null ? "" : a.name;
                                String bn = b.name == null ? "" : b.name;
                                return an.trim().toLowerCase().compareTo(bn.trim().toLowerCase());
                            }
                        });

                        listener.onRead(payees);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed read still calls onRead with an empty list. Callers therefore
                        // see the same result as for a user with no payees.
                        Log.w(PAYEES, "Listen failed.", e);
                        ArrayList<Payee> payees = new ArrayList<>();
                        listener.onRead(payees);
                    }
                });
    }

    /**
     * Uses the same query and failure handling as forUser, but leaves the list in query order and
     * reports it to a PayeeListeners callback.
     */
    public void getUserPayees(String userGid, final PayeeListeners.OnPayeesReadListener listener) {
        this.firestore.collection(PAYEES)
                .whereEqualTo("user_gid", userGid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        ArrayList<Payee> payees = new ArrayList<>();
                        for (QueryDocumentSnapshot queryDocumentSnapshot : querySnapshot) {
                            Payee payee = queryDocumentSnapshot.toObject(Payee.class);
                            if (payee != null) payees.add(payee);
                        }

                        listener.onRead(payees);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PAYEES, "Listen failed.", e);
                        ArrayList<Payee> payees = new ArrayList<>();
                        listener.onRead(payees);
                    }
                });
    }

    /**
     * Loads the user's payees for backup, unsorted and with no status filter. Each converted
     * object is added without a null check.
     */
    public void forUserForBackupPayees(String userGid, final OnListOfEntryRead<Payee> listener) {
        this.firestore.collection(PAYEES)
                .whereEqualTo("user_gid", userGid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        ArrayList<Payee> payees = new ArrayList<>();
                        for (QueryDocumentSnapshot queryDocumentSnapshot : querySnapshot) {
                            Payee payee = queryDocumentSnapshot.toObject(Payee.class);
                            payees.add(payee);
                        }
                        listener.onRead(payees);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // On failure nothing is logged and the listener is never called, so a caller
                    // waiting on onRead gets no answer.
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }
}
