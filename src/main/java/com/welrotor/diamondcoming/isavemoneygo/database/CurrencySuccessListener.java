/*
 * Converts a successful currency query into a list of CurrencySet objects and hands it to the
 * listener. It logs the document count, drops documents that map to null and sorts the rest by
 * name. FbSettings attaches it to the same query as CurrencyFailureListener, so the listener gets
 * a list whether the query succeeds or fails.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.domaines.CurrencySet;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

final class CurrencySuccessListener<TResult> implements OnSuccessListener<QuerySnapshot> {
    final OnListOfEntryRead listener;

    @Override
    public final void onSuccess(QuerySnapshot queryDocumentSnapshots) {
        ArrayList<CurrencySet> currencies = new ArrayList<>();
        StringBuilder tag = new StringBuilder("Currencies count ");
        tag.append(queryDocumentSnapshots.getDocuments().size());
        Log.v("Currencies", tag.toString());

        for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
            CurrencySet currency = document.toObject(CurrencySet.class);
            // A document that toObject cannot turn into a CurrencySet is left out rather than
            // added as null.
            if (currency != null) {
                currencies.add(currency);
            }
        }

        // A list of zero or one entry is already in order, so the sort is skipped.
        if (currencies.size() > 1) {
            CollectionsKt.sortWith(currencies, new CurrencyNameComparator<>());
        }

        listener.onRead(currencies);
    }

    CurrencySuccessListener(OnListOfEntryRead listener) {
        this.listener = listener;
    }
}
