/*
 * Starts a backup restore by calling a Firebase callable function with the file name, and hands
 * the outcome to an OnRestoreCompleted callback.
 */
package com.welrotor.diamondcoming.isavemoneygo.functions.backup;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.ktx.FunctionsKt;
import com.google.firebase.ktx.Firebase;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class RestoreBackupFunc {

    public final void doRestore(final String fileName, final OnRestoreCompleted callback) {
        FirebaseFunctions functions = FunctionsKt.getFunctions(Firebase.INSTANCE);
        // The payload is a one-entry map with the key fileName. A null fileName is placed in the
        // map as given.
        HashMap<String, String> data = MapsKt.hashMapOf(TuplesKt.to("fileName", fileName));
        // The call is asynchronous. The continuation runs when the task finishes and is the only
        // place the callback is invoked.
        functions.getHttpsCallable("restoreBackupFunc").call(data).continueWith(new RestoreTaskListener(callback));
    }
}
