/*
 * Reads and writes budget data in Firestore across three collections: budgets, per-user budget
 * links, and budget editors. Creating a budget writes the budget document under a locally
 * generated id. On success, when the budget has a valid owner, it also registers that owner as an
 * editor and as a linked user, then calls back. A status of 2 marks an entry as soft-deleted:
 * one-shot reads drop such entries, most live listeners send them to onDelete, and the
 * soft-deleted listeners invert that. One-shot list reads turn a failure into an empty list, while
 * write, update and the snapshot listeners report failures through onError.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnDocRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OneDocRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.BudgetEditor;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import app.log.TaggedLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class FbBudget {
    /**
     * Collection names that serve as Firestore paths and as log tags. They are mutable statics, so
     * reassigning one redirects every later call on every instance.
     */
    public static String BUDGETS = "budgets";
    public static String USER_OWN_BUDGETS = "user_own_budgets";
    public static String BUDGET_EDITORS = "budget_editors";
    public static String TAG = "TraceLoadBudget";

    /**
     * Set once by the constructor; every query and write in the class goes through this handle.
     */
    FirebaseFirestore firestore;

    TaggedLogger logger = new TaggedLogger("FbBudget");

    public FbBudget(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Creates a budget document, then hands off to onBudgetCreated, which adds the owner-side
     * records before the callback fires. A failure goes to callback.onError instead.
     */
    public void write(Budget budget, OnEntryRead<Budget> callback){
        DocumentReference documentReference = firestore.collection(BUDGETS).document();
        // The id is taken before the write so it is stored inside the document as its own gid
        // field, which get, getSync and getSoftDeleted query on.
        budget.gid = documentReference.getId();

        documentReference.set(budget.toMap()).addOnSuccessListener(
                aVoid -> onBudgetCreated(budget, callback, aVoid)
        ).addOnFailureListener(e -> {
            Log.w(BUDGETS, "create failed.", e);
            ISAError error = new ISAError();
            // The code is the exception object's hash, so it identifies this one failure instance
            // rather than a kind of failure.
            error.errorCode = e.hashCode();
            error.message = error.errorCode + " Update budget failed.";
            error.description = error.errorCode + " Update budget failed.";
            callback.onError(error);
        });
    }

    /**
     * Opens a live query on the stored gid field rather than a document lookup. A budget with
     * status 2 is reported through onDelete. An empty result is reported as a "No Document Found"
     * error. Call remove() on the returned registration to stop listening.
     */
    public ListenerRegistration get(String gid, OnEntryRead<Budget> callback){

        Query documentReference = firestore.collection(BUDGETS).whereEqualTo("gid", gid);

        return listenBudgets(documentReference, callback, false);
    }

    /**
     * Runs the same query as get, but routes events through handleBudgetSnapshot, which has no
     * empty-result check, so a gid with no match produces no callback at all.
     */
    public ListenerRegistration getSync(String gid, OnEntryRead<Budget> callback){

        Query documentReference = firestore.collection(BUDGETS).whereEqualTo("gid", gid);
        return documentReference.addSnapshotListener((snapshot, e) -> handleBudgetSnapshot(callback, snapshot, e));
    }



    /**
     * Inverse of get: only a budget whose status is 2 reaches onRead, and any other status is sent
     * to onDelete.
     */
    public ListenerRegistration getSoftDeleted(String gid, OnEntryRead<Budget> callback){
        Query documentReference = firestore.collection(BUDGETS).whereEqualTo("gid", gid);
        return listenBudgets(documentReference, callback, true);
    }

    /**
     * Runs a one-shot read of budgets owned by the user, skipping soft-deleted ones. Because a
     * failed read also yields an empty list, the caller cannot tell a failure from having no
     * budgets.
     */
    public void getAllUserBudgets(String user_gid, OnListOfEntryRead<Budget> callback){
        firestore.collection(BUDGETS).whereEqualTo("owner", user_gid).get()
                .addOnSuccessListener(documentSet -> {
                    ArrayList<Budget> budgets = new ArrayList<>();

                    for (DocumentSnapshot document: documentSet.getDocuments()) {
                        Budget budget = document.toObject(Budget.class);
                        if(budget != null && budget.status != 2)
                            budgets.add(budget);
                    }
                    callback.onRead(budgets);
                }).addOnFailureListener(e -> callback.onRead(new ArrayList<>()));
    }

    public void update(Budget budget, OnEntryRead<Budget> callback){
        // An invalid gid returns without calling the callback at all, so the caller gets neither
        // onRead nor onError.
        if(!Util.validString(budget.gid)) return;

        // Converts milliseconds to whole seconds so the value fits in an int; for example,
        // 1,700,000,000,123 ms becomes 1,700,000,000 s, below the int limit of 2,147,483,647.
        int time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        budget.last_update = time;

        Map<String, Object> map = budget.toMap();

        // Firestore's update only works on an existing document, so updating a gid that was never
        // written ends in the failure branch. On success, the callback receives the same object
        // with its new last_update.
        firestore.collection(BUDGETS).document(budget.gid).update(map).addOnSuccessListener(aVoid -> {
            Log.d(BUDGETS, "update success.");
            callback.onRead(budget);
        }).addOnFailureListener(e -> {
            Log.w(BUDGETS, "update failed.", e);
            ISAError error = new ISAError();
            error.errorCode = e != null ? e.hashCode() : 0;
            error.message = error.errorCode+" Update budget failed.";
            error.description = error.errorCode+" Update budget failed.";
            callback.onError(error);
        });
    }

    /**
     * Hard-deletes the budget document, with no callback to the caller; a failure is only logged
     * through onDeleteFailed.
     */
    public void delete(String budget_gid){
        if (!Util.validString(budget_gid)) return;

        firestore.collection(BUDGETS).document(budget_gid).delete().addOnSuccessListener(aVoid -> {
            Log.d(BUDGETS,"delete success.");
        }).addOnFailureListener(e -> onDeleteFailed(e));

    }

    /**
     * Changes only status and last_update, leaving the rest of the document as it is. Passing 2
     * hides the budget from the filtering reads and makes the live listeners report it as deleted.
     * There is no gid check and no result callback.
     */
    public void setSoftDelete(String budget_gid, int status){
        Map<String, Object> data = new HashMap<>();
        data.put("status", status);
        data.put("last_update", (int) (Calendar.getInstance().getTimeInMillis() / 1000));
        firestore.collection(BUDGETS).document(budget_gid).update(data);
    }

    /**
     * Live listener for editor documents that, unlike readBudgetEditors, does no status filtering.
     * Added and modified editors go to onRead, and removed ones go to onDelete.
     */
    private ListenerRegistration listenEditors(Query documentReference, OnEntryRead<BudgetEditor> callback){

        return documentReference.addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
                        if (e != null) {
                            logger.errorWithException(BUDGETS+" Listen failed.", e);
                            ISAError error = new ISAError();
                            error.message = e.getMessage();
                            error.description = e.getMessage();
                            callback.onError(error);
                            return;
                        }

                        // Every empty snapshot, including the first one for a budget with no
                        // editors yet, is sent to onError as "No Document Found".
                        if (querySnapshot != null && !querySnapshot.isEmpty()) {
                            for (DocumentChange dc : querySnapshot.getDocumentChanges()) {
                                switch (dc.getType()) {
                                    case ADDED:
                                    case MODIFIED:
                                        logger.infoWithArg(BUDGETS, "Editor: " + dc.getDocument().getData());

                                        BudgetEditor editor = dc.getDocument().toObject(BudgetEditor.class);
                                        if (editor != null) callback.onRead(editor);
                                        break;
                                    case REMOVED:
                                        logger.infoWithArg(BUDGETS, "Editor: " + dc.getDocument().getData());
                                        editor = dc.getDocument().toObject(BudgetEditor.class);
                                        if (editor != null) callback.onDelete(editor);
                                        break;
                                }
                            }

                        }else{
                            ISAError error = new ISAError();
                            error.message = "No Document Found";
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * Setting unread to false takes the link out of the getUserNewAvailableBudgets query, so that
     * listener then gets a REMOVED change for it.
     */
    public void updateLastOpened(String user_budget_gid){
        Map<String, Object> data = new HashMap<>();
        data.put("last_used", Util.getTimeStamp());
        data.put("unread", false);
        firestore.collection(USER_OWN_BUDGETS).document(user_budget_gid).update(data);
    }

    /**
     * Writes only active and last_update on the user's link document, without a callback. The
     * timestamp comes from Util.getTimeStamp rather than the seconds computation used for budgets.
     */
    public void updateActive(String user_budget_gid, int active){
        Map<String, Object> data = new HashMap<>();
        data.put("active", active);
        data.put("last_update", Util.getTimeStamp());
        firestore.collection(USER_OWN_BUDGETS).document(user_budget_gid).update(data);
    }

    /**
     * Fetches by document id, not by the gid field. The callback runs only when the document
     * exists; a missing document or a failed read produces no call.
     */
    public void getByGid(String budget_gid, OneDocRead<Budget> callback){
        firestore.collection(BUDGETS).document(budget_gid).get().addOnSuccessListener(snapshot -> {
            if(snapshot.exists()){
                callback.onRead(snapshot.toObject(Budget.class));
            }
        });
    }

    // Budgets that do not match the requested status (soft-deleted or not) are reported as deleted.
    private ListenerRegistration listenBudgets(Query documentReference, OnEntryRead<Budget> callback, boolean getDeleted){

        return documentReference.addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
                        if (e != null) {
                            logger.errorWithException(BUDGETS+" Listen failed.", e);
                            ISAError error = new ISAError();
                            error.message = e.getMessage();
                            error.description = e.getMessage();
                            callback.onError(error);
                            return;
                        }

                        // An empty result becomes an error, so get on a gid with no match calls
                        // onError with "No Document Found" instead of staying silent.
                        if (querySnapshot != null && !querySnapshot.isEmpty()) {
                            for (DocumentChange dc : querySnapshot.getDocumentChanges()) {
                                logger.infoWithArg("TraceLoadBudgetNew", dc.toString());
                                switch (dc.getType()) {
                                    case ADDED:
                                    case MODIFIED:
                                        logger.infoWithArg(BUDGETS, "Editor: " + dc.getDocument().getData());

                                        Budget budget = dc.getDocument().toObject(Budget.class);
                                        if (budget != null ) {
                                            if(getDeleted){
                                                if(budget.status == 2) callback.onRead(budget);
                                                else callback.onDelete(budget);
                                            }
                                            else{ if(budget.status != 2) callback.onRead(budget); else callback.onDelete(budget);}
                                        }
                                        break;
                                    // A removed document is always reported through onDelete,
                                    // whatever its status and whatever getDeleted asks for.
                                    case REMOVED:
                                        logger.infoWithArg(BUDGETS, "Editor: " + dc.getDocument().getData());
                                        budget = dc.getDocument().toObject(Budget.class);
                                        if (budget != null ) callback.onDelete(budget);
                                        break;
                                }
                            }

                        }else{
                            ISAError error = new ISAError();
                            error.message = "No Document Found";
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * Creates a new link document each time, without checking for an existing one. Calling it
     * twice for the same user and budget therefore leaves two links, which is why
     * lookUpBudgetForUser returns a list. The write is fire-and-forget.
     */
    public void addBudgetForUSer(String user_gid, Budget budget, int last_used, boolean is_new){
        DocumentReference documentReference = firestore.collection(USER_OWN_BUDGETS).document();

        UserOwnBudget userOwnBudget = new UserOwnBudget();
        userOwnBudget.gid = documentReference.getId();
        userOwnBudget.userGid = user_gid;
        userOwnBudget.budgetGid = budget.gid;
        userOwnBudget.start_date = budget.start_date;
        userOwnBudget.end_date = budget.end_date;
        userOwnBudget.last_used = last_used;
        // The link's title is copied from the budget's comment at creation time, and later budget
        // updates do not change it.
        userOwnBudget.budgetTitle = budget.comment;
        // onBudgetCreated passes false, so the owner's own new budget never appears in the
        // getUserNewAvailableBudgets query.
        userOwnBudget.unread = is_new;

        documentReference.set(userOwnBudget.toMap());
    }

    /**
     * Returns the same set of links as getUserBudgets but without ordering. Soft-deleted links are
     * dropped, and a failure yields an empty list.
     */
    public void getAllBudget(String gid, OnListOfEntryRead<UserOwnBudget> callback){
        firestore.collection(USER_OWN_BUDGETS).whereEqualTo("userGid", gid).get()
                .addOnSuccessListener(snapshot -> {
                    ArrayList<UserOwnBudget> budgets = new ArrayList<>();
                    for (DocumentSnapshot document: snapshot.getDocuments()) {
                        UserOwnBudget budget = document.toObject(UserOwnBudget.class);
                        if(budget != null && budget.status != 2)
                            budgets.add(budget);
                    }
                    callback.onRead(budgets);
                }).addOnFailureListener(e -> callback.onRead(new ArrayList<>()));
    }

    private void onDeleteFailed(Exception e) {
        logger.errorWithException(BUDGETS+" delete failed.", e);
    }

    /**
     * Returns the user's non-soft-deleted links with the newest start_date first. As with the
     * other list reads, a failure gives an empty list.
     */
    public void getUserBudgets(String user_gid, OnListOfEntryRead<UserOwnBudget> callback){
        firestore.collection(USER_OWN_BUDGETS).whereEqualTo("userGid", user_gid)
                .orderBy("start_date", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(snapshot -> {
                    ArrayList<UserOwnBudget> budgets = new ArrayList<>();
                    for (DocumentSnapshot document: snapshot.getDocuments()) {
                        UserOwnBudget budget = document.toObject(UserOwnBudget.class);
                        if(budget != null && budget.status != 2) budgets.add(budget);
                    }
                    callback.onRead(budgets);
                }).addOnFailureListener(e -> callback.onRead(new ArrayList<>()));
    }

    /**
     * Returns every live link between this user and this budget. An empty list means the budget is
     * not shared with the user, is soft-deleted for them, or the read failed.
     */
    public void lookUpBudgetForUser(String user_gid, String budget_gid, OnListOfEntryRead<UserOwnBudget> callback){
        firestore.collection(USER_OWN_BUDGETS).whereEqualTo("userGid", user_gid)
                .whereEqualTo("budgetGid", budget_gid).get()
                .addOnSuccessListener(snapshot -> {
                    ArrayList<UserOwnBudget> budgets = new ArrayList<>();
                    for (DocumentSnapshot document: snapshot.getDocuments()) {
                        UserOwnBudget budget = document.toObject(UserOwnBudget.class);
                        if(budget != null && budget.status != 2) budgets.add(budget);
                    }
                    callback.onRead(budgets);
                }).addOnFailureListener(e -> callback.onRead(new ArrayList<>()));
    }

    /**
     * A budget with status 2 goes to onDelete instead of onRead, so a soft delete looks like a
     * removal to the listener. There is no empty-result branch, so an empty snapshot produces no
     * callback.
     */
    private void handleBudgetSnapshot(OnEntryRead<Budget> callback, QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
        if (e != null) {
            logger.errorWithException(BUDGETS+" Listen failed.", e);
            ISAError error = new ISAError();
            error.message = e.getMessage();
            error.description = e.getMessage();
            callback.onError(error);
            return;
        }

        for (DocumentChange dc : querySnapshot.getDocumentChanges()) {
            switch (dc.getType()) {
                case ADDED:
                    logger.infoWithArg(BUDGETS, "New Budget: " + dc.getDocument().getData());
                    Budget budget = dc.getDocument().toObject(Budget.class);
                    if (budget != null && budget.status != 2) {
                        callback.onRead(budget);
                    } else {
                        callback.onDelete(budget);
                    }
                    break;
                case MODIFIED:
                    logger.infoWithArg(BUDGETS, "Updated Budget: " + dc.getDocument().getData());

                    budget = dc.getDocument().toObject(Budget.class);
                    if (budget != null && budget.status != 2) {
                        callback.onRead(budget);
                    } else {
                        callback.onDelete(budget);
                    }
                    break;
                case REMOVED:
                    logger.infoWithArg(BUDGETS, "Removed Budget: " + dc.getDocument().getData());
                    budget = dc.getDocument().toObject(Budget.class);
                    if (budget != null) callback.onDelete(budget);
                    break;
            }
        }
    }

    /**
     * Uses the same routing as handleBudgetSnapshot, applied to the user's link documents. The
     * error path fills only message, leaving description unset.
     */
    private void handleUserBudgetSnapshot(OnEntryRead<UserOwnBudget> callback, QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
        if (e != null) {
            logger.errorWithException(USER_OWN_BUDGETS+" listen:error", e);
            logger.errorWithException(USER_OWN_BUDGETS+" Listen failed.", e);
            ISAError error = new ISAError();
            error.message = e.getMessage();
            callback.onError(error);
            return;
        }

        for (DocumentChange dc : querySnapshot.getDocumentChanges()) {
            switch (dc.getType()) {
                case ADDED:
                    Log.d(USER_OWN_BUDGETS, "New USER_OWN_BUDGETS::: " + dc.getDocument().getData());
                    UserOwnBudget budget = dc.getDocument().toObject(UserOwnBudget.class);

                    if (budget != null) {
                        if (budget.status != 2)
                            callback.onRead(budget);
                        else
                            callback.onDelete(budget);
                    }
                    break;
                case MODIFIED:
                    Log.d(USER_OWN_BUDGETS, "Updated USER_OWN_BUDGETS::: " + dc.getDocument().getData());
                    budget = dc.getDocument().toObject(UserOwnBudget.class);
                    if (budget.status != 2)
                        callback.onRead(budget);
                    else
                        callback.onDelete(budget);
                    break;
                case REMOVED:
                    Log.d(USER_OWN_BUDGETS, "Removed USER_OWN_BUDGETS::: " + dc.getDocument().getData());

                    budget = dc.getDocument().toObject(UserOwnBudget.class);
                    if (budget != null)
                        callback.onDelete(budget);
                    break;
            }
        }
    }

    /**
     * Listener for links still flagged unread. It reports the first arrival of a live link, and it
     * uses local status values to tell a change apart from the link leaving the unread set.
     */
    private void handleNewAvailableSnapshot(OnEntryRead<UserOwnBudget> callback, QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
        if (e != null) {
            Log.w(USER_OWN_BUDGETS, "listen:error", e);
            Log.w(USER_OWN_BUDGETS, "Listen failed.", e);
            ISAError error = new ISAError();
            error.message = e.getMessage();
            callback.onError(error);
            return;
        }

        for (DocumentChange dc : querySnapshot.getDocumentChanges()) {
            switch (dc.getType()) {
                case ADDED:
                    logger.infoWithArg(USER_OWN_BUDGETS, "New USER_OWN_BUDGETS::: " + dc.getDocument().getData());

                    UserOwnBudget budget = dc.getDocument().toObject(UserOwnBudget.class);

                    // A link that is already soft-deleted when it first appears is ignored rather
                    // than reported as deleted.
                    if (budget != null &&  budget.status != 2){
                        callback.onRead(budget);
                    }
                    break;
                case MODIFIED:
                    logger.infoWithArg(USER_OWN_BUDGETS, "Updated USER_OWN_BUDGETS::: " + dc.getDocument().getData());
                    budget = dc.getDocument().toObject(UserOwnBudget.class);

                    if(budget != null){
                        if(budget.status != 2)
                            budget.status = 2;
                        callback.onRead(budget);
                    }
                    break;
                case REMOVED:
                    logger.infoWithArg(USER_OWN_BUDGETS, "Removed USER_OWN_BUDGETS::: " + dc.getDocument().getData());

                    budget = dc.getDocument().toObject(UserOwnBudget.class);
                    if (budget != null){
                        // A REMOVED change here also covers a link that left the query because
                        // unread became false. For example, after updateLastOpened the link
                        // arrives with status -1, again set only locally.
                        budget.status = -1;
                        callback.onDelete(budget);
                    }

                    break;
            }
        }
    }

    /**
     * Live listener over all of the user's links, using handleUserBudgetSnapshot's routing: status
     * 2 is reported as a delete.
     */
    public ListenerRegistration getUserBudgetsSync(String user_gid, OnEntryRead<UserOwnBudget> callback){

        Query documentReference = firestore.collection(USER_OWN_BUDGETS).whereEqualTo("userGid", user_gid);
        return documentReference.addSnapshotListener((snapshot, e) -> handleUserBudgetSnapshot(callback, snapshot, e));
    }

    public ListenerRegistration getUserNewAvailableBudgets(String user_gid, OnEntryRead<UserOwnBudget> callback){

        // Both equality filters must match, so clearing unread or reassigning userGid removes the
        // document from this listener's results.
        Query documentReference = firestore.collection(USER_OWN_BUDGETS).whereEqualTo("userGid", user_gid).whereEqualTo("unread", true);
        return documentReference.addSnapshotListener((snapshot, e) -> handleNewAvailableSnapshot(callback, snapshot, e));
    }

    /**
     * Inverse of getUserBudgetsSync: only soft-deleted links (status 2) reach onRead, and every
     * other status goes to onDelete.
     */
    public ListenerRegistration getUserBudgetsSyncSoftDeleted(String user_gid, OnEntryRead<UserOwnBudget> callback){
        Log.v(USER_OWN_BUDGETS, "user_gid: "+user_gid);
        Query documentReference = firestore.collection(USER_OWN_BUDGETS).whereEqualTo("userGid", user_gid);
        return documentReference.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(USER_OWN_BUDGETS, "listen:error", e);
                    ISAError error = new ISAError();
                    error.message = e.getMessage();
                    callback.onError(error);
                    return;
                }

                for (DocumentChange dc : querySnapshot.getDocumentChanges()) {
                    switch (dc.getType()) {
                        case ADDED:
                            Log.d(USER_OWN_BUDGETS, "New USER_OWN_BUDGETS::: " + dc.getDocument().getData());
                            UserOwnBudget budget = dc.getDocument().toObject(UserOwnBudget.class);
                            if (budget != null &&  budget.status == 2)
                                callback.onRead(budget);
                            else
                                callback.onDelete(budget);
                            break;
                        case MODIFIED:
                            Log.d(USER_OWN_BUDGETS, "Updated USER_OWN_BUDGETS::: " + dc.getDocument().getData());
                            budget = dc.getDocument().toObject(UserOwnBudget.class);
                            if (budget != null &&  budget.status == 2)
                                callback.onRead(budget);
                            else
                                callback.onDelete(budget);
                            break;
                        case REMOVED:
                            Log.d(USER_OWN_BUDGETS, "Removed USER_OWN_BUDGETS::: " + dc.getDocument().getData());

                            budget = dc.getDocument().toObject(UserOwnBudget.class);
                            if (budget != null)
                                callback.onDelete(budget);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Overwrites the fields from toMap on an existing editor document, without a callback.
     * Firestore's update fails if the gid does not exist yet.
     */
    public void updateBudgetEditor(BudgetEditor budgetEditor) { firestore.collection(BUDGET_EDITORS).document(budgetEditor.gid).update(budgetEditor.toMap()); }

    /**
     * One-shot read of a budget's editors that skips status 2. A failure yields an empty list,
     * just as having no editors does.
     */
    public void readBudgetEditors(String budgetGid, OnListOfEntryRead<BudgetEditor> callback){

        firestore.collection(BUDGET_EDITORS).whereEqualTo("budgetGid", budgetGid).get()
                .addOnSuccessListener(documentSet -> {
                    ArrayList<BudgetEditor> budgets = new ArrayList<>();
                    for (DocumentSnapshot document: documentSet.getDocuments()) {
                        BudgetEditor editor = document.toObject(BudgetEditor.class);
                        if(editor != null && editor.status != 2)
                            budgets.add(editor);
                    }
                    callback.onRead(budgets);
                }).addOnFailureListener(e -> callback.onRead(new ArrayList<>()));
    }

    /**
     * Live counterpart of readBudgetEditors; it reports soft-deleted editors too and treats an
     * empty result as an error.
     */
    public ListenerRegistration getBudgetEditors(String budgetGid, OnEntryRead<BudgetEditor> callback){

        Query documentReference = firestore.collection(BUDGET_EDITORS).whereEqualTo("budgetGid", budgetGid);

        return listenEditors(documentReference, callback);
    }

    public void addEditorToBudget(String budgetGid, String userGid){
        logger.infoWithArg("Sharing", "Adding: "+budgetGid+" "+userGid);
        // The document id is reserved now, but nothing is written until the user lookup below
        // succeeds.
        DocumentReference documentReference = firestore.collection(BUDGET_EDITORS).document();

        BudgetEditor budgetEditor = new BudgetEditor();
        budgetEditor.gid = documentReference.getId();
        budgetEditor.budgetGid = budgetGid;
        budgetEditor.userGid = userGid;

        // Builds a new FbUser for each call, sharing this instance's Firestore handle.
        FbUser fbUser = new FbUser(firestore);
        logger.infoWithArg("Sharing", "Adding editor ");
        fbUser.get(userGid, new OnDocRead<User>() {
            @Override
            public void onRead(User data) {
                budgetEditor.user_email = data.email;
                // A missing first name is stored as an empty string, while the email is copied
                // unchanged.
                budgetEditor.user_name = data.first_name == null ? "":data.first_name;
                logger.infoWithArg("Sharing", "Start adding editor "+budgetEditor.toMap().toString());
                // The editor document is written only here, after the user record has been read.
                // If that read fails, no editor is added and the failure is only logged.
                documentReference.set(budgetEditor.toMap());
                logger.infoWithArg("Sharing", "Added editor ");
            }

            @Override
            public void onError(ISAError error) {
                logger.error("DataReadEroor "+error.description);
                logger.error("Sharing Error Adding editor ");
            }
        });
    }

    public void removeEditor(String gid){
        // Hard-deletes the editor document by id, without a callback or a failure handler.
        firestore.collection(BUDGET_EDITORS).document(gid).delete();
    }

    /**
     * Runs after the budget document has been stored. The owner's editor record and link are
     * written without waiting, so the callback can fire before either exists. When there is no
     * valid owner, only the budget itself is created.
     */
    private void onBudgetCreated(Budget budget, OnEntryRead<Budget> callback, Void aVoid) {

        Log.d(BUDGETS, "create success.");

        if(Util.validString(budget.owner)) {
            //add self as an editor
            addEditorToBudget(budget.gid, budget.owner);

            //add budget to user own budget
            addBudgetForUSer(budget.owner, budget, Util.getTimeStamp(), false);

        }

        // Returns the budget object, which now carries the gid assigned in write.
        callback.onRead(budget);
    }


}
