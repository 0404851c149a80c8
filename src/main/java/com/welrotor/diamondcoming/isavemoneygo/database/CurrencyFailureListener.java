/*
 * Turns a failed currency query into an ordinary read. The exception is dropped and the listener
 * receives an empty list, so callers get the same callback they would get from a successful query
 * with no matches.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.ArrayList;

// Reports an empty currency list when the query fails.
final class CurrencyFailureListener implements OnFailureListener {
    final OnListOfEntryRead listener;

    @Override
    public final void onFailure(Exception e) {
        ArrayList currencies = new ArrayList();
        listener.onRead(currencies);
    }

    CurrencyFailureListener(OnListOfEntryRead listener) {
        this.listener = listener;
    }
}
