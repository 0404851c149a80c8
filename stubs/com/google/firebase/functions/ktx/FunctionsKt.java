// Stand-in for the Kotlin extension com.google.firebase.functions.ktx (Firebase.functions),
// called from Java as FunctionsKt.getFunctions(Firebase.INSTANCE).
package com.google.firebase.functions.ktx;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.ktx.Firebase;

public final class FunctionsKt {

    private FunctionsKt() {
    }

    public static FirebaseFunctions getFunctions(Firebase firebase) {
        return FirebaseFunctions.getInstance();
    }
}
