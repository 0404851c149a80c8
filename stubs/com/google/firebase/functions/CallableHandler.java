// Part of the Cloud Functions stand-in (not a Firebase class): the server side of one callable.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

/**
 * Computes a callable's answer. {@code data} is what the caller passed to call(data), after the
 * JSON round trip the real client does (maps, lists, strings, numbers, booleans or null). The
 * task's result is what HttpsCallableResult.getData() gives the caller (again after a JSON round
 * trip); fail the task (a FirebaseFunctionsException, or any exception, which becomes INTERNAL)
 * for an error answer. A handler that has its answer at once returns Tasks.forResult(answer);
 * one that reads the Firestore stand-in chains its tasks.
 */
public interface CallableHandler {

    Task<Object> call(Object data);
}
