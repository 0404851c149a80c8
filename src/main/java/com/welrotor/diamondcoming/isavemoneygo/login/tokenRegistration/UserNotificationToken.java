/*
 * Fetches the device's Firebase Cloud Messaging registration token, hands it to an OnTokenRead
 * callback, and merges a token into a list of known tokens. getUserToken is asynchronous: it
 * returns at once, and the callback runs later from the task's completion listener. The merge
 * logic lives in the nested Companion, and the static formNewTokenList forwards to its single
 * shared instance.
 */
package com.welrotor.diamondcoming.isavemoneygo.login.tokenRegistration;

import com.google.firebase.messaging.FirebaseMessaging;

import app.log.TaggedLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public final class UserNotificationToken {
    private TaggedLogger appLogger;
    private final String TAG = "UserNotificationToken";
    public static final Companion Companion = new Companion();

    public UserNotificationToken() {
        appLogger = new TaggedLogger("UserNotificationToken");
    }

    public static final ArrayList<String> formNewTokenList(ArrayList<String> currentList, String userToken) {
        return Companion.formNewTokenList(currentList, userToken);
    }

    public final void getUserToken(final OnTokenRead callback) {
        FirebaseMessaging messagingInstance = FirebaseMessaging.getInstance();
        messagingInstance.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public final void onComplete(Task<String> task) {
                // On failure the exception is logged if there is one, and error() is called in
                // every failure case. Each completion therefore ends in exactly one of error() or
                // read().
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    if (exception != null) UserNotificationToken.this.getAppLogger().errorWithException("Fetching FCM registration token failed", exception);

                    callback.error();
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                UserNotificationToken.this.getAppLogger().info("token " + token);

                OnTokenRead onTokenRead = callback;
                onTokenRead.read(token);

            }
        });

    }

    public final TaggedLogger getAppLogger() {
        return this.appLogger;
    }

    public final String getTAG() {
        return this.TAG;
    }

    public final void setAppLogger(TaggedLogger taggedLogger) {
        this.appLogger = taggedLogger;
    }


    public static final class Companion {
        private Companion() {
        }


        /**
         * A null list yields a new list holding the token, or an empty list if the token is also
         * null. A token not yet in the list produces a copy with it appended; for example, [a]
         * with b gives a new [a, b]. A null or already-present token returns currentList itself,
         * so callers cannot count on getting a fresh list.
         */
        public final ArrayList<String> formNewTokenList(ArrayList<String> currentList, String userToken) {
            if (currentList == null) {
                ArrayList<String> newList = new ArrayList<>();
                if (userToken != null) {
                    newList.add(userToken);
                }
                return newList;
            } else {
                if(userToken != null && (!currentList.contains(userToken))){
                    ArrayList<String> fullList = new ArrayList<>();
                    fullList.addAll(currentList);
                    fullList.add(userToken);
                    return fullList;
                }else{
                    return currentList;
                }
            }
        }
    }
}
