/*
 * Reads and writes account documents in the Firestore "accounts" collection and reports results
 * through the caller's callbacks. Live queries go through listenToAccounts, which normalizes each
 * account's status. It then routes the account to onRead or onDelete depending on the status
 * filter the public method picks, so the same user query yields active accounts in one view and
 * soft-deleted ones in another. One-shot list reads drop status 2 accounts. Writes return an id at
 * once while the Firestore task runs in the background, and their outcome is only logged.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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

public class FbAccount {
    /**
     * Handle used by every query and write; it is supplied by the caller and never replaced here.
     */
    FirebaseFirestore firestore;
    /**
     * Collection name for all account documents, also used as the log tag.
     */
    public static String ACCOUNTS = "accounts";

    public FbAccount(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Looks up a single account by document id. A successful read of an existing document goes to
     * onRead, and a missing document or a failed read goes to onError with a description. Callers
     * must therefore also handle a null onRead, which comes from an invalid gid.
     */
    public void getAccount(final String gid, final OnEntryRead<Account> onEntryRead) {
        // An invalid gid reports null and returns, so no Firestore lookup runs with that gid.
        if (!Util.validString(gid)) {
            onEntryRead.onRead(null);
            return;
        }

        firestore.collection(ACCOUNTS).document(gid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {
                            DocumentSnapshot doc = task.getResult();
                            // exists() separates a successful read of an absent document from a
                            // failed read, and the two are reported with different descriptions.
                            if (doc.exists()) {
                                Account account = doc.toObject(Account.class);
                                onEntryRead.onRead(account);
                            } else {
                                ISAError error = new ISAError();
                                error.description = "No document";
                                onEntryRead.onError(error);
                            }
                        } else {
                            ISAError error = new ISAError();
                            error.description = "Error reading";
                            onEntryRead.onError(error);
                        }
                    }
                });

    }

    /**
     * Opens a live listener on all accounts owned by the user. Filter 1 delivers active accounts
     * through onRead and soft-deleted ones (status 2) through onDelete. The caller must keep the
     * returned registration and remove it to stop updates.
     */
    public ListenerRegistration forUserSync(String gid, final OnEntryRead<Account> callback) {
        return listenToAccounts(firestore.collection(ACCOUNTS)
                                    .whereEqualTo("user_gid",   gid), callback, 1);
    }

    // Accounts whose status does not match the filter are reported as deleted.
    private ListenerRegistration listenToAccounts(Query query, final OnEntryRead<Account> callback, final int statusFilter) {
        // Firestore calls this once with the initial results as ADDED changes and again for each
        // later change, so the callback sees both the first load and every update.
        return query.addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshot,
                                  FirebaseFirestoreException e) {
                        // On a listener error the snapshot is not used; the exception message is
                        // passed to onError and this event ends.
                        if (e != null) {
                            Log.w(ACCOUNTS, "listen:error", e);
                            Log.w(ACCOUNTS, "Listen failed.", e);

                            ISAError error = new ISAError();
                            error.message = e.getMessage();
                            callback.onError(error);
                            return;
                        }

                        // Only the changes since the previous snapshot are visited, not the whole
                        // result set.
                        for (DocumentChange dc: snapshot.getDocumentChanges()) {
                            switch (dc.getType()) {
                                case ADDED:
                                    Log.d(ACCOUNTS, "New Payer: " + dc.getDocument().getId());
                                    Account addedAccount = dc.getDocument().toObject(Account.class);
                                    // Documents that do not map to an account or have no name are
                                    // skipped without any callback.
                                    if (addedAccount!=null && addedAccount.name!=null) {

                                        // Any status other than 1 or 2 is treated as 1
                                        if (addedAccount.status != 1 && addedAccount.status != 2)
                                            addedAccount.status = 1;

                                        // Example: with filter 2, a stored status of 0 becomes 1
                                        // above, does not match, and is sent to onDelete; a stored
                                        // 2 goes to onRead.
                                        if (addedAccount.status == statusFilter)
                                            callback.onRead(addedAccount);
                                        else
                                            callback.onDelete(addedAccount);
                                    }
                                    break;
                                case MODIFIED:
                                    Log.d(ACCOUNTS, "Updated Payer: " + dc.getDocument().getId());
                                    Account modifiedAccount = dc.getDocument().toObject(Account.class);
                                    if (modifiedAccount!=null && modifiedAccount.name!=null) {

                                        // Same normalization and routing as ADDED, so an account
                                        // whose status changes from 1 to 2 moves from onRead to
                                        // onDelete in a filter-1 listener.
                                        if (modifiedAccount.status != 1 && modifiedAccount.status != 2)
                                            modifiedAccount.status = 1;

                                        if (modifiedAccount.status == statusFilter)
                                            callback.onRead(modifiedAccount);
                                        else
                                            callback.onDelete(modifiedAccount);
                                    }
                                    break;
                                case REMOVED:
                                    Log.d(ACCOUNTS, "Removed Payer: " + dc.getDocument().getId());
                                    Account removedAccount = dc.getDocument().toObject(Account.class);
                                    // A removed document goes to onDelete whatever its status,
                                    // still skipping unnamed or unmappable ones.
                                    if (removedAccount!=null && removedAccount.name!=null)
                                        callback.onDelete(removedAccount);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Same user query as forUserSync but with filter 2, which inverts the routing: soft-deleted
     * accounts arrive through onRead and active ones through onDelete.
     */
    public ListenerRegistration getSoftDeleteAccounts(String gid, final OnEntryRead<Account> callback) {
        return listenToAccounts(firestore.collection(ACCOUNTS)
                .whereEqualTo("user_gid", gid), callback, 2);
    }

    public ListenerRegistration get(String gid, final OnEntryRead<Account> callback) {
        // The null callback does not stop the listener from being registered.
        if (!Util.validString(gid)) {
            callback.onRead(null);
        }

        // Matches the gid field stored inside the documents rather than the document id, using the
        // active-status filter.
        return listenToAccounts(firestore.collection(ACCOUNTS)
                .whereEqualTo("gid", gid), callback, 1);
    }

    /**
     * One-shot read of the query's current results, delivered to the callback as a single list.
     */
    private void fetchAccounts(Query query, final OnListOfEntryRead<Account> callback) {
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            ArrayList<Account> res = new ArrayList<>();

                            // Example: documents with status 1, 2 and 0 yield a list of the status
                            // 1 and status 0 accounts. Unlike the live listener, statuses are not
                            // normalized and nameless accounts are kept.
                            for (QueryDocumentSnapshot dc: task.getResult()) {
                                Account modifiedAccount = dc.toObject(Account.class);
                                if (modifiedAccount==null || modifiedAccount.status == 2)
                                    res.remove(modifiedAccount);
                                else
                                    res.add(modifiedAccount);
                            }
                            // Reached only for a successful task; a failed read goes to the
                            // failure listener below instead.
                            callback.onRead(res);
                        }
                    }})
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(ACCOUNTS, "Listen failed.", e);

                        ISAError error = new ISAError();
                        error.message = e.getMessage();
                        callback.onError(error);
                    }
                });
    }

    /**
     * Returns the user's accounts that are not status 2, once, without listening for later
     * changes.
     */
    public void getAll(String gid, final OnListOfEntryRead<Account> callback) {
        fetchAccounts(firestore.collection(ACCOUNTS)
                .whereEqualTo("user_gid", gid), callback);
    }

    /**
     * Same query and status 2 exclusion as getAll, done inline. Each toObject call builds a new
     * account, so the instance added to the list is separate from the ones checked.
     */
    public void getUserAccounts(String userGid, final OnListOfEntryRead<Account> callback) {
        firestore.collection(ACCOUNTS)
                .whereEqualTo("user_gid", userGid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ArrayList<Account> accounts = new ArrayList<>();
                        for (QueryDocumentSnapshot doc:queryDocumentSnapshots) {
                            if (doc.toObject(Account.class)!=null && doc.toObject(Account.class).status != 2)
                                accounts.add(doc.toObject(Account.class));
                        }
                        callback.onRead(accounts);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(ACCOUNTS, "Listen failed.", e);

                        ISAError error = new ISAError();
                        error.message = e.getMessage();
                        callback.onError(error);
                    }
                });
    }


    /**
     * Overwrites the document's fields with the account's map. An invalid gid returns an empty
     * string and writes nothing. Otherwise the gid is returned before the update completes, and a
     * failure, such as a missing document, is only logged.
     */
    public String update(Account item) {
        if (!Util.validString(item.gid))
            return "";

        firestore.collection(ACCOUNTS)
                .document(item.gid)
                .update(item.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(ACCOUNTS, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(ACCOUNTS, "update failed.", e);

                    }
                });

        return item.gid;
    }
    /**
     * Creates a document with a Firestore-generated id. The id is assigned to item.gid before
     * toMap runs, so the stored fields are built from the updated item, and it is returned without
     * waiting for the write.
     */
    public String write(Account item) {
        final DocumentReference ref = firestore.collection(ACCOUNTS).document();
        item.gid = ref.getId();
        ref.set(item.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(ACCOUNTS, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(ACCOUNTS, "create failed.", e);
                    }
                });
        return ref.getId();
    }

    /**
     * Deletes the account's document when its gid is valid and does nothing otherwise; the outcome
     * is only logged.
     */
    public void delete(Account account) {
        if (Util.validString(account.gid))
            firestore.collection(ACCOUNTS)
                    .document(account.gid)
                    .delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(ACCOUNTS, "ACCOUNT successfully deleted!");

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d(ACCOUNTS, "ACCOUNT successfully deleted!");
                        }
                    });

    }
    /**
     * Flags the account by setting only its invalid field to 1; valid below sets it back to 0. An
     * invalid id is ignored by both.
     */
    public void invalid(String accountGid) {
        if(Util.validString(accountGid)) {
            firestore.collection(ACCOUNTS)
                    .document(accountGid)
                    .update("invalid", 1)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(ACCOUNTS, "update success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(ACCOUNTS, "update failed.", e);
                        }
                    });
        }
    }
    public void valid(String accountGid) {
        if(Util.validString(accountGid)) {
            firestore.collection(ACCOUNTS)
                    .document(accountGid)
                    .update("invalid", 0)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(ACCOUNTS, "update success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(ACCOUNTS, "update failed.", e);
                        }
                    });
        }
    }

    /**
     * Replaces the stored incomes total with the given value rather than adding to it: passing
     * 250.0 leaves incomes at 250.0 whatever it was before. Unlike update, no id check is done.
     */
    public void updateSumIncomes(String accountGid, double sumIncome) {
        firestore.collection(ACCOUNTS)
                .document(accountGid)
                .update("incomes", sumIncome)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(ACCOUNTS, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(ACCOUNTS, "update failed.", e);
                    }
                });
    }

    /**
     * Same overwrite behaviour for the expenses field.
     */
    public void updateSumExpenses(String accountGid, double sumExpense) {
        firestore.collection(ACCOUNTS)
                .document(accountGid)
                .update("expenses", sumExpense)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(ACCOUNTS, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(ACCOUNTS, "update failed.", e);
                    }
                });
    }

    /**
     * Same overwrite behaviour for the transfers_in field.
     */
    public void updateSumTransferIn(String accountGid, double sumTransferIn) {
        firestore.collection(ACCOUNTS)
                .document(accountGid)
                .update("transfers_in", sumTransferIn)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(ACCOUNTS, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(ACCOUNTS, "update failed.", e);
                    }
                });
    }

    /**
     * Same overwrite for transfers_out, written with lambdas but logging the same way.
     */
    public void updateSumTransferOut(String accountGid, double sumTransferOut) {
        firestore.collection(ACCOUNTS)
                .document(accountGid)
                .update("transfers_out", sumTransferOut)
                .addOnSuccessListener(v -> Log.d(ACCOUNTS, "update success."))
                .addOnFailureListener(e -> Log.w(ACCOUNTS, "update failed.", e));
    }

    /**
     * Sets status and last_update in one update call, so listeners see both together. The status
     * written here decides routing in listenToAccounts: 2 sends the account to onRead in
     * getSoftDeleteAccounts and to onDelete in forUserSync.
     */
    public void updateSoftDeleted(String gid, int status) {
        // Seconds since the epoch: 1,234,567,890,123 ms becomes 1,234,567,890, which fits in an
        // int.
        int lastUpdate = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        firestore.collection(ACCOUNTS)
                .document(gid)
                .update("status", status,  "last_update", lastUpdate)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(ACCOUNTS, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(ACCOUNTS, "update failed.", e);
                    }
                });
    }
}
