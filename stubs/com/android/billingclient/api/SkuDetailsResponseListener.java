// Stand-in for Google Play Billing's SkuDetailsResponseListener (the billing library is not
// served): receives the store listing of the products asked for.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
