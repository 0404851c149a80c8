/*
 * Stores and reads user labels in the Firestore "labels" collection. The create, update and delete
 * calls are fire-and-forget and only log their outcome. Only getList reports back through a
 * listener, returning all of one user's labels with each gid taken from its document id.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Label;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

public class FbLabel {
    public static String LABELS = "labels";
    FirebaseFirestore firestore;
    /**
     * Every method uses this Firestore instance, so it must be non-null.
     */
    public FbLabel(FirebaseFirestore _firestore){
        firestore=_firestore;
    }

    /**
     * Overwrites the mapped fields of an existing label. It returns "" without touching Firestore
     * when gid fails Util.validString, and otherwise returns the gid before the update completes.
     */
    public String update(Label label){
        if(!Util.validString(label.gid)){
            return "";
        }
        // Firestore update fails if the document does not exist; that failure is only logged,
        // never reported to the caller.
        firestore.collection(LABELS).document(label.gid).update(label.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(LABELS, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(LABELS, "update failed.", e);
                    }
                });
        return label.gid;
    }

    /**
     * The id is generated locally by document() and assigned to label.gid before toMap is called,
     * so the id can be used as soon as this returns.
     */
    public String write(Label label){
        DocumentReference reference=firestore.collection(LABELS).document();
        label.gid=reference.getId();
        reference.set(label.toMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(LABELS, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(LABELS, "create failed.", e);
                    }
                });
        return reference.getId();
    }

    /**
     * A hard delete of the document, skipped silently when gid fails Util.validString.
     */
    public void delete(Label label){
        if(Util.validString(label.gid)){
            firestore.collection(LABELS).document(label.gid).delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(LABELS, "delete success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(LABELS, "delete failed.", e);
                        }
                    });
        }
    }

    /**
     * One-shot read of every label whose user_gid matches, with no filtering or ordering. An empty
     * result gives onRead an empty list.
     */
    public void getList(String user_gid, final OnListOfEntryRead<Label> resultListener){
        Query query=firestore.collection(LABELS).whereEqualTo("user_gid", user_gid);
        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documents) {
                        ArrayList<Label> list= new ArrayList<>();
                        for(QueryDocumentSnapshot document:documents){
                            Label label = document.toObject(Label.class);
                            // The document id overrides any stored gid, so later update or delete
                            // calls address the right document.
                            label.gid= document.getId();
                            list.add(label);
                        }
                        resultListener.onRead(list);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Read failures reach the caller as an ISAError whose message is the
                        // exception text; no error code is set.
                        Log.w(LABELS, "Listen failed.", e);
                        ISAError error = new ISAError();
                        error.message=e.getMessage();
                        resultListener.onError(error);
                    }
                });
    }
}
