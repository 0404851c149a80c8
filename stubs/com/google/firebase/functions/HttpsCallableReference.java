// Stand-in for com.google.firebase.functions.HttpsCallableReference (Firebase is not served):
// a callable by name; call() runs it through FirebaseFunctions' registry of handlers.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

/**
 * Unlike the real class, has no setTimeout.
 */
public class HttpsCallableReference {

    private final FirebaseFunctions functions;
    private final String name;

    HttpsCallableReference(FirebaseFunctions functions, String name) {
        this.functions = functions;
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        return functions.dispatch(name, data);
    }

    public Task<HttpsCallableResult> call() {
        return functions.dispatch(name, null);
    }
}
