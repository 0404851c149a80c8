/*
 * Stores purchase records in the "user_purchases" collection through fire-and-forget calls that
 * only log how they ended, since none of them takes a callback. delete and update return early for
 * entries without a valid gid. write creates a new document under an id generated on the device.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.models.UserPurchases;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Map;

public class FbUserPurchases {
    /**
     * Serves as both the collection name and the log tag.
     */
    public static String USER_PURCHASES = "user_purchases";
    FirebaseFirestore db;

    public FbUserPurchases(FirebaseFirestore db) {
        this.db = db;
    }

    public void delete(UserPurchases entry) {
        if (!Util.validString(entry.gid)) return;
        db.collection(USER_PURCHASES)
                .document(entry.gid)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(USER_PURCHASES, "delete success.");
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(USER_PURCHASES, "delete failed.", e);
                    }
                });
    }

    public void update(UserPurchases entry) {
        // Firestore's update fails if the document does not already exist, and that failure is
        // only logged.
        if (!Util.validString(entry.gid)) return;
        Map<String, Object> values = entry.toMap();
        db.collection(USER_PURCHASES)
                .document(entry.gid)
                .update(values)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(USER_PURCHASES, "update success.");
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(USER_PURCHASES, "update failed.", e);
                    }
                });
    }

    public String write(UserPurchases purchases) {
        // The id is generated on the device. It is placed in the map under "gid", but it is not
        // set on the purchases object.
        DocumentReference ref = db.collection(USER_PURCHASES).document();
        Map<String, Object> values = purchases.toMap();
        values.put("gid", ref.getId());
        ref.set(values)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(USER_PURCHASES, "create success.");
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(USER_PURCHASES, "create failed.", e);
                    }
                });
        // The returned id is the only way the caller learns the new document's id. It is returned
        // before set finishes, so it comes back even if the write later fails.
        return ref.getId();
    }
}
