package com.pelrivel.checkoutmodule.billingrepo.localdb;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Store of the cached purchases (purchase_table).
 */
public interface PurchaseDao {

    /**
     * Observed: it delivers the whole table again after every change.
     */
    LiveData<List<Purchase2>> getPurchases();

    void insert(Purchase2 purchase);

    void deleteAll();
}
