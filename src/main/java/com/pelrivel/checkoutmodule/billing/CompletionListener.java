/*
 * Callback interface with a single no-argument method for signalling that work has finished.
 */
package com.pelrivel.checkoutmodule.billing;

public interface CompletionListener {
    void onComplete();
}
