/*
 * Reads and writes transfer documents in the Firestore "transfers" collection, where each transfer
 * names a source account in "from" and a target account in "to". Writes start the request, log the
 * outcome and return without telling the caller whether it succeeded. Reads report through
 * listener callbacks: one-off queries for a single transfer, a user's list or an account's total,
 * and live listeners per account direction. The live listeners tag each change with a status of 1
 * for added, 2 for modified or -1 for removed, and send removals to onDelete. Mutating calls other
 * than write skip any gid that Util.validString rejects.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ExpenseListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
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
import java.util.Map;

public class FbTransfer {
    /**
     * Firestore instance used by every call; the constructor sets it.
     */
    FirebaseFirestore database;
    /**
     * Collection name and log tag. Because it is static and not final, a change affects every
     * instance.
     */
    public static String TRANSFERS = "transfers";

    /**
     * Sets only the checked field to the given status value. An invalid gid sends nothing, and the
     * result is only logged.
     */
    public void checkItem(String gid, int status) {
        if(Util.validString(gid)){
            database.collection(TRANSFERS).document(gid)
                    .update("checked", status)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TRANSFERS, "update status success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TRANSFERS, "update status failed.", e);
                        }
                    });
        }

    }

    /**
     * Copies the transfer's invalid flag to its document without touching other fields; an invalid
     * gid sends nothing.
     */
    public void valid(Transfer transfer) {
        if(Util.validString(transfer.gid)){
            database.collection(TRANSFERS).document(transfer.gid)
                    .update("invalid", transfer.invalid)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TRANSFERS, "update invalid success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TRANSFERS, "update invalid failed.", e);
                        }
                    });

        }

    }

    public FbTransfer(FirebaseFirestore db) {
        this.database = db;
    }

    /**
     * Sums the amounts of an account's transfers in one query: when to is true it selects
     * transfers into the account, otherwise transfers out of it. On failure the exception is only
     * logged, and the listener is not called.
     */
    public void getTotalTransfersForAccount(String accountGid, boolean to, ExpenseListener.OnTotalExpenseListener listener){
        Query query ;
        query = (to) ?
                database.collection(TRANSFERS).whereEqualTo("to", accountGid) :
                database.collection(TRANSFERS).whereEqualTo("from", accountGid);
        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Example: matching amounts of 10.5, 20 and 0 give 30.5. With no matches
                        // the listener receives 0.
                        double totalTransfers = 0;
                        // In a one-off query result each match appears once as an added change, so
                        // each transfer is counted once.
                        for(DocumentChange change : queryDocumentSnapshots.getDocumentChanges() ) {
                            Transfer transfer = change.getDocument().toObject(Transfer.class);
                            // Documents that do not map to a Transfer add nothing to the total.
                            if(transfer!= null){
                                totalTransfers += transfer.amount;
                            }
                        }
                        listener.onRead(totalTransfers);

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                Log.w(TRANSFERS, "Listen failed.", e);
            }
        });


    }
    /**
     * Deletes the transfer's document. An invalid gid sends nothing, and the outcome is only
     * logged.
     */
    public void delete(Transfer transfer){
        if(Util.validString(transfer.gid)){
            database.collection(TRANSFERS).document(transfer.gid)
                    .delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TRANSFERS, "delete success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TRANSFERS, "delete failed.", e);
                        }
                    });
        }

    }

    /**
     * Live listener on transfers into an account; the first event lists every existing match as
     * added. The caller must remove the returned registration to stop the callbacks.
     */
    public ListenerRegistration getTransfersTo(String accountGid, OnEntryRead<Transfer> listener){
        return database.collection(TRANSFERS)
                .whereEqualTo("to", accountGid)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                        // When an error arrives there is no snapshot to read, so the error goes to
                        // onError and no changes are processed.
                        if (e != null) {
                            Log.w(TRANSFERS, "Listen failed.", e);
                            ISAError error = new ISAError();
                            error.message = e.getMessage();
                            listener.onError(error);
                            return;
                        }

                        for(DocumentChange change :  snapshots.getDocumentChanges()) {
                            // Reset for each change. Added and modified changes go to onRead with
                            // status 1 or 2, while removals go to onDelete with status -1.
                            Transfer transfer = null;
                            switch (change.getType()) {
                                case ADDED:
                                    Log.d(TRANSFERS, "New TRANSFERS: " + change.getDocument().getData());
                                    transfer = change.getDocument().toObject(Transfer.class);
                                    if(transfer != null) {
                                        transfer.status = 1;
                                        listener.onRead(transfer);
                                    }
                                    break;
                                case MODIFIED:
                                    Log.d(TRANSFERS, "Updated TRANSFERS: " + change.getDocument().getData());
                                    transfer = change.getDocument().toObject(Transfer.class);
                                    if(transfer != null) {
                                        transfer.status = 2;
                                        listener.onRead(transfer);
                                    }
                                    break;
                                case REMOVED:
                                    Log.d(TRANSFERS, "Removed TRANSFERS: " + change.getDocument().getData());
                                    transfer = change.getDocument().toObject(Transfer.class);
                                    if(transfer != null) {
                                        transfer.status = -1;
                                        listener.onDelete(transfer);
                                    }
                                    break;
                            }

                        }

                    }
                });
    }
    /**
     * Works the same way as getTransfersTo but matches the "from" field, so it reports transfers
     * out of the account.
     */
    public ListenerRegistration getTransfersFrom(String accountGid, OnEntryRead<Transfer> listener){
        return database.collection(TRANSFERS)
                .whereEqualTo("from", accountGid)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {

                    @Override
                    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w(TRANSFERS, "Listen failed.", e);
                            ISAError error = new ISAError();
                            error.message = e.getMessage();
                            listener.onError(error);
                            return;
                        }
                        for(DocumentChange change : snapshots.getDocumentChanges()) {
                            Transfer transfer = null;
                            switch (change.getType()) {
                                case ADDED:
                                    Log.d(TRANSFERS, "New TRANSFERS: " + change.getDocument().getData());
                                    transfer = change.getDocument().toObject(Transfer.class);
                                    if (transfer != null) {
                                        transfer.status = 1;
                                        listener.onRead(transfer);
                                    }
                                    break;
                                case MODIFIED:
                                    Log.d(TRANSFERS, "Updated TRANSFERS: " + change.getDocument().getData());
                                    transfer = change.getDocument().toObject(Transfer.class);
                                    if (transfer != null) {
                                        transfer.status = 2;
                                        listener.onRead(transfer);
                                    }
                                    break;
                                case REMOVED:
                                    Log.d(TRANSFERS, "Removed TRANSFERS: " + change.getDocument().getData());
                                    transfer = change.getDocument().toObject(Transfer.class);
                                    if (transfer != null) {
                                        transfer.status = -1;
                                        listener.onDelete(transfer);
                                    }
                                    break;
                            }

                        }

                    }
                });
    }
    /**
     * One-off read of every transfer belonging to a user. The snapshot's documents are iterated
     * directly, and any that map to null are skipped. No matches give an empty list, and a failure
     * goes to onError with the exception message.
     */
    public void getForUser(String userGid, OnListOfEntryRead<Transfer> listener){
        database.collection(TRANSFERS)
                .whereEqualTo("user_gid", userGid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ArrayList<Transfer> transfers = new ArrayList<>();
                        for(QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            Transfer transfer = documentSnapshot.toObject(Transfer.class);
                            if(transfer != null) {
                                transfers.add(transfer);
                            }
                        }
                        listener.onRead(transfers);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(TRANSFERS, "Listen failed.", e);
                ISAError error = new ISAError();
                error.message = e.getMessage();
                listener.onError(error);
            }
        });

    }

    /**
     * One-off read by id. A missing document gives null from toObject, and that null is passed to
     * onRead; a failure goes to onError.
     */
    public void get(String gid, OnEntryRead<Transfer> listener){
        database.collection(TRANSFERS).document(gid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Transfer transaction = documentSnapshot.toObject(Transfer.class);
                        listener.onRead(transaction);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(TRANSFERS, "Listen failed.", e);
                ISAError error = new ISAError();
                error.message = e.getMessage();
                listener.onError(error);
            }
        });
    }

    /**
     * Writes every field from toMap onto the existing document. An invalid gid returns without
     * sending anything, and the outcome is only logged.
     */
    public void update(Transfer transfer){
        if(!Util.validString(transfer.gid)){
            return;
        }
        Map<String, Object> transactionMap = transfer.toMap();
        database.collection(TRANSFERS).document(transfer.gid)
                .update(transactionMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TRANSFERS, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TRANSFERS, "update failed.", e);
                    }
                });
    }
    /**
     * Creates a document with an id generated on the device. The id is stored in transfer.gid
     * before toMap, so it is part of the saved data and the passed transfer keeps it.
     */
    public String write(Transfer transfer){
        DocumentReference documentReference = database.collection(TRANSFERS).document();
        transfer.gid = documentReference.getId();
        Map<String, Object> transactionMap = transfer.toMap();
        documentReference.set(transactionMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TRANSFERS, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TRANSFERS, "create failed.", e);
                    }
                });
        // The id is returned before Firestore confirms the write.
        return documentReference.getId();
    }
}
