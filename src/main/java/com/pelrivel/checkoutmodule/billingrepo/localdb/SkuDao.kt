package com.pelrivel.checkoutmodule.billingrepo.localdb

import androidx.lifecycle.LiveData
import com.android.billingclient.api.SkuDetails

/**
 * Store of AugmentedSkuDetails keyed by sku. The upsert helpers read with getSku and then write in
 * a separate call.
 */
interface SkuDao {

    fun insert(skuDetails: AugmentedSkuDetails)

    fun observeSkus(): LiveData<List<AugmentedSkuDetails>>

    fun observePurchases(): LiveData<List<AugmentedSkuDetails>>

    fun updateFlag(sku: String, flag: Boolean)

    fun getSku(sku: String): AugmentedSkuDetails?

    fun upsert(skuDetails: SkuDetails): SkuDetails {
        // Check to see if there is an existing value
        val value = getSku(skuDetails.sku)
        // Keep the stored purchase flag, a new entry may be purchased
        val canPurchase = value?.canPurchase ?: true
        insert(AugmentedSkuDetails(
                canPurchase,
                skuDetails.sku,
                skuDetails.type,
                skuDetails.price,
                skuDetails.title,
                skuDetails.description,
                // Drop the 12-character prefix of toString()
                skuDetails.toString().substring(12)
        ))
        // Returns the argument unchanged so callers can chain on it.
        return skuDetails
    }

    /**
     * An unknown sku gets a row holding only sku and flag, with every detail field null. A later
     * upsert fills the details and keeps this flag.
     */
    fun upsertFlag(sku: String, flag: Boolean) {
        // Check to see if there is an existing value
        val value = getSku(sku)
        // If there is an existing one, update the flag
        if (value != null) updateFlag(sku, flag)
        // Else, insert a new one
        else insert(AugmentedSkuDetails(
                flag,
                sku,
                null,
                null,
                null,
                null,
                null)
        )
    }
}
