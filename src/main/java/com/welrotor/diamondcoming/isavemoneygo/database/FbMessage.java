/*
 * Sends and fetches user messages in the Firestore "messages" collection. write creates a document
 * with a generated id that is also stored as a "gid" field, delete removes a document by gid, and
 * get lists the messages addressed to one user. Only get reports results to a caller; the other
 * calls just log.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Message;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Map;

public class FbMessage {
    public static String MESSAGES = "messages";
    FirebaseFirestore firestore;
    public FbMessage(FirebaseFirestore _firestore){
        firestore=_firestore;
    }

    /**
     * Returns the new document id synchronously. The write itself completes later and only its
     * outcome is logged.
     */
    public String write(Message message){
        DocumentReference reference=firestore.collection(MESSAGES).document();
        Map<String, Object> map = message.toMap();
        // The id is put into the map only; message.gid itself is left unchanged, so callers must
        // use the return value.
        map.put("gid", reference.getId());
        reference.set(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(MESSAGES, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(MESSAGES, "create failed.", e);
                    }
                });
        return reference.getId();
    }

    public void delete(Message message){
        // The delete runs only when both gid and to_user pass Util.validString; otherwise it is
        // skipped without notice.
        if(Util.validString(message.gid) && Util.validString(message.to_user)){
            firestore.collection(MESSAGES).document(message.gid).delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(MESSAGES, "delete success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(MESSAGES, "delete failed.", e);
                        }
                    });
        }
    }

    /**
     * Lists every message whose to_user matches, unordered and unfiltered, in a single onRead
     * call; no matches gives an empty list.
     */
    public void get(String user_gid, final OnListOfEntryRead<Message> resultListener) {
        Query query=firestore.collection(MESSAGES).whereEqualTo("to_user", user_gid);
        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documents) {
                        ArrayList<Message> list= new ArrayList<>();
                        for(QueryDocumentSnapshot document:documents){
                            Message message = document.toObject(Message.class);
                            // The gid is taken from the document id so the returned message can be
                            // passed straight to delete.
                            message.gid= document.getId();
                            list.add(message);
                        }
                        resultListener.onRead(list);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(MESSAGES, "Listen failed.", e);
                        ISAError error = new ISAError();
                        error.message=e.getMessage();
                        resultListener.onError(error);
                    }
                });
    }
}
