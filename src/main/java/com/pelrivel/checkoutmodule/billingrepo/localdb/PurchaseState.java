package com.pelrivel.checkoutmodule.billingrepo.localdb;

/**
 * How the last purchase flow ended.
 */
public enum PurchaseState {
    /**
     * Unset until a purchase flow ends or fails to launch.
     */
    PURCHASED,
    CANCELED,
    FAILED
}
