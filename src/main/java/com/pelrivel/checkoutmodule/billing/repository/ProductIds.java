/*
 * Holds the five subscription product ids in one shared instance. BillingRepository queries all
 * five as subscriptions, and its nested ProductIds builds the monthly and two-year constants from
 * the first and third.
 */
package com.pelrivel.checkoutmodule.billing.repository;

/**
 * Store product ids of the subscription plans.
 */
public final class ProductIds {
    /**
     * Created once when the class loads; the fields are final, so every caller sees the same ids.
     */
    public static final ProductIds instance = new ProductIds();

    private final String firstSku = "isavemoney.subscription.monthly";
    private final String secondSku = "isavemoney.subscription.yearly";
    private final String thirdSku = "isavemoney.subscription.2years";
    private final String promoSku = "isavemoney.subscription.promo";
    private final String trialSku = "isavemoney.subscription.trial";

    private ProductIds() {
    }

    public final String getFirstSku() {
        return this.firstSku;
    }

    public final String getSecondSku() {
        return this.secondSku;
    }

    public final String getThirdSku() {
        return this.thirdSku;
    }

    public final String getPromoSku() {
        return this.promoSku;
    }

    public final String getTrialSku() {
        return this.trialSku;
    }
}
