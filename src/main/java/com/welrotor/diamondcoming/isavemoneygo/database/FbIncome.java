/*
 * Wraps the Firestore "incomes" collection: creating, updating, flagging and deleting Income
 * documents, plus one-shot reads and live listeners over filtered queries. Writes return the
 * document id at once and report the outcome later through the listener's onRead or onError.
 * One-shot reads go through readList, which drops documents whose status is 2 or 3. Live queries
 * go through listen, which turns status-2 documents into onDelete calls, or through listenDeleted,
 * which reports status-2 documents as they are. The Firestore instance handed to the constructor
 * is the only state, and every call shares it.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.IncomeListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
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

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Calendar;

public class FbIncome {
    public static String INCOMES = "incomes";
    public static String TAG ="FbIncomeLogs";
    /**
     * Injected through the constructor and used by every method, so the instance must not be null.
     */
    FirebaseFirestore firestore;

    public FbIncome(FirebaseFirestore _firestore){
        firestore=_firestore;
    }

    /**
     * Overwrites the listed fields of an existing document with income.toMap() and refreshes
     * last_update first; the document must already exist, because Firestore update fails on a
     * missing document.
     */
    public String update(Income income, final OnEntryRead<Income> resultListener){
        // Without a usable gid there is no document to address, so the method returns "" and never
        // invokes the listener.
        if(!Util.validString(income.gid)){
            return "";
        }
        // Seconds since the epoch, truncated by integer division: 5,999 ms becomes 5.
        income.last_update = (int)(Calendar.getInstance().getTimeInMillis()/1000);
        firestore.collection(INCOMES).document(income.gid).update(income.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(INCOMES, "update success.");
                        // Hands back the same Income object that was passed in, now carrying the
                        // new last_update.
                        resultListener.onRead(income);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(INCOMES, "update failed.", e);
                        ISAError error = new ISAError();
                        // The code is the exception's hash code, not a Firestore status code. For
                        // a code of 77 the message reads "77 Update income failed." with the
                        // exception text appended directly after the full stop.
                        error.errorCode=e!=null?e.hashCode():0;
                        error.message=error.errorCode+" Update income failed."+e.getMessage();
                        error.description=error.message;
                        resultListener.onError(error);
                    }
                });
        // Returned synchronously, before the update has reached the server.
        return income.gid;
    }

    /**
     * Creates a new document with a client-generated id and reports the stored income through the
     * listener once the write succeeds.
     */
    public String write(Income income, final OnEntryRead<Income> resultListener){
        // document() with no path only builds a reference with a fresh random id; nothing is sent
        // until set is called.
        DocumentReference reference=firestore.collection(INCOMES).document();
        // The id is stored on the object before toMap runs, so the map and the object the listener
        // later receives both see it.
        income.gid=reference.getId();
        reference.set(income.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(INCOMES, "create success.");
                        resultListener.onRead(income);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(INCOMES, "create failed.", e);
                        ISAError error = new ISAError();
                        error.errorCode=e!=null?e.hashCode():0;
                        error.message=error.errorCode+" Add income failed."+e.getMessage();
                        error.description=error.message;
                        resultListener.onError(error);
                    }
                });
        // The id is known locally, so callers can use it before the asynchronous write finishes.
        return reference.getId();
    }

    /**
     * Changes only the "checked" field. Success and failure are only logged, so callers get no
     * result.
     */
    public void checkItem(String gid, int checked){
        if(Util.validString(gid)){
            firestore.collection(INCOMES).document(gid).update("checked", checked)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(INCOMES, "update checkItem success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(INCOMES, "update checkItem failed.", e);
                        }
                    });
        }
    }

    /**
     * Copies only income.invalid into the document's "invalid" field, leaving every other field as
     * it is.
     */
    public void valid(Income income){
        if(Util.validString(income.gid)){
            firestore.collection(INCOMES).document(income.gid).update("invalid", income.invalid)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(INCOMES, "update valid success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(INCOMES, "update valid failed.", e);
                        }
                    });
        }
    }

    /**
     * Removes the document itself. This is not the status-2 soft delete that the listeners and
     * readers look for.
     */
    public void delete(Income income){
        if(Util.validString(income.gid)){
            firestore.collection(INCOMES).document(income.gid).delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(INCOMES, "delete success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(INCOMES, "delete failed.", e);
                        }
                    });
        }
    }

    /**
     * Attaches a live listener and returns its registration; the caller must call remove() on it
     * to stop callbacks. The first event reports every matching document as ADDED, and later
     * events carry only the changes.
     */
    private ListenerRegistration listen(Query query, final OnEntryRead<Income> resultListener){
        return query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                // After an error Firestore delivers no further events to this listener, so the
                // caller gets onError once and nothing after it.
                if (e != null) {
                    Log.w(TAG, "listen:error", e);
                    Log.w(INCOMES, "Listen failed.", e);
                    ISAError error = new ISAError();
                    error.message=e.getMessage();
                    resultListener.onError(error);
                    return;
                }

                // Each change is mapped to a listener call on its own, so one event can trigger
                // several onRead and onDelete calls.
                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                    Income income;
                    switch (dc.getType()) {
                        case ADDED:
                            Log.d(TAG, "New income: " + dc.getDocument().getData());
                            income = dc.getDocument().toObject(Income.class);
                            // soft-deleted entries (status 2) are reported as deletions
                            if(income!=null && income.status!=2)
                                resultListener.onRead(income);
                            else if(income!=null)
                                resultListener.onDelete(income);
                            break;
                        case MODIFIED:
                            Log.d(TAG, "Updated income: " + dc.getDocument().getData());
                            income = dc.getDocument().toObject(Income.class);
                            if(income!=null && income.status!=2)
                                resultListener.onRead(income);
                            else if(income!=null)
                                resultListener.onDelete(income);
                            break;
                        // A removed document, or one that no longer matches the query, is always
                        // reported as a deletion, whatever its status.
                        case REMOVED:
                            Log.d(TAG, "Removed income: " + dc.getDocument().getData());
                            income = dc.getDocument().toObject(Income.class);
                            if(income!=null)
                                resultListener.onDelete(income);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Same event handling as listen but with no status filtering: every added or modified document
     * goes to onRead, including status-2 ones.
     */
    private ListenerRegistration listenDeleted(Query query, final OnEntryRead<Income> resultListener){
        return query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "listen:error", e);
                    Log.w(INCOMES, "Listen failed.", e);
                    ISAError error = new ISAError();
                    error.message=e.getMessage();
                    resultListener.onError(error);
                    return;
                }

                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                    Income income;
                    switch (dc.getType()) {
                        case ADDED:
                            Log.d(TAG, "New income: " + dc.getDocument().getData());
                            income = dc.getDocument().toObject(Income.class);
                            if(income!=null)
                                resultListener.onRead(income);
                            break;
                        // A soft-deleted income whose fields change but still match the query
                        // arrives here and is reported again through onRead.
                        case MODIFIED:
                            Log.d(TAG, "Updated income: " + dc.getDocument().getData());
                            income = dc.getDocument().toObject(Income.class);
                            if(income!=null)
                                resultListener.onRead(income);
                            break;
                        // With the status == 2 query from getSoftDeletedIncomes, an income
                        // restored to another status leaves the result set and is reported here
                        // through onDelete.
                        case REMOVED:
                            Log.d(TAG, "Removed income: " + dc.getDocument().getData());
                            income = dc.getDocument().toObject(Income.class);
                            if(income!=null)
                                resultListener.onDelete(income);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Runs the query once and delivers the whole filtered result in a single onRead call.
     */
    private void readList(Query query, final OnListOfEntryRead<Income> resultListener){
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documents) {
                ArrayList<Income> list= new ArrayList<>();
                for(QueryDocumentSnapshot document:documents){
                    if(document.toObject(Income.class) != null) {
                        Income income = document.toObject(Income.class);
                        // Status 2 and status 3 entries are both dropped, so the list can be
                        // shorter than the query result. Status 3 is not filtered by listen.
                        if(income.status!=2 && income.status!=3)
                            list.add(income);
                    }
                }
                // An empty or fully filtered result still calls onRead, with an empty list.
                resultListener.onRead(list);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(INCOMES, "Listen failed.", e);
                ISAError error = new ISAError();
                error.message=e.getMessage();
                resultListener.onError(error);
            }
        });
    }

    /**
     * Adds up the amount of every income on the account, with no status filtering, so soft-deleted
     * entries are included.
     */
    public void getTotalIncomeForAccount(String account_gid, final IncomeListener.OnTotalIncomeListener resultListener){
        Query query=firestore.collection(INCOMES).whereEqualTo("account_gid", account_gid);
        query = query.orderBy("insert_date", Query.Direction.DESCENDING);
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documents) {
                double total=0.0;
                for(QueryDocumentSnapshot document:documents){
                    Income income = document.toObject(Income.class);
                    if(income!=null){
                        // Amounts of 100.5 and 20 give 120.5; the orderBy has no effect on the
                        // sum.
                        total+=income.amount;
                    }
                }
                resultListener.onRead(total);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(INCOMES, "Listen failed.", e);
                // A failed read reports a total of 0.0, so the caller cannot tell it apart from an
                // account with no incomes.
                resultListener.onRead(0.0);
            }
        });
    }

    /**
     * Live, newest-first view of one account's incomes; status-2 entries arrive as deletions.
     */
    public ListenerRegistration forAccount(String account_gid, final OnEntryRead<Income> incomeOnListOfEntryRead) {
        Query query=firestore.collection(INCOMES).whereEqualTo("account_gid", account_gid);
        query = query.orderBy("insert_date", Query.Direction.DESCENDING);
        return listen(query, incomeOnListOfEntryRead);
    }

    /**
     * One-shot read of incomes whose "today_transactions" field equals the given string exactly,
     * newest first, without status 2 or 3.
     */
    public void forForDay(String day, final OnListOfEntryRead<Income> incomeOnListOfEntryRead) {
        Query query=firestore.collection(INCOMES).whereEqualTo("today_transactions", day);
        query = query.orderBy("insert_date", Query.Direction.DESCENDING);
        readList(query, incomeOnListOfEntryRead);
    }

    /**
     * If the document is missing, or its status is 2 or 3, neither onRead nor onError is called,
     * so callers must not wait for a reply.
     */
    public void get(final String gid, final OnEntryRead<Income> resultListener) {
        this.firestore.collection(INCOMES).document(gid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot aDocument) {
                        Income income = aDocument.toObject(Income.class);
                        if(income!=null && income.status!=2 && income.status!=3)
                            resultListener.onRead(income);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(INCOMES, "Listen failed.", e);
                ISAError error = new ISAError();
                error.message=e.getMessage();
                resultListener.onError(error);
            }
        });
    }

    public void getFromChildGid(final String gid, final OnEntryRead<Income> resultListener) {
        this.firestore.collection(INCOMES).document(gid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot aDocument) {
                        Income income = aDocument.toObject(Income.class);
                        if(income!=null && income.status!=2 && income.status!=3) {
                            // The gid is taken from the document id rather than from stored
                            // fields, so the returned object always carries the id it was read
                            // under.
                            income.gid=aDocument.getId();
                            resultListener.onRead(income);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(INCOMES, "Listen failed.", e);
                ISAError error = new ISAError();
                error.message=e.getMessage();
                resultListener.onError(error);
            }
        });
    }

    /**
     * One-shot, title-sorted list of a budget's incomes, excluding status 2 and 3.
     */
    public void forBudget(String budget_gid, final OnListOfEntryRead<Income> incomeOnListOfEntryRead) {
        Query query=firestore.collection(INCOMES).whereEqualTo("budget_gid", budget_gid);
        query = query.orderBy("title", Query.Direction.ASCENDING);
        readList(query, incomeOnListOfEntryRead);
    }

    /**
     * No orderBy, so the list arrives in Firestore's default document-id order.
     */
    public void forPayer(String payer_gid, final OnListOfEntryRead<Income> incomeOnListOfEntryRead) {
        Query query=firestore.collection(INCOMES).whereEqualTo("payer_gid", payer_gid);
        readList(query, incomeOnListOfEntryRead);
    }

    /**
     * Both bounds are inclusive: a transaction_date equal to date_from or to date_up_to is
     * included. The filter compares numbers, so the stored field must be numeric too.
     */
    public void incomesForUser(String user_gid, long date_from, long date_up_to, final OnListOfEntryRead<Income> incomeOnListOfEntryRead){
        Query query=firestore.collection(INCOMES).whereEqualTo("user_gid", user_gid)
                .whereGreaterThanOrEqualTo("transaction_date", date_from)
                .whereLessThanOrEqualTo("transaction_date", date_up_to);
        readList(query, incomeOnListOfEntryRead);
    }

    /**
     * Live feed of this user's status-2 incomes; the returned registration must be removed to stop
     * it.
     */
    public ListenerRegistration getSoftDeletedIncomes(String user_gid, final OnEntryRead<Income> incomeOnEntryRead){
        Query query=firestore.collection(INCOMES).whereEqualTo("status", 2).whereEqualTo("user_gid", user_gid);
        return listenDeleted(query, incomeOnEntryRead);
    }

    /**
     * Live counterpart of forBudget. Unlike forBudget it reports status-3 entries through onRead
     * and status-2 ones through onDelete.
     */
    public ListenerRegistration forBudgetSync(String budget_gid, final OnEntryRead<Income> incomeOnEntryRead) {
        Query query=firestore.collection(INCOMES).whereEqualTo("budget_gid", budget_gid);
        query = query.orderBy("title", Query.Direction.ASCENDING);
        return listen(query, incomeOnEntryRead);
    }
}
