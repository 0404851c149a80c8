/*
 * Creates a document in the Firestore "requests" collection from a MigrationRequest's map, adds
 * the generated id as a "gid" field, and returns that id at once. The outcome of the write is only
 * logged.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.models.MigrationRequest;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Map;

public class FbMigrationRequest {
    public static String REQUESTS = "requests";
    FirebaseFirestore firestore;
    public FbMigrationRequest(FirebaseFirestore _firestore){
        firestore=_firestore;
    }

    public String write(MigrationRequest request){
        DocumentReference reference=firestore.collection(REQUESTS).document();
        Map<String, Object> map = request.toMap();
        // The id is placed only in the stored map; the request object is not changed, so the
        // return value is the only way to learn the id.
        map.put("gid", reference.getId());
        reference.set(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(REQUESTS, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(REQUESTS, "create failed.", e);
                    }
                });
        return reference.getId();
    }
}
