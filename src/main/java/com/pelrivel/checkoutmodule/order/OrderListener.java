/*
 * Declares no methods; OrderStatusManager stores an instance but never calls it.
 */
package com.pelrivel.checkoutmodule.order;

public interface OrderListener {
}
