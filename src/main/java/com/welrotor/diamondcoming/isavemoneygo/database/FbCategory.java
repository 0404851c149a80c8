/*
 * Reads and writes budget categories in a Firestore collection and reports results through
 * callback listeners, never by return value except for ids. One-shot methods (write, update, get,
 * the budget queries, valid, delete) run a single task and report once through OnEntryRead or
 * OnListOfEntryRead. The Sync and soft-deleted methods attach live snapshot listeners that keep
 * calling back until the returned ListenerRegistration is removed. A status of 2 marks a
 * soft-deleted category, and every read path filters or routes on it, while delete removes the
 * document outright.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.facebook.FacebookSdk;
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
import java.util.Map;

public class FbCategory {
    /**
     * Serves both as the Firestore collection name and as the log tag for every message in this
     * class.
     */
    public static String CATEGORIES = "categories";



    /**
     * Supplied once by the constructor and shared by all queries and writes; nothing here creates
     * or replaces it.
     */
    FirebaseFirestore firestore;


    public FbCategory(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Creates a new category document and returns its id at once, before the network write
     * finishes; the listener later gets either onRead with the same category or onError.
     */
    public String write(final Category category, final OnEntryRead<Category> listener) {
        // document() with no argument makes a fresh auto-id reference locally, so the id is known
        // without waiting for the server.
        final DocumentReference document = firestore.collection(CATEGORIES).document();
        // gid is set on the category before toMap is called below, so the map written holds the
        // generated id.
        category.gid = document.getId();
        // The owner id comes from stored preferences, read through the Facebook SDK's application
        // context rather than a passed-in context.
        category.user_gid = new MyPreferences(FacebookSdk.getApplicationContext()).getUserIdentifier();
        document.set(category.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(CATEGORIES, "create success.");
                        listener.onRead(category);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(CATEGORIES, "write failed.", e);

                        ISAError error = new ISAError();
                        // The error code is the exception's hash code, so it identifies this
                        // exception object, not a category of failure.
                        error.errorCode = e != null ? e.hashCode() : 0;
                        error.message = error.description = error.errorCode + " Add category failed." + e.getMessage();
                        listener.onError(error);
                    }
                });

        return document.getId();
    }

    /**
     * Overwrites the listed fields of an existing category; a category whose gid fails
     * Util.validString returns "" at once, and its listener is never called.
     */
    public String update(final Category category, final OnEntryRead<Category> listener) {
        if (!Util.validString(category.gid)) {
            return "";
        }
        // Stamps the update time in whole seconds; integer division drops the milliseconds, so
        // 5,500 ms becomes 5.
        category.last_update = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        Map<String, Object> map = category.toMap();
        // Firestore's update, unlike set, fails when the document does not exist, so an unknown
        // gid ends in onError rather than creating a document.
        firestore.collection(CATEGORIES).document(category.gid).update(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(CATEGORIES, "update success.");
                        listener.onRead(category);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(CATEGORIES, "update failed.", e);

                        ISAError error = new ISAError();
                        error.errorCode = e != null ? e.hashCode() : 0;
                        error.message = error.description = error.errorCode + " Add update failed." + e.getMessage();
                        listener.onError(error);
                    }
                });
        return category.gid;
    }

    /**
     * Fetches one category by id; the listener hears onRead only for an existing, non-deleted
     * category.
     */
    public void get(final String gid, final OnEntryRead<Category> listener) {
        firestore.collection(CATEGORIES).document(gid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot document) {
                        // toObject yields null for a document that does not exist.
                        Category category = document.toObject(Category.class);
                        // A missing or soft-deleted document produces neither onRead nor onError,
                        // so a caller waiting on this listener gets no callback in that case.
                        if (category != null && category.status != 2) {
                            listener.onRead(category);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(CATEGORIES, "Listen failed.", e);

                ISAError error = new ISAError();
                error.message = e.getMessage();
                listener.onError(error);
            }
        });
    }

    /**
     * Lists a budget's categories sorted by title A to Z, with soft-deleted ones left out, as one
     * list delivered once.
     */
    public void getForBudget(String budget_gid, final OnListOfEntryRead<Category> listener) {
        Query query = firestore.collection(CATEGORIES)
                .whereEqualTo("budget_gid", budget_gid)
                .orderBy("title", Query.Direction.ASCENDING);
        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ArrayList<Category> categories = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            if (doc.toObject(Category.class) != null) {
                                Category category = doc.toObject(Category.class);
                                // Soft-deleted rows are dropped on the client, so the list can be
                                // empty even when the budget has documents.
                                if (category.status != 2) {
                                    categories.add(category);
                                }
                            }
                        }
                        // The list is delivered even when empty, so the caller always gets exactly
                        // one onRead or one onError.
                        listener.onRead(categories);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(CATEGORIES, "Listen failed.", e);

                ISAError error = new ISAError();
                error.message = e.getMessage();
                listener.onError(error);
            }
        });
    }


    /**
     * Same filtering as getForBudget, but ordered by insert_date newest first.
     */
    public void getCategoriesBudget(String budget_gid, final OnListOfEntryRead<Category> listener) {
        Query query = firestore.collection(CATEGORIES)
                .whereEqualTo("budget_gid", budget_gid).orderBy("insert_date", Query.Direction.DESCENDING);
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                ArrayList<Category> models = new ArrayList<>();
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    if (doc.toObject(Category.class) != null) {
                        Category category = doc.toObject(Category.class);
                        if (category.status != 2) {
                            models.add(category);
                        }
                    }
                }
                listener.onRead(models);
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(CATEGORIES, "Listen failed.", e);

                        ISAError error = new ISAError();
                        error.message = e.getMessage();
                        listener.onError(error);
                    }
                });
    }

    /**
     * Returns only the gids of a budget's non-deleted categories, newest first by insert_date.
     */
    public void getCategoriesBudgetKey(String budget_gid, final OnListOfEntryRead<String> listener) {
        Query query = firestore.collection(CATEGORIES)
                .whereEqualTo("budget_gid", budget_gid).orderBy("insert_date", Query.Direction.DESCENDING);
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                ArrayList<String> models = new ArrayList<>();
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    // Each document is converted twice, once for the status check and once for the
                    // gid.
                    if (doc.toObject(Category.class).status != 2) {
                        models.add(doc.toObject(Category.class).gid);
                    }
                }
                listener.onRead(models);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(CATEGORIES, "Listen failed.", e);

                ISAError error = new ISAError();
                error.message = e.getMessage();
                listener.onError(error);
            }
        });
    }

    /**
     * Starts a live listener for this user's soft-deleted categories; the returned registration
     * must be removed to stop callbacks.
     */
    public ListenerRegistration getSoftDeletedCategories(String user_gid, final OnEntryRead<Category> listener) {
        Query query = firestore.collection(CATEGORIES)
                .whereEqualTo("status", 2)
                .whereEqualTo("user_gid",user_gid);
        // listenSoftDeleted inverts the usual mapping, so onRead here means a category in the
        // deleted state.
        return listenSoftDeleted(query, listener);
    }

    /**
     * Live version of getForBudget: the first event reports every matching category as ADDED, and
     * later events report changes until the registration is removed.
     */
    public ListenerRegistration getForBudgetSync(String budget_gid, OnEntryRead<Category> listener) {
        Query query = firestore.collection(CATEGORIES).whereEqualTo("budget_gid", budget_gid)
                .orderBy("title", Query.Direction.ASCENDING);
        return listen(query, listener);
    }

    public ListenerRegistration getSync(String gid, OnEntryRead<Category> listener) {
        // Matches on the gid field stored inside the document, not on the document id, so it
        // relies on write having stored gid.
        Query query = firestore.collection(CATEGORIES).whereEqualTo("gid", gid);
        return listen(query, listener);
    }



    // status 2 marks a soft-deleted category, which is reported as deleted here
    private ListenerRegistration listen(Query query, OnEntryRead<Category> listener) {
        // Translates each snapshot's document changes into onRead or onDelete calls, one per
        // changed category, in the order Firestore lists them.
        return query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                // On error the snapshot is ignored and only onError is called.
                if (e != null) {
                    Log.w(CATEGORIES, "listen:error", e);
                    Log.w(CATEGORIES, "Listen failed.", e);

                    ISAError error = new ISAError();
                    error.message = e.getMessage();
                    listener.onError(error);
                    return;
                }
                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                    Category category;
                    switch (dc.getType()) {
                        case ADDED:
                            Log.d(CATEGORIES, "New category: " + dc.getDocument().getData());
                            category = dc.getDocument().toObject(Category.class);
                            // Documents without a title are skipped entirely, so they never reach
                            // the listener.
                            if (category != null && category.title != null) {
                                if (category.status != 2) {
                                    listener.onRead(category);
                                } else {
                                    listener.onDelete(category);
                                }
                            }
                            break;
                        case MODIFIED:
                            Log.d(CATEGORIES, "Updated category: " + dc.getDocument().getData());
                            category = dc.getDocument().toObject(Category.class);
                            if (category != null && category.title != null) {
                                // A category edited to status 2 comes through as MODIFIED and is
                                // sent to onDelete, so soft deletion looks like removal to the
                                // caller.
                                if (category.status != 2) {
                                    listener.onRead(category);
                                } else {
                                    listener.onDelete(category);
                                }
                            }
                            break;
                        case REMOVED:
                            Log.d(CATEGORIES, "Removed category: " + dc.getDocument().getData());
                            category = dc.getDocument().toObject(Category.class);
                            // A REMOVED change arises from a hard delete or from a document
                            // leaving the query's filter; both go to onDelete.
                            if (category != null && category.title != null) {
                                listener.onDelete(category);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Same change handling as listen, but with the status test reversed: status 2 is reported
     * through onRead and any other status through onDelete.
     */
    private ListenerRegistration listenSoftDeleted(Query query, OnEntryRead<Category> listener) {
        return query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(CATEGORIES, "listen:error", e);
                    Log.w(CATEGORIES, "Listen failed.", e);

                    ISAError error = new ISAError();
                    error.message = e.getMessage();
                    listener.onError(error);
                    return;
                }
                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                    Category category;
                    switch (dc.getType()) {
                        case ADDED:
                            Log.d(CATEGORIES, "New category: " + dc.getDocument().getData());
                            category = dc.getDocument().toObject(Category.class);
                            // The query only matches status 2, so the else branch is reached only
                            // if a document with another status appears in the snapshot.
                            if (category != null && category.title != null) {
                                if (category.status == 2) {
                                    listener.onRead(category);
                                } else {
                                    listener.onDelete(category);
                                }
                            }
                            break;
                        // On MODIFIED, this follows the same mapping as ADDED: status 2 goes to
                        // onRead and any other status goes to onDelete.
                        case MODIFIED:
                            Log.d(CATEGORIES, "Updated category: " + dc.getDocument().getData());
                            category = dc.getDocument().toObject(Category.class);
                            if (category != null && category.title != null) {
                                if (category.status == 2) {
                                    listener.onRead(category);
                                } else {
                                    listener.onDelete(category);
                                }
                            }
                            break;
                        case REMOVED:
                            Log.d(CATEGORIES, "Removed category: " + dc.getDocument().getData());
                            // A category restored from status 2 no longer matches the query, so it
                            // arrives as REMOVED and is reported through onDelete.
                            category = dc.getDocument().toObject(Category.class);
                            if (category != null && category.title != null) {
                                listener.onDelete(category);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Writes only the invalid flag of an existing category; other fields and last_update stay as
     * they are.
     */
    public void valid(Category category) {
        if (!Util.validString(category.gid)) {
            return;
        }
        // There is no listener, so the outcome is only logged and the caller cannot learn whether
        // the write succeeded.
        firestore.collection(CATEGORIES).document(category.gid).update("invalid", category.invalid)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(CATEGORIES, "update valid success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(CATEGORIES, "update valid failed.", e);
                    }
                });

    }

    /**
     * Removes the document outright instead of setting status 2; live listeners on a matching
     * query then see REMOVED and call onDelete.
     */
    public void delete(Category category) {
        // A category without a valid gid is ignored silently, and no Firestore call is made.
        if (!Util.validString(category.gid)) {
            return;
        }
        firestore.collection(CATEGORIES).document(category.gid).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(CATEGORIES, "delete success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(CATEGORIES, "delete failed.", e);
                    }
                });

    }
}
