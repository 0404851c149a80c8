/*
 * Continuation for the restore function task that maps success to completed() and failure to
 * error(), returning Unit because its result is not used.
 */
package com.welrotor.diamondcoming.isavemoneygo.functions.backup;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

import kotlin.Unit;

final class RestoreTaskListener<TResult, TContinuationResult> implements Continuation {
    final com.welrotor.diamondcoming.isavemoneygo.functions.backup.OnRestoreCompleted callback;

    @Override
    public Object then(Task task) {
        this.handleTask(task);
        return Unit.INSTANCE;
    }

    /**
     * Each finished task triggers exactly one of the two callbacks. The failure path passes no
     * exception details to the callback.
     */
    public final void handleTask(Task<HttpsCallableResult> task) {
        if (task.isSuccessful()) {
            this.callback.completed();
        } else {
            task.getException();
            this.callback.error();
        }

    }

    RestoreTaskListener(OnRestoreCompleted callback) {
        this.callback = callback;
    }
}
