/*
 * Stores one preferences document per gid in the "preferences" collection, using the gid as the
 * document id. Reads come back through the nested OnReadUserPreferences callback, and writes start
 * asynchronous tasks that only log how they end. write creates or replaces the whole document,
 * while update and updateThisPref change fields of a document that must already exist.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.models.Preferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

public class FbPreferences {

    public static String PREFERENCES = "preferences";
    FirebaseFirestore firestore;

    public FbPreferences(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Delivers the stored preferences, or null when no document exists for this gid. On failure
     * the error is only logged and the callback is never called.
     */
    public void get(String gid, OnReadUserPreferences listener) {
        this.firestore.collection(PREFERENCES)
                .document(gid)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Preferences preferences = documentSnapshot.toObject(Preferences.class);
                        if (preferences == null) listener.onPreferenceRead(null);
                        else {
                            listener.onPreferenceRead(preferences);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PREFERENCES, "get failed.", e);
                    }
                });
    }

    /**
     * Replaces the whole document at preferences.gid with toMap, creating it if absent, and
     * returns that gid at once. If the gid fails Util.validString, it returns an empty string
     * without writing.
     */
    public String write(Preferences preferences) {
        if (!Util.validString(preferences.gid)) {
            return "";
        }
        HashMap<String, Object> empMap = preferences.toMap();

        this.firestore.collection(PREFERENCES).document(preferences.gid)
                .set(empMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PREFERENCES, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PREFERENCES, "create failed.", e);
                    }
                });
        return preferences.gid;
    }

    /**
     * Writes the toMap fields into an existing document. If none exists, the update fails and the
     * failure is only logged, so write must have run first.
     */
    public void update(Preferences preferences) {
        if (!Util.validString(preferences.gid)) {
            return;
        }
        HashMap<String, Object> empMap = preferences.toMap();

        this.firestore.collection(PREFERENCES).document(preferences.gid)
                .update(empMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PREFERENCES, "update success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PREFERENCES, "update failed.", e);
                    }
                });
    }

    /**
     * Changes a single field. The field argument is read as a field path, so a name containing a
     * dot, such as a.b, updates key b inside map a.
     */
    public void updateThisPref(String gid, String field, Object value) {
        // The log runs before the gid check, so rejected calls are logged too.
        Log.v("WritePref", gid + "  " + field + " " + value);
        if (!Util.validString(gid)) {
            return;
        }

        this.firestore.collection(PREFERENCES).document(gid)
                .update(field, value)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PREFERENCES, "update updateThisPref success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PREFERENCES, "update updateThisPref failed.", e);
                    }
                });
    }

    /**
     * Removes the preferences document, so a later get passes null to its callback.
     */
    public void delete(Preferences preferences) {
        if (!Util.validString(preferences.gid)) {
            return;
        }
        this.firestore.collection(PREFERENCES).document(preferences.gid)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(PREFERENCES, "delete success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(PREFERENCES, "delete failed.", e);
                    }
                });
    }

    /**
     * Callback used by get; pref is null when no document exists for the requested gid.
     */
    public interface OnReadUserPreferences {
        void onPreferenceRead(Preferences pref);
    }
}
