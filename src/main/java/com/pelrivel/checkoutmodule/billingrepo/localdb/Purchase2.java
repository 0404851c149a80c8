package com.pelrivel.checkoutmodule.billingrepo.localdb;

import com.android.billingclient.api.Purchase;

/**
 * One row of purchase_table: a store purchase kept in the local cache. The row id is given by the
 * database; the purchase itself is stored in the data column through PurchaseCodec.
 */
public final class Purchase2 {
    /**
     * Zero until the row is read back from the database. An insert with id 0 lets the database
     * choose the id.
     */
    private int id;
    private final Purchase data;

    public Purchase2(Purchase data) {
        this.data = data;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Purchase getData() {
        return this.data;
    }

    /**
     * Returns the same object as getData.
     */
    public Purchase getPurchase() {
        return this.data;
    }

    public String getSku() {
        return this.data.getSku();
    }

    public String getPurchaseToken() {
        return this.data.getPurchaseToken();
    }
}
