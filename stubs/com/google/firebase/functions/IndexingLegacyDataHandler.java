// Part of the Cloud Functions stand-in (not a Firebase class): the server side of the callable
// "indexingLegacyDataCall", answered from the Firestore stand-in's data.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;

/**
 * Prepares the signed-in caller's transactions for search. searchTransactionCall here reads the
 * expenses and incomes collections themselves, so there is no separate index to build: the
 * handler reads the caller's expenses and incomes and answers the JSON text {"status":200} once
 * both reads succeed (a failed read fails the call). A call without a signed-in user fails
 * UNAUTHENTICATED.
 */
class IndexingLegacyDataHandler implements CallableHandler {

    @Override
    public Task<Object> call(Object data) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return Tasks.forException(new FirebaseFunctionsException("UNAUTHENTICATED",
                    FirebaseFunctionsException.Code.UNAUTHENTICATED, null));
        }
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        return Tasks.whenAllSuccess(
                firestore.collection("expenses").whereEqualTo("user_gid", user.getUid()).get(),
                firestore.collection("incomes").whereEqualTo("user_gid", user.getUid()).get())
                .continueWith(task -> {
                    if (!task.isSuccessful()) throw task.getException();
                    return new JSONObject().put("status", 200).toString();
                });
    }
}
