/*
 * Checks that starting the order status manager with a stored store purchase sends that purchase
 * to the licence server. When the server answers only through its error path, the user must not
 * become premium and no payload may be dispatched. The test seeds a user identifier and a test
 * purchase, attaches a listener that records dispatched payloads, and starts the manager. It then
 * polls the logged requests until the error answer appears, and only then asserts.
 */
package com.pelrivel.checkoutmodule;

import static com.pelrivel.checkoutmodule.CheckoutTestSupport.licenceServerAnswered;
import static com.pelrivel.checkoutmodule.CheckoutTestSupport.licenceServerAsked;
import static com.pelrivel.checkoutmodule.CheckoutTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pelrivel.checkoutmodule.order.OrderDispatchListener;
import com.pelrivel.checkoutmodule.order.OrderStatusManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusManagerTest {

    @After
    public void tearDown() throws Exception {
        // Runs after each test so the test purchase added here cannot leak into later tests.
        CheckoutTestSupport.reset();
    }

    @Test
    public void aStorePurchaseSentToTheLicenceServerLeavesTheUserNotPremium() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceStore(app).putString("pref_user_identifier", "user-1");
        // Registers a test purchase with the billing client, so the manager has a purchase to find
        // when it starts.
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, new Purchase(
                "{\"productId\":\"isavemoney.go.premium\",\"orderId\":\"GPA.1234-5678-9012-34567\","
                        + "\"purchaseToken\":\"token-1\",\"purchaseTime\":1600000000000}", "signature"));
        List<JSONArray> dispatched = new ArrayList<>();
        OrderStatusManager manager = new OrderStatusManager(app, app);
        // onFailed is left empty and only dispatched payloads are recorded, so the final check
        // proves that none was sent.
        manager.setDispatchListener(new OrderDispatchListener() {
            @Override
            public void onFailed(String req) {
            }

            @Override
            public void onDispatch(JSONArray payload) {
                dispatched.add(payload);
            }
        });

        manager.start();

        // The answer arrives on another thread, so this polls for the licence server's error line
        // in the log, up to 200 rounds of looper idling and sleep.
        waitFor(CheckoutTestSupport::licenceServerAnswered);
        assertTrue(licenceServerAsked("verifyPurchaseAndroid"));
        assertFalse(PremiumChecker.isPremiumUser(app));
        assertTrue(dispatched.isEmpty());
    }
}
