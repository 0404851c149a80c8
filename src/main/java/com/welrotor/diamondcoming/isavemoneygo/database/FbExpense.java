/*
 * Reads, writes and live-watches expense documents in one Firestore collection through the
 * FirebaseFirestore handle given to the constructor. One-shot queries filter by a single field,
 * drop documents whose status is 2 or 3, and pass the rest to an OnListOfEntryRead or OnEntryRead
 * callback. A task failure becomes an ISAError carrying the exception message. Live queries share
 * two snapshot-listener helpers that turn each document change into onRead or onDelete and return
 * a ListenerRegistration the caller must remove. Writes are asynchronous: write and update report
 * completion to a callback, while delete, valid and checkItem only log the result.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ExpenseListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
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

public class FbExpense {
    /**
     * Collection name used by every Firestore call in this class, and also the log tag for their
     * messages.
     */
    public static String EXPENSES = "expenses";

    /**
     * Shared by all methods; nothing here replaces it after construction.
     */
    FirebaseFirestore firestore;

    public FbExpense(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Removes the document whose ID is expense.gid, and does nothing when Util.validString rejects
     * the gid. The outcome is only logged, so the caller gets no signal of success or failure.
     * Firestore treats deleting a document that does not exist as a success.
     */
    public void delete(Expense expense) {
        if (Util.validString(expense.gid)) {
            firestore.collection(EXPENSES).document(expense.gid).delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(EXPENSES, "delete success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(EXPENSES, "delete failed.", e);
                        }
                    });
        }
    }

    /**
     * Same as delete(Expense), but takes the document ID directly.
     */
    public void delete(String gid) {
        if (Util.validString(gid)) {
            firestore.collection(EXPENSES).document(gid).delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(EXPENSES, "delete success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(EXPENSES, "delete failed.", e);
                        }
                    });
        }
    }

    /**
     * Fetches one document by ID. onRead fires only when the document exists and its status is
     * neither 2 nor 3. A missing document makes toObject return null, so in that case and for
     * status 2 or 3 the callback gets neither onRead nor onError.
     */
    public void get(String gid, OnEntryRead<Expense> onEntryListener) {
        firestore.collection(EXPENSES).document(gid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Expense expense = documentSnapshot.toObject(Expense.class);
                        // Example: a stored status of 2 skips the callback entirely, while status
                        // 0 or 5 reaches onRead.
                        if (expense != null && expense.status != 2 && expense.status != 3) {
                            onEntryListener.onRead(expense);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The exception message becomes the ISAError message; description and
                        // errorCode are not set here.
                        Log.w(EXPENSES, "Listen failed.", e);

                        ISAError isaError = new ISAError();
                        isaError.message = e.getMessage();
                        onEntryListener.onError(isaError);
                    }
                });
    }

    /**
     * One-shot read of a category's expenses, newest insert_date first. Firestore needs a
     * composite index for equality on category_gid plus ordering on insert_date; without it the
     * task fails and onError carries the message. orderBy also leaves out documents that have no
     * insert_date field.
     */
    public void forCategory(String category_gid, OnListOfEntryRead<Expense> onEntryListener) {
        firestore.collection(EXPENSES).whereEqualTo("category_gid", category_gid)
                .orderBy("insert_date", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ArrayList<Expense> expenses = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            // Dumps each raw document at verbose level before mapping it.
                            Log.v("DebugExpense", doc.getData().toString());
                            if (doc.toObject(Expense.class) != null) {
                                // Each toObject call maps the document again, so the object
                                // checked and the object added are separate instances holding the
                                // same data.
                                if (doc.toObject(Expense.class).status != 2 && doc.toObject(Expense.class).status != 3)
                                    expenses.add(doc.toObject(Expense.class));
                            }
                        }
                        // Called once with the filtered list, which is empty when nothing matches.
                        onEntryListener.onRead(expenses);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(EXPENSES, "Listen failed.", e);

                        ISAError isaError = new ISAError();
                        isaError.message = e.getMessage();
                        onEntryListener.onError(isaError);
                    }
                });
    }

    /**
     * One-shot read of expenses whose today_transactions field equals where. There is no orderBy,
     * so results come in Firestore's default document-ID order.
     */
    public void forForDay(String where, OnListOfEntryRead<Expense> onEntryListener) {
        firestore.collection(EXPENSES).whereEqualTo("today_transactions", where).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ArrayList<Expense> expenses = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            if (doc.toObject(Expense.class) != null) {
                                if (doc.toObject(Expense.class).status != 2 && doc.toObject(Expense.class).status != 3)
                                    expenses.add(doc.toObject(Expense.class));
                            }
                        }
                        // Example: two matching documents with statuses 0 and 3 yield a
                        // one-element list.
                        onEntryListener.onRead(expenses);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(EXPENSES, "Listen failed.", e);

                        ISAError isaError = new ISAError();
                        isaError.message = e.getMessage();
                        onEntryListener.onError(isaError);
                    }
                });
    }

    /**
     * Live listener on one account's expenses, newest insert_date first; expensesListener does the
     * status filtering and change mapping. The caller owns the returned registration and must call
     * remove() to stop updates.
     */
    public ListenerRegistration forAccount(String account_gid, OnEntryRead<Expense> onEntryListener) {
        return expensesListener(firestore.collection(EXPENSES).whereEqualTo("account_gid", account_gid)
                .orderBy("insert_date", Query.Direction.DESCENDING), onEntryListener);
    }

    /**
     * Live form of forCategory without orderBy, so no composite index is involved and the order
     * follows Firestore's change list.
     */
    public ListenerRegistration forCategorySync(String category_gid, OnEntryRead<Expense> onEntryListener) {
        return expensesListener(firestore.collection(EXPENSES).whereEqualTo("category_gid", category_gid), onEntryListener);
    }


    /**
     * Same query and filtering as expensesForBudget: a budget's expenses, newest first, with
     * status 2 and 3 dropped.
     */
    public void forBudget(String budget_gid, OnListOfEntryRead<Expense> onEntryListener) {
        firestore.collection(EXPENSES).whereEqualTo("budget_gid", budget_gid)
                .orderBy("insert_date", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ArrayList<Expense> expenses = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            if (doc.toObject(Expense.class) != null) {
                                if (doc.toObject(Expense.class).status != 2 && doc.toObject(Expense.class).status != 3)
                                    expenses.add(doc.toObject(Expense.class));
                            }
                        }
                        onEntryListener.onRead(expenses);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(EXPENSES, "Listen failed.", e);

                        ISAError isaError = new ISAError();
                        isaError.message = e.getMessage();
                        onEntryListener.onError(isaError);
                    }
                });
    }

    /**
     * Live, unordered listener on a budget's expenses; see expensesListener for how each change is
     * reported.
     */
    public ListenerRegistration forBudgetSync(String budget_gid, OnEntryRead<Expense> onEntryListener) {
        return expensesListener(firestore.collection(EXPENSES).whereEqualTo("budget_gid", budget_gid), onEntryListener);
    }

    /**
     * One-shot, unordered read of a payee's expenses. Unlike the other reads, its ISAError fills
     * description as well as message.
     */
    public void allPayeeExpense(String payee_gid, OnListOfEntryRead<Expense> onEntryListener) {
        firestore.collection(EXPENSES).whereEqualTo("payee_gid", payee_gid).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ArrayList<Expense> expenses = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            if (doc.toObject(Expense.class) != null) {
                                if (doc.toObject(Expense.class).status != 2 && doc.toObject(Expense.class).status != 3)
                                    expenses.add(doc.toObject(Expense.class));
                            }
                        }
                        onEntryListener.onRead(expenses);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(EXPENSES, "Listen failed.", e);

                        ISAError isaError = new ISAError();
                        isaError.message = e.getMessage();
                        isaError.description = e.getMessage();
                        onEntryListener.onError(isaError);
                    }
                });
    }

    /**
     * Live listener on a payee's expenses; the caller must remove the returned registration.
     */
    public ListenerRegistration forPayee(String payee_gid, OnEntryRead<Expense> onEntryListener) {
        return expensesListener(firestore.collection(EXPENSES).whereEqualTo("payee_gid", payee_gid), onEntryListener);
    }

    public void expensesForBudget(String budget_gid, OnListOfEntryRead<Expense> onEntryListener) {
        firestore.collection(EXPENSES).whereEqualTo("budget_gid", budget_gid).orderBy("insert_date", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ArrayList<Expense> expenses = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            // Mapped once for the status check, then mapped again when added to
                            // the list.
                            Expense expense = doc.toObject(Expense.class);
                            if (expense != null) {
                                if (expense.status != 2 && expense.status != 3)
                                    expenses.add(doc.toObject(Expense.class));
                            }
                        }
                        onEntryListener.onRead(expenses);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(EXPENSES, "Listen failed.", e);

                        ISAError isaError = new ISAError();
                        isaError.message = e.getMessage();
                        onEntryListener.onError(isaError);
                    }
                });
    }


    /**
     * Reads one user's expenses whose transaction_date lies between start and end, both ends
     * inclusive. Example: start 100 and end 200 keep transaction_date 100, 150 and 200 and drop
     * 201. start and end must use the same unit as the stored transaction_date. Equality on
     * user_gid plus a range on transaction_date needs a composite index.
     */
    public void expensesForUser(String user_gid, long start, long end, OnListOfEntryRead<Expense> expenseOnEntryListener) {
        firestore.collection(EXPENSES).whereEqualTo("user_gid", user_gid)
                .whereGreaterThanOrEqualTo("transaction_date", start)
                .whereLessThanOrEqualTo("transaction_date", end).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ArrayList<Expense> expenses = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            Expense expense = doc.toObject(Expense.class);
                            if (expense != null) {
                                // Here the already-mapped object is added, with no second mapping.
                                if (expense.status != 2 && expense.status != 3)
                                    expenses.add(expense);
                            }
                        }
                        expenseOnEntryListener.onRead(expenses);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(EXPENSES, "Listen failed.", e);

                        ISAError isaError = new ISAError();
                        isaError.message = e.getMessage();
                        expenseOnEntryListener.onError(isaError);
                    }
                });
    }

    /**
     * Sums amount over one account's expenses whose status is neither 2 nor 3 and passes the total
     * to onRead. Example: amounts 10.5 (status 0), 4 (status 2) and 3 (status 1) give 13.5. An
     * account with no documents gives 0.0.
     */
    public void getTotalExpensesForAccount(String account_gid, ExpenseListener.OnTotalExpenseListener onTotalExpenseListener) {
        firestore.collection(EXPENSES).whereEqualTo("account_gid", account_gid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        double expense = 0.0;
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            // A document that fails to map, or maps to null so that e.status
                            // throws, is skipped silently and adds nothing to the total.
                            try {
                                Expense e = doc.toObject(Expense.class);
                                if (e.status != 2 && e.status != 3)
                                    expense += e.amount;
                            } catch (Exception exception) {

                            }

                        }
                        onTotalExpenseListener.onRead(expense);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // On failure only a log entry is written, and onTotalExpenseListener gets no
                    // callback at all.
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(EXPENSES, "Listen failed.", e);

                    }
                });
    }

    /**
     * Overwrites the fields from expense.toMap() on the existing document and returns its gid at
     * once, before the write finishes. When Util.validString rejects the gid, it returns an empty
     * string and calls no callback. Firestore's update fails on a missing document, so that case
     * reaches onError rather than creating one.
     */
    public String update(Expense expense, OnEntryRead<Expense> expenseOnEntryListener) {
        if (!Util.validString(expense.gid))
            return "";
        // Stamps last_update in whole seconds since the epoch, cast to int: 1,700,000,000,123 ms
        // becomes 1,700,000,000. The stamp is set on the caller's object before toMap, so it is
        // both stored and visible in the callback.
        expense.last_update = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        firestore.collection(EXPENSES).document(expense.gid).update(expense.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(EXPENSES, "update success.");
                        // Passes back the same object the caller supplied, now carrying the new
                        // last_update.
                        expenseOnEntryListener.onRead(expense);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(EXPENSES, "update failed.", e);

                        ISAError isaError = new ISAError();
                        // errorCode is the exception's hash code, not a Firestore status code.
                        isaError.errorCode = e != null ? e.hashCode() : 0;
                        isaError.message = isaError.errorCode + " Update expense failed." + e.getMessage();
                        isaError.description = isaError.errorCode + " Update expense failed." + e.getMessage();
                        expenseOnEntryListener.onError(isaError);

                    }
                });

        // Returned whether or not the update later succeeds.
        return expense.gid;
    }

    /**
     * Writes only the invalid field of an existing document from expense.invalid and leaves other
     * fields untouched; the result is only logged.
     */
    public void valid(Expense expense) {
        if (Util.validString(expense.gid)) {
            firestore.collection(EXPENSES).document(expense.gid).update("invalid", expense.invalid)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(EXPENSES, "update valid success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(EXPENSES, "update valid failed.", e);

                        }
                    });
        }
    }

    /**
     * Sets the checked field of document gid to value, leaving other fields as they are. It does
     * nothing when the gid is rejected.
     */
    public void checkItem(String gid, int value) {
        if (Util.validString(gid)) {
            firestore.collection(EXPENSES).document(gid).update("checked", value)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(EXPENSES, "update checkItem success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(EXPENSES, "update checkItem failed.", e);

                        }
                    });
        }
    }

    /**
     * Attaches a live listener that forwards every change without looking at status: ADDED and
     * MODIFIED go to onRead, REMOVED to onDelete. Under getSoftDeletedExpense's status 2 query, a
     * document whose status moves off 2 leaves the query and so arrives as REMOVED.
     */
    public ListenerRegistration expensesListenerForSoftDeleted(Query query, OnEntryRead<Expense> onEntryListener) {

        return query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // After a listen error Firestore stops this listener, so onError is the last call
                // the callback gets from it.
                if (e != null) {
                    Log.w(EXPENSES, "listen:error", e);
                    Log.w(EXPENSES, "Listen failed.", e);
                    ISAError isaError = new ISAError();
                    isaError.message = e.getMessage();
                    isaError.description = e.getMessage();
                    onEntryListener.onError(isaError);
                    return;
                }
                // The first event reports every matching document as ADDED; later events carry
                // only what changed.
                for (DocumentChange dc : documentSnapshots.getDocumentChanges()) {
                    Expense expense;
                    switch (dc.getType()) {
                        case ADDED:
                            Log.d(EXPENSES, "New Expense: " + dc.getDocument().getData());
                            expense = dc.getDocument().toObject(Expense.class);
                            if (expense != null) {
                                onEntryListener.onRead(expense);
                            }

                            break;
                        case MODIFIED:
                            Log.d(EXPENSES, "Updated Expense: " + dc.getDocument().getData());
                            expense = dc.getDocument().toObject(Expense.class);
                            if (expense != null) {
                                onEntryListener.onRead(expense);
                            }
                            break;
                        case REMOVED:
                            Log.d(EXPENSES, "Removed Expense: " + dc.getDocument().getData());
                            // For REMOVED the snapshot holds the document's last known data, so
                            // the mapped object still has its gid and fields.
                            expense = dc.getDocument().toObject(Expense.class);
                            if (expense != null) {
                                onEntryListener.onDelete(expense);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Live listener shared by forAccount, forCategorySync, forBudgetSync and forPayee. Unlike
     * expensesListenerForSoftDeleted, it routes ADDED or MODIFIED documents with status 2 or 3 to
     * onDelete. A document whose status changes to 2 therefore leaves the caller's view while it
     * still matches the query.
     */
    public ListenerRegistration expensesListener(Query query, OnEntryRead<Expense> onEntryListener) {

        return query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // An error ends the listener; no further events follow, though the registration
                // can still be removed.
                if (e != null) {
                    Log.w(EXPENSES, "listen:error", e);
                    Log.w(EXPENSES, "Listen failed.", e);
                    ISAError isaError = new ISAError();
                    isaError.message = e.getMessage();
                    isaError.description = e.getMessage();
                    onEntryListener.onError(isaError);
                    return;
                }
                for (DocumentChange dc : documentSnapshots.getDocumentChanges()) {
                    Expense expense;
                    switch (dc.getType()) {
                        case ADDED:
                            Log.d(EXPENSES, "New Expense: " + dc.getDocument().getData());
                            expense = dc.getDocument().toObject(Expense.class);
                            if (expense != null) {
                                // expenses with status 2 or 3 are reported as deleted
                                if (expense.status != 2 && expense.status != 3)
                                    onEntryListener.onRead(expense);
                                else
                                    onEntryListener.onDelete(expense);
                            }

                            break;
                        case MODIFIED:
                            Log.d(EXPENSES, "Updated Expense: " + dc.getDocument().getData());
                            expense = dc.getDocument().toObject(Expense.class);
                            if (expense != null) {
                                if (expense.status != 2 && expense.status != 3)
                                    onEntryListener.onRead(expense);
                                else
                                    onEntryListener.onDelete(expense);
                            }
                            break;
                        // A document that leaves the query, whether deleted or changed in a
                        // filtered field, arrives here.
                        case REMOVED:
                            Log.d(EXPENSES, "Removed Expense: " + dc.getDocument().getData());
                            expense = dc.getDocument().toObject(Expense.class);
                            if (expense != null) {
                                onEntryListener.onDelete(expense);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Live view of one user's expenses whose status is exactly 2; documents with status 3 do not
     * match.
     */
    public ListenerRegistration getSoftDeletedExpense(String user_gid, OnEntryRead<Expense> onEntryListener) {
        return expensesListenerForSoftDeleted(firestore.collection(EXPENSES).whereEqualTo("status", 2)
                .whereEqualTo("user_gid", user_gid), onEntryListener);
    }

    /**
     * Creates a new document under an ID that Firestore generates on the device, so the ID is
     * known before any network round trip. set replaces the whole document with toMap's fields.
     * The ID is returned at once; a later failure arrives only through onError.
     */
    public String write(Expense expense, OnEntryRead<Expense> expenseOnEntryListener) {
        DocumentReference dbExpense = firestore.collection(EXPENSES).document();
        // Set before toMap, so any gid in the stored map matches the document ID, and the object
        // handed to onRead carries it.
        expense.gid = dbExpense.getId();
        dbExpense.set(expense.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(EXPENSES, "create success.");
                        expenseOnEntryListener.onRead(expense);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(EXPENSES, "create failed.", e);

                        ISAError isaError = new ISAError();
                        isaError.errorCode = e != null ? e.hashCode() : 0;
                        isaError.message = isaError.errorCode + " Add expense failed." + e.getMessage();
                        isaError.description = isaError.errorCode + " Add expense failed." + e.getMessage();
                        expenseOnEntryListener.onError(isaError);
                    }
                });
        return dbExpense.getId();
    }
}
