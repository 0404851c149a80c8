/*
 * Receives the server's orders array, or a reason when order checking fails.
 */
package com.pelrivel.checkoutmodule.order;

import org.json.JSONArray;

public interface OrderDispatchListener {
    void onFailed(String req);
    void onDispatch(JSONArray payload);
}
