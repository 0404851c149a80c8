/*
 * Maps the names the checkout code uses to layout resource ids. Several names differ from their
 * file: unlockFeatures points at activity_checkout, and subscription at fragment_subscription.
 */
package com.pelrivel.checkoutmodule;

/**
 * Layouts the checkout screens inflate.
 */
public final class ActivityLayouts {
    public static final int unlockFeatures = R.layout.activity_checkout;
    public static final int dialog_feature_upgrade = R.layout.dialog_feature_upgrade;
    public static final int dialog_redeem_options = R.layout.dialog_redeem_offer;
    public static final int fragment_premium = R.layout.fragment_premium;
    public static final int purchase_row = R.layout.purchase_row;
    public static final int subscription = R.layout.fragment_subscription;

    private ActivityLayouts() {
    }
}
