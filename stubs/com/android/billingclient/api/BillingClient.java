// Stand-in for Google Play Billing's BillingClient (the billing library is not served). It plays a
// store where nothing was bought: the connection comes up (answered on the main thread, like the
// store service), every product asked for is listed with a price for its type, a purchases query
// finds nothing and a purchase flow ends as cancelled by the user. A purchase exists only when a
// test puts one in with addTestPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    /** Purchases by product type; only a test's own call puts one here. */
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test-only: makes the store know a purchase of the given product type. */
    public static void addTestPurchase(String skuType, Purchase purchase) {
        synchronized (testPurchases) {
            List<Purchase> list = testPurchases.get(skuType);
            if (list == null) {
                list = new ArrayList<>();
                testPurchases.put(skuType, list);
            }
            list.add(purchase);
        }
    }

    /** Test-only: forgets every purchase a test put in. */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (state == CLOSED) {
            mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is closed")));
            return;
        }
        state = CONNECTING;
        mainHandler.post(() -> {
            // endConnection before the service came up leaves the listener uncalled
            if (state == CONNECTING) {
                state = CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null));
            return;
        }
        final List<SkuDetails> listing = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                listing.add(new SkuDetails(listingJson(sku, params.getSkuType())));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), listing));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        }
        List<Purchase> found = new ArrayList<>();
        synchronized (testPurchases) {
            List<Purchase> list = testPurchases.get(skuType);
            if (list != null) {
                found.addAll(list);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        // No payment can be made here: the flow ends as if the user backed out of it.
        mainHandler.post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /** The store's listing of one product: in-app products cost 4.99 USD, subscriptions 1.99 USD. */
    private static String listingJson(String sku, String skuType) throws JSONException {
        long micros = SkuType.SUBS.equals(skuType) ? 1_990_000L : 4_990_000L;
        JSONObject json = new JSONObject();
        json.put("productId", sku);
        json.put("type", skuType);
        json.put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1_000_000.0));
        json.put("price_amount_micros", micros);
        json.put("price_currency_code", "USD");
        json.put("title", sku);
        json.put("description", "");
        return json.toString();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
