/*
 * Reads and writes user documents in the Firestore "users" collection, each stored under the
 * user's gid. Every Firestore call is asynchronous. Reads hand their result to an OnDocRead,
 * OnListOfEntryRead or OnEntryRead callback once the query finishes, while most writes only log
 * how they ended. refreshUserProfile and updateToken first read the user through get and then
 * issue an update from inside its callback, so they depend on get returning a blank User when no
 * document exists. Timestamps are written as whole seconds, computed as milliseconds divided by
 * 1000.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import app.log.TaggedLogger;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnDocRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FbUser {
    /**
     * Serves as the collection name for every query here and also as the log tag.
     */
    public static String USERS = "users";
    FirebaseFirestore db;
    TaggedLogger logger = new TaggedLogger(FbUser.class.getSimpleName());
    public FbUser(FirebaseFirestore db) {
        this.db = db;
    }

    public void delete(User user){
        // Does nothing when the gid fails Util.validString. The caller gets no callback either
        // way, so it never learns whether the delete succeeded.
        if(!Util.validString(user.gid)) return;
        db.collection(USERS)
        .document(user.gid)
                .delete()
                .addOnSuccessListener(aVoid -> Log.d(USERS, "delete success."))
                .addOnFailureListener(e -> Log.w(USERS, "delete failed.", e));
    }

    public void get(String userId, final OnDocRead<User> onDocRead) {
        // A null id skips Firestore and calls onRead synchronously, before get returns, with a
        // blank User instead of an error.
        if(userId == null){
            onDocRead.onRead(new User());
            return;
        }

        DocumentReference docRef = db.collection(USERS).document(userId);

        docRef.get().addOnSuccessListener(task -> {
                Log.d(USERS, " get Success");
                // toObject returns null when the document does not exist. It is swapped for a
                // blank User, so onRead on this path never receives null, and callers in this file
                // detect a missing user by its null gid.
                User user = task.toObject(User.class);
                if(user == null){
                    user = new User();
                }
                onDocRead.onRead(user);
        }).addOnFailureListener(e -> {
                    Log.e(USERS, "get failed.", e);
                    // The exception message is copied into both message and description.
                    ISAError error = new ISAError();
                    error.message = e.getMessage();
                    error.description = e.getMessage();
                    onDocRead.onError(error);
        });
    }

    /**
     * Passes onRead every user whose email field equals the given value. The list is empty when
     * nothing matches.
     */
    public void isEmailExist(String email, final OnListOfEntryRead<User> onListOfEntryRead) {
        CollectionReference docRef = db.collection(USERS);
        Query query = docRef.whereEqualTo("email", email);

        query
                .get()
                .addOnSuccessListener(task -> {
                    ArrayList<User> users = new ArrayList<>();
                    for (com.google.firebase.firestore.QueryDocumentSnapshot queryDocumentSnapshot : task) {
                        users.add(queryDocumentSnapshot.toObject(User.class));
                    }
                    onListOfEntryRead.onRead(users);
                })
                .addOnFailureListener(e -> {
                    Log.w(USERS, "Listen failed.", e);
                    // On failure, onRead receives an empty list and then onError is called. A
                    // listener that handles only onRead will treat a failed query the same as "no
                    // user with this email".
                    onListOfEntryRead.onRead(new ArrayList<>());
                    ISAError error = new ISAError();
                    error.message = e.getMessage();
                    error.description = e.getMessage();
                    onListOfEntryRead.onError(error);
                });
    }
 /**
  * Read errors are dropped by the empty onError, and the update has no listeners, so a failure at
  * either step goes unreported.
  */
 public void refreshUserProfile(FirebaseUser firebaseUser, String lang, String timeZone) {
        this.get(firebaseUser.getUid(), new OnDocRead<User>() {
            @Override
            public void onRead(User user) {
                if(user == null || user.gid == null) return;
                Map<String, Object> values = new HashMap<>();
                values.put("timeZone", timeZone);
                values.put("lang", lang);
                // getCreationTimestamp is in milliseconds, and integer division truncates, so 5500
                // ms is stored as 5.
                if(firebaseUser.getMetadata() != null) {
                    // stored in seconds
                    values.put("createdDate", (firebaseUser.getMetadata().getCreationTimestamp()/1000));
                }
                // Uses the gid of the document that was read, not the auth uid directly. A user
                // that was not found has no gid and gets no update.
                db.collection(USERS)
                        .document(user.gid)
                        .update(values);
            }

            @Override
            public void onError(ISAError error) {

            }
        });
    }

    public void update(User entry) {
        // Firestore's update only changes an existing document and fails when none exists. Use
        // write to create a document.
        if(!Util.validString(entry.gid)) return;
        Map<String, Object> values = entry.toMap();
        db.collection(USERS)
                .document(entry.gid)
                .update(values)
                .addOnSuccessListener(aVoid -> Log.d(USERS, "update success."))
                .addOnFailureListener(e -> Log.w(USERS, "update failed.", e));
    }

    /**
     * Stores the current time in seconds. Only success is logged.
     */
    public void updateLastLogin(String gid) {
        db.collection(USERS)
                .document(gid)
                .update("lastLoggedIn", (Calendar.getInstance().getTimeInMillis()/1000))
                .addOnSuccessListener(aVoid -> Log.d(USERS, "update success."));
    }

    /**
     * Works the same way as updateLastLogin, but writes the lastOpenedTheApp field.
     */
    public void updateLastOpenedTheApp(String gid) {
        db.collection(USERS)
                .document(gid)
                .update("lastOpenedTheApp", (Calendar.getInstance().getTimeInMillis()/1000))
                .addOnSuccessListener(aVoid -> Log.d(USERS, "update success."));
    }
 /**
  * Appends the token to an existing user document's notificationTokens only when it is not
  * already listed, which keeps the stored list free of duplicates.
  */
 public void updateToken(String gid, String token) {
        if(gid == null) return;
        this.get(gid, new OnDocRead<User>() {
            @Override
            public void onRead(User user) {
                logger.debug("User to update ...");
                // Proceeds only when the read found a user (gid set) and the token is either
                // missing from its list or the list is null.
                if(user.gid != null && (user.getNotificationTokens() == null || !user.getNotificationTokens().contains(token))) {
                    logger.debug("Update token ...");
                    // The list read from the user is appended to in place. The update then
                    // replaces the whole stored notificationTokens array with this
                    // read-then-appended copy.
                    ArrayList<String> newNotificationTokens = user.getNotificationTokens();
                    if (newNotificationTokens == null) {
                        newNotificationTokens = new ArrayList<>();
                    }
                    newNotificationTokens.add(token);
                    Map<String, Object> values = new HashMap<>();
                    values.put("notificationTokens", newNotificationTokens);
                    logger.debug("values update ..." + values.toString());
                    db.collection(USERS)
                            .document(user.gid)
                            .update(values);
                }
            }

            @Override
            public void onError(ISAError error) {

            }
        });

    }

    /**
     * Reports true when at least one user document has this email, and false otherwise.
     */
    public void userEmailExist(String email, final OnEntryRead<Boolean> onEntryRead) {
        Log.v("HowIsUser", "userEmailExist..." + email);
       db.collection(USERS)
                .whereEqualTo("email", email)
                .get()
                .addOnSuccessListener(task -> onEntryRead.onRead(task != null ? task.size() > 0 : false))
                .addOnFailureListener(e -> {
                    Log.w(USERS, "Listen failed.", e);
                    // On failure, onRead(false) is called before onError, and description is left
                    // unset here.
                    onEntryRead.onRead(false);
                    ISAError error = new ISAError();
                    error.message = e.getMessage();
                    onEntryRead.onError(error);
                });
    }

    public String write(User user) {
        // Only a null gid is rejected here, whereas delete and update use Util.validString. set
        // creates the document, or fully replaces one that already exists.
        if(user.gid == null) return null;
        Map<String, Object> values = user.toMap();
        db.collection(USERS)
                .document(user.gid)
                .set(values)
                .addOnSuccessListener(aVoid -> Log.d(USERS, "create success."))
                .addOnFailureListener(e -> Log.w(USERS, "write failed.", e));
        // Returns the gid at once, before the write finishes, so a failed write still returns it.
        return user.gid;
    }

}
