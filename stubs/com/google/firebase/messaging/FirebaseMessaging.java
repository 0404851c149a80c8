// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase is not served): hands
// out this app instance's registration token (see FirebaseInstanceId), on the main looper.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        mainHandler.post(() -> source.setResult(FirebaseInstanceId.getInstance().getToken()));
        return source.getTask();
    }
}
