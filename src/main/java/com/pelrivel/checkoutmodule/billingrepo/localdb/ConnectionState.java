package com.pelrivel.checkoutmodule.billingrepo.localdb;

/**
 * State of the connection to the store's billing service.
 */
public enum ConnectionState {
    /**
     * BillingRepository starts in DISCONNECTED and returns to it after endConnection.
     */
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
