/*
 * Receives the JSON purchase payload string after a verification request returns.
 */
package com.pelrivel.checkoutmodule.order;

public interface PayloadListener {
    void onPayload(String payload);
}
