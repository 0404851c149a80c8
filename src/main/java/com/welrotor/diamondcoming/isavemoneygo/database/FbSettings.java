/*
 * Loads the currency list for one language from Firestore and passes it to a listener.
 * CurrencySuccessListener and CurrencyFailureListener are attached to the query, so the listener
 * gets a sorted list on success and an empty one on failure. The constructor points both Firestore
 * fields at the same instance and sets the collection name to "currencies"; the setters can change
 * either one later.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.domaines.CurrencySet;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.google.firebase.firestore.FirebaseFirestore;

public final class FbSettings {
    private FirebaseFirestore mDatabase;
    /**
     * getDatabase returns this final field, but getAllCurrencies queries mDatabase. As a result,
     * setMDatabase changes where currencies are read from without changing what getDatabase
     * returns.
     */
    private final FirebaseFirestore database;
    private String currencies;

    /**
     * Filters the current collection on its "lang" field; the query result reaches the listener
     * only through the two attached listener classes.
     */
    public final void getAllCurrencies(String lang, final OnListOfEntryRead<CurrencySet> listener) {
        Log.v("Currencies", currencies + " " + lang);
        mDatabase.collection(currencies).whereEqualTo("lang", lang).get()
                .addOnSuccessListener(new CurrencySuccessListener(listener))
                .addOnFailureListener(new CurrencyFailureListener(listener));
    }

    public final FirebaseFirestore getDatabase() {
        return this.database;
    }

    public final String getCurrencies() {
       return this.currencies;
    }

    public final void setCurrencies(String currencies) {
        this.currencies = currencies;
    }

    public final FirebaseFirestore getMDatabase() {
        return this.mDatabase;
    }

    public final void setMDatabase(FirebaseFirestore mDatabase) {
        this.mDatabase = mDatabase;
    }

    public FbSettings(FirebaseFirestore database) {
        this.database = database;
        this.mDatabase = database;
        this.currencies = "currencies";
    }
}
