// Stand-in for Google Play Billing's BillingClient (the billing library is not served). It plays a
// store where nothing was bought: the connection comes up (answered on the main thread, like the
// store service), the products it sells are those of stubs/com/android/billingclient/products.json
// (id, type, title, price) and a product asked for that the file does not hold is left out of the
// listing, a purchases query finds nothing and a purchase flow ends as cancelled by the user. A
// purchase exists only when a test puts one in with addTestPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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

    /** The products the store sells, each in the JSON form of its listing. */
    private static final String PRODUCTS = "stubs/com/android/billingclient/products.json";

    /** Purchases by product type; only a test's own call puts one here. */
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the Play Billing library's build() throws when it is null.
     */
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
            JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(PRODUCTS)), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (params.getSkusList().contains(product.getString("productId"))
                        && product.getString("type").equals(params.getSkuType())) {
                    listing.add(new SkuDetails(product.toString()));
                }
            }
        } catch (IOException | JSONException e) {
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

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here; the Play Billing library needs the call before build().
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener is accepted here, unlike the Play Billing library, which throws;
         * launchBillingFlow then reports the cancel to no one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
