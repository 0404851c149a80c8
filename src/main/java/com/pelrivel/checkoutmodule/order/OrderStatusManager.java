/*
 * Works out whether the user is premium by combining locally held billing purchases with a
 * licensing server's answer. start() checks connectivity, then either queries the server directly
 * when the stored premium flag is already true, or builds a BillingRepository whose completion
 * callback filters purchases to premium SKUs and posts them for verification. Both server paths
 * write the returned "status" into the "pref_user_premium" preference and pass any "orders" array
 * to the dispatch listener. After a verification call, the payload listener receives the JSON that
 * was sent. Listeners are read only when a callback fires, so they should be set before start().
 */
package com.pelrivel.checkoutmodule.order;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pelrivel.checkoutmodule.PreferenceStore;
import com.pelrivel.checkoutmodule.billingrepo.localdb.Purchase2;
import com.pelrivel.checkoutmodule.billing.BillingRepository;
import com.pelrivel.checkoutmodule.billing.CompletionListener;
import com.pelrivel.checkoutmodule.license.LicenseApi;
import com.welrotor.diamondcoming.isavemoneygo.extension.ContextKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderStatusManager {

    /**
     * Read by the anonymous callbacks through getTag().
     */
    private final String logTag = "ManageOrderStatus";

    private final Application application;
    private final Context context;
    /**
     * Public and null until listenToOrders() runs; getRepository() returns null before that.
     */
    public BillingRepository repository;
    private PreferenceStore preferences;
    /**
     * Replaced by the repository's purchase list each time its connection completes; starts empty
     * so the size logging never meets null.
     */
    private List<Purchase2> purchases = new ArrayList<>();
    /**
     * A purchase is kept when its SKU equals any entry here, whether it is a literal id or one
     * supplied by ProductIds.
     */
    private List<String> premiumSkus;

    private OrderListener orderListener;
    private OrderDispatchListener dispatchListener;
    private PayloadListener payloadListener;

    public OrderStatusManager(Application application, Context context) {
        this.application = application;
        this.context = context;
        this.preferences = new PreferenceStore(context);
        // Arrays.asList gives a fixed-size list, so entries cannot be added or removed later.
        this.premiumSkus= Arrays.asList(
            "isavemoney.go.premium",
                "isavemoneygo.limited.offer",
                "isavemoney.go.premium.discount",
                BillingRepository.ProductIds.INSTANCE.getPremiumSku(),
                BillingRepository.ProductIds.INSTANCE.getPremiumDiscountSku(),
                BillingRepository.ProductIds.INSTANCE.getLimitedOfferSku(),
                BillingRepository.ProductIds.INSTANCE.getMonthlySku(),
                BillingRepository.ProductIds.INSTANCE.getYearlySku()
        );
    }

    /**
     * Listeners are plain fields with no synchronisation; a listener set after a response arrives
     * misses that response.
     */
    public final void setPayloadListener(PayloadListener listener){payloadListener = listener;};
    public final void setDispatchListener(OrderDispatchListener listener){dispatchListener = listener;};
    public final void setOrderListener(OrderListener listener){orderListener = listener;};

    public final OrderDispatchListener getDispatchListener(){return dispatchListener;}
    public final PayloadListener getPayloadListener(){return payloadListener;}
    public final PreferenceStore getPreferences(){return preferences;}
    public final BillingRepository getRepository(){return repository;}
    public final String getTag(){return logTag;}

    // Asks the licensing server for the user's premium status and orders
    private void checkOrderStatus(){
        Log.v(logTag,"Order checked success");
        // An empty default means no stored identifier, which is handled as "not logged in".
        String userId = preferences.getString("pref_user_identifier", "");

        if (userId != null && (userId.length() != 0)) {
            Log.v(logTag, "IsmLicencing.checkOrderRemote");
            LicenseApi.companion.checkOrder(userId,context,new ResponseListener() {
                @Override
                public void onResponse(String res) {
                    Log.v(getTag(), "Order checked success");
                    try {
                        JSONObject jsonRes = new JSONObject(res);
                        // A response without "status" changes nothing and reaches no listener, not
                        // even onFailed.
                        if (jsonRes.has("status")) {
                            // org.json's getBoolean accepts a boolean or the strings "true" and
                            // "false"; anything else throws and lands in the catch below.
                            getPreferences().putBoolean("pref_user_premium", jsonRes.getBoolean("status"));
                            if (getDispatchListener() != null) {
                                if (jsonRes.has("orders")) {
                                    OrderDispatchListener listener = getDispatchListener();
                                    if (listener != null) {
                                        JSONArray orders = jsonRes.getJSONArray("orders");
                                        // Orders are dispatched only when "status" and "orders"
                                        // are both present.
                                        listener.onDispatch(orders);
                                    }
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        // A malformed response is only logged here, under the license API's tag;
                        // no listener is told.
                        Log.e(LicenseApi.companion.getTag(), "Exception: " + ex.getMessage());
                    }
                }
            });
        }else{
            if (dispatchListener != null) {
                OrderDispatchListener listener = dispatchListener;
                if (listener != null) {
                    listener.onFailed("Not logged in");
                }
            }
            Log.v(logTag, "Not logged in");
        }
    }

    private void listenToOrders(){
        Log.v(logTag, "fun listenToOrders");
        // Each call builds a fresh repository, replacing any earlier one held in the public field.
        repository = new BillingRepository(application);
        // The listener is set before startConnection() so it is already in place when the
        // connection completes.
        repository.setCompletionListener(new CompletionListener() {
            @Override
            public void onComplete() {
                purchases = repository.getPurchases();
                filterAndRegisterPurchases();
            }
        });
        repository.startConnection();
    }

    // Keeps only purchases whose SKU is one of the premium products
    private void filterAndRegisterPurchases(){
        Log.v(logTag, "Number Purchases: "+ purchases.size());
        // With no local purchases, the server's stored record decides the status instead.
        if (purchases.isEmpty()){
            checkOrderStatus();
        }else {
            ArrayList<Purchase2> purchaseList = new ArrayList<Purchase2>();
            for (Purchase2 purchase: purchases){
                Log.v(logTag, "Number Purchases: "+ purchase.getSku()+ " "+ purchase.getPurchase().getOrderId());
                // A purchase is added once for every equal entry, so two entries with the same id
                // add it twice; for example, SKU "isavemoneygo.limited.offer" matches the second
                // literal.
                for (String sku: premiumSkus){
                    if (sku.equals(purchase.getSku())){
                        purchaseList.add(purchase);
                    }
                }
            }
            // An empty filtered list is still passed on; registerPurchases then falls back to
            // checkOrderStatus().
            registerPurchases(purchaseList);
        }
    }

    // Sends purchases that have an order id to the licensing server
    private void registerPurchases(ArrayList<Purchase2> purchases){
        Log.v(logTag, "Register purchase");
        if (purchases.size() > 0) {
            final JSONArray payload = new JSONArray();
            for (Purchase2 purchase : purchases) {
                // Purchases with a null or empty order id are left out of the payload.
                if (purchase.getPurchase().getOrderId() != null && !"".equals(purchase.getPurchase().getOrderId())) {
                    try {
                        JSONObject purchaseJson = new JSONObject();
                        purchaseJson.put("sku", purchase.getSku());
                        purchaseJson.put("purchaseToken", purchase.getPurchaseToken());
                        purchaseJson.put("purchaseTime", purchase.getPurchase().getPurchaseTime());
                        purchaseJson.put("orderId", purchase.getPurchase().getOrderId());
                        purchaseJson.put("isAcknowledged", purchase.getPurchase().isAcknowledged());
                        // A malformed original JSON string throws, and the RuntimeException aborts
                        // the whole registration, including for valid purchases.
                        purchaseJson.put("originalJson", new JSONObject(purchase.getPurchase().getOriginalJson()));
                        payload.put(purchaseJson);
                    } catch (JSONException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
            // If every purchase lacked an order id, the payload is empty and the server is only
            // asked for status.
            if (payload.length() > 0) {
                String userId = preferences.getString("pref_user_identifier", "");

                if (userId != null && (userId.length() != 0)) {
                    Log.v(logTag, "IsmLicencing.registerPurchase");

                    // The payload goes out as one serialized JSON array string; note the argument
                    // order: context, payload, user id.
                    LicenseApi.companion.verifyPurchase(context, payload.toString(), userId, new ResponseListener() {
                        @Override
                        public void onResponse(String res) {
                            try {
                                JSONObject response = new JSONObject(res);
                                // Unlike checkOrderStatus(), a response missing "status" is
                                // reported as a failure, with an empty reason.
                                if (response.has("status")) {
                                    getPreferences().putBoolean("pref_user_premium", response.getBoolean("status"));
                                    if (getDispatchListener() != null) {
                                        if (response.has("orders")) {
                                            OrderDispatchListener listener = getDispatchListener();
                                            if (listener != null) {
                                                JSONArray orders = response.getJSONArray("orders");
                                                listener.onDispatch(orders);
                                            }
                                        }
                                    }
                                } else {
                                    if (getDispatchListener() != null) {
                                        OrderDispatchListener listener = getDispatchListener();
                                        if (listener != null) {
                                            listener.onFailed("");
                                        }
                                    }
                                }
                                // The sent payload is delivered whether or not "status" was
                                // present.
                                if (getPayloadListener() != null) {
                                    PayloadListener listener = getPayloadListener();
                                    listener.onPayload(payload.toString());
                                }
                            } catch (JSONException ex) {
                                // On a parse error the premium preference keeps its previous
                                // value, but the payload listener is still called.
                                Log.e(getTag(), "JSONException " + ex.getMessage());
                                if (getPayloadListener() != null) {
                                    PayloadListener listener = getPayloadListener();
                                    listener.onPayload(payload.toString());
                                }
                            }
                        }
                    });
                } else {
                    // Same "not logged in" handling as checkOrderStatus(): report onFailed, then
                    // log.
                    if (dispatchListener != null) {
                        OrderDispatchListener listener = dispatchListener;
                        if (listener != null) {
                            listener.onFailed("Not logged in");
                        }
                    }
                    Log.v(logTag, "Not logged in");
                }
            }else {
                checkOrderStatus();
            }
        } else {
            checkOrderStatus();
        }
    }

    public final void start() {
        // Check data access
        if (!ContextKt.isInternetAvailable(context)) {
            Log.v(logTag, "Not internet available");
            // Returns with no listener callbacks, so callers get no signal when offline.
            return;
        }

        // A stored true flag skips reading local purchases and only re-checks the server; false or
        // unset goes through the billing repository first.
        if (preferences.getBoolean("pref_user_premium", false)) {
            checkOrderStatus();
        } else {
            listenToOrders();
        }
    }

}
