/*
 * Delivers a licensing server's raw response text to the caller.
 */
package com.pelrivel.checkoutmodule.order;

public interface ResponseListener {
    void onResponse(String req);
}
