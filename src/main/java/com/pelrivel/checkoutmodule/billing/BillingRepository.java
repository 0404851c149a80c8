/*
 * Keeps one billing client per application and copies the store's data into LocalBillingDb. init
 * connects, and a successful setup queries the listings of both product kinds and upserts them on
 * a single disk thread. It also reads the purchases, writes them over the cached ones and stores a
 * snapshot before the completion listener runs on the main thread. Screens observe the cache, the
 * connection state and the purchase state through LiveData. launchBillingFlow starts a purchase,
 * and onPurchasesUpdated receives its outcome. States go out with postValue, so observers get them
 * on the main thread, and only the latest of several quick posts may arrive.
 */
package com.pelrivel.checkoutmodule.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelrivel.checkoutmodule.billingrepo.localdb.AugmentedSkuDetails;
import com.pelrivel.checkoutmodule.billingrepo.localdb.ConnectionState;
import com.pelrivel.checkoutmodule.billingrepo.localdb.LocalBillingDb;
import com.pelrivel.checkoutmodule.billingrepo.localdb.Purchase2;
import com.pelrivel.checkoutmodule.billingrepo.localdb.PurchaseState;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Joins the store's billing client and the local cache (LocalBillingDb): lists the products for
 * sale, reads the purchases the store knows and starts a purchase flow. The screens read the
 * cache through LiveData. Whether a user is premium is not decided here: OrderStatusManager asks
 * the licence server about the purchases found.
 */
public final class BillingRepository implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Shared holder of the single repository; callers reach it as
     * BillingRepository.companion.getInstance(application).
     */
    public static final Companion companion = new Companion();
    private static final String TAG = "BillingRepository";

    public static final class Companion {
        /**
         * volatile so that a thread skipping the lock still sees a fully built repository once
         * another thread has stored it.
         */
        private volatile BillingRepository instance;

        private Companion() {
        }

        /**
         * Double-checked: the lock is taken only while no instance exists, and the second null
         * check inside it stops two racing callers from building two repositories. Later calls
         * return the first repository whatever application they pass.
         */
        public final BillingRepository getInstance(Application application) {
            // One volatile read into a local, so the fast path reads the field only once.
            BillingRepository repository = this.instance;
            if (repository != null) {
                return repository;
            }
            synchronized (this) {
                if (this.instance == null) {
                    this.instance = new BillingRepository(application);
                }
                return this.instance;
            }
        }
    }

    /**
     * Product ids of the premium products.
     */
    public static final class ProductIds {
        public static final ProductIds INSTANCE = new ProductIds();

        /**
         * The monthly constant is the first subscription id and the two-year constant is the
         * third; getYearlySku below returns the second.
         */
        public static final String PREMIUM_MONTHLY = com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getFirstSku();
        public static final String PREMIUM_2YEARS = com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getThirdSku();
        public static final String PREMIUM_LICENCE_KEY = "isavemoney.licence.key";

        private ProductIds() {
        }

        public static String firstSubscriptionSku() {
            return com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getFirstSku();
        }

        public static String secondSubscriptionSku() {
            return com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getSecondSku();
        }

        public static String thirdSubscriptionSku() {
            return com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getThirdSku();
        }

        /**
         * The three in-app premium ids are fixed strings here, while the subscription ids come
         * from the other ProductIds class.
         */
        public final String getPremiumSku() {
            return "isavemoney.premium";
        }

        public final String getPremiumDiscountSku() {
            return "isavemoney.premium.discount";
        }

        public final String getLimitedOfferSku() {
            return "isavemoney.limited.offer";
        }

        public final String getMonthlySku() {
            return PREMIUM_MONTHLY;
        }

        public final String getYearlySku() {
            return secondSubscriptionSku();
        }
    }

    // In-app products for sale: the ones the upgrade screen and the promo codes pick, and the
    // current premium products.
    private static final List<String> INAPP_SKUS = Arrays.asList(
            "isavemoney.go.premium",
            "isavemoneygo.limited.offer",
            "isavemoney.go.premium.discount",
            ProductIds.INSTANCE.getPremiumSku(),
            ProductIds.INSTANCE.getPremiumDiscountSku(),
            ProductIds.INSTANCE.getLimitedOfferSku());

    /**
     * All five subscription ids, the promo and trial ones included, are queried as SUBS once setup
     * succeeds.
     */
    private static final List<String> SUBS_SKUS = Arrays.asList(
            com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getFirstSku(),
            com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getSecondSku(),
            com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getThirdSku(),
            com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getPromoSku(),
            com.pelrivel.checkoutmodule.billing.repository.ProductIds.instance.getTrialSku());

    private final Application application;
    private final LocalBillingDb localCache;
    // The cache must not be written on the main thread.
    private final Executor diskExecutor = Executors.newSingleThreadExecutor();
    /**
     * Used to run the completion listener on the main thread once the disk work is done.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * No initial value: observers receive nothing until a purchase flow ends or fails to launch.
     */
    private final MutableLiveData<PurchaseState> purchaseState = new MutableLiveData<>();
    /**
     * Starts as DISCONNECTED, so observers get a value before any connection attempt.
     */
    private final MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>(ConnectionState.DISCONNECTED);
    private final LiveData<List<AugmentedSkuDetails>> skuDetails;
    private final LiveData<List<AugmentedSkuDetails>> inappSkuDetails;
    private final LiveData<List<Purchase2>> purchaseHistory;
    /**
     * Replaced by a whole new list after each query and not changed in place afterwards; volatile
     * makes the new list visible to getPurchases callers on other threads.
     */
    private volatile List<Purchase2> purchases = new ArrayList<>();
    /**
     * Null until startConnection builds it, and null again after endConnection.
     */
    private BillingClient playStoreBillingClient;
    /**
     * Holds a single listener; a later setCompletionListener call replaces the earlier one.
     */
    private CompletionListener completionListener;

    /**
     * Only opens the cache and its LiveData queries; nothing reaches the store until init or
     * startConnection runs.
     */
    public BillingRepository(Application application) {
        this.application = application;
        this.localCache = LocalBillingDb.companion.getDatabase(application);
        this.skuDetails = localCache.getSkuDao().observeSkus();
        this.inappSkuDetails = localCache.getSkuDao().observePurchases();
        this.purchaseHistory = localCache.getPurchaseDao().getPurchases();
    }

    public final void init() {
        startConnection();
    }

    public final void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    /** Subscription listings. */
    public final LiveData<List<AugmentedSkuDetails>> getSkuDetails() {
        return this.skuDetails;
    }

    /** In-app product listings. */
    public final LiveData<List<AugmentedSkuDetails>> getInappSkuDetails() {
        return this.inappSkuDetails;
    }

    /** The cached purchases. */
    public final LiveData<List<Purchase2>> getPurchaseHistory() {
        return this.purchaseHistory;
    }

    /** The purchases the store knew at the last query; empty before the connection completed. */
    public final List<Purchase2> getPurchases() {
        // Copied, so callers cannot change the shared snapshot.
        return new ArrayList<>(this.purchases);
    }

    public final LiveData<PurchaseState> getPurchaseState() {
        return this.purchaseState;
    }

    public final LiveData<ConnectionState> getConnectionState() {
        return this.connectionState;
    }

    /**
     * A client that was ended cannot connect again, so a new one is built after endConnection.
     */
    public final void startConnection() {
        // Builds a client only when none is held; the billing library requires
        // enablePendingPurchases before build, and setListener routes purchase updates to
        // onPurchasesUpdated here.
        if (playStoreBillingClient == null) {
            playStoreBillingClient = BillingClient.newBuilder(application.getApplicationContext())
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        // A ready client is left alone, so repeated calls do not restart setup; otherwise
        // CONNECTING is posted and this object's setup callbacks report the outcome.
        if (!playStoreBillingClient.isReady()) {
            connectionState.postValue(ConnectionState.CONNECTING);
            playStoreBillingClient.startConnection(this);
        }
    }

    public final void endConnection() {
        if (playStoreBillingClient != null) {
            // The ended client is dropped so that the next startConnection builds a fresh one.
            playStoreBillingClient.endConnection();
            playStoreBillingClient = null;
        }
        // Posted even when no client was held.
        connectionState.postValue(ConnectionState.DISCONNECTED);
    }

    public final void dispose() {
        Log.d(TAG, "dispose");
        endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup leaves the client not ready, so a later startConnection call tries again
        // because isReady is false.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onBillingSetupFinished: " + billingResult.getDebugMessage());
            connectionState.postValue(ConnectionState.DISCONNECTED);
            return;
        }
        connectionState.postValue(ConnectionState.CONNECTED);
        // Listings and purchases are queried only after a successful setup. The two listing
        // queries answer asynchronously, while queryPurchases reads at once and then hands off to
        // the disk thread.
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, INAPP_SKUS);
        querySkuDetailsAsync(BillingClient.SkuType.SUBS, SUBS_SKUS);
        queryPurchases();
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // The client object is kept; since it is no longer ready, the next startConnection
        // reconnects it.
        connectionState.postValue(ConnectionState.DISCONNECTED);
    }

    private void querySkuDetailsAsync(String skuType, List<String> skuList) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        playStoreBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A failed or null answer leaves the cached listings as they were.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                Log.d(TAG, "querySkuDetailsAsync: " + billingResult.getDebugMessage());
                return;
            }
            // Upserts run on the single disk thread, so cache writes happen one after another, and
            // each write makes the listing LiveData re-run its query.
            diskExecutor.execute(() -> {
                for (SkuDetails details : skuDetailsList) {
                    localCache.getSkuDao().upsert(details);
                }
            });
        });
    }

    /**
     * Reads the purchases of both kinds from the store, replaces the cached ones with them and
     * then tells the completion listener (on the main thread).
     */
    private void queryPurchases() {
        // Returns early when endConnection has already dropped the client.
        if (playStoreBillingClient == null) {
            return;
        }
        final List<Purchase> found = new ArrayList<>();
        for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            // A kind whose query fails adds nothing, so the cache can end up holding only the
            // other kind's purchases.
            Purchase.PurchasesResult result = playStoreBillingClient.queryPurchases(skuType);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
                found.addAll(result.getPurchasesList());
            }
        }
        diskExecutor.execute(() -> {
            List<Purchase2> cached = new ArrayList<>();
            // Clear, then insert: a purchase the store no longer reports, such as a subscription
            // missing from both answers, is deleted and not added back.
            localCache.getPurchaseDao().deleteAll();
            for (Purchase purchase : found) {
                Purchase2 purchase2 = new Purchase2(purchase);
                localCache.getPurchaseDao().insert(purchase2);
                cached.add(purchase2);
            }
            // The snapshot is set only after every insert, so getPurchases never returns purchases
            // the cache has not stored yet.
            purchases = cached;
            // Runs after the snapshot is set, so the listener can already read the new purchases
            // through getPurchases.
            mainHandler.post(() -> {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            });
        });
    }

    public final void launchBillingFlow(Activity activity, AugmentedSkuDetails augmentedSkuDetails) {
        // A listing stored without originalJson cannot be turned back into SkuDetails, so no flow
        // starts and no state is posted.
        if (augmentedSkuDetails.getOriginalJson() == null) {
            Log.d(TAG, "launchBillingFlow: no store listing for " + augmentedSkuDetails.getSku());
            return;
        }
        try {
            // Rebuilt from the stored JSON text; malformed text lands in the JSONException branch,
            // which only logs.
            SkuDetails skuDetails = new SkuDetails(augmentedSkuDetails.getOriginalJson());
            // Builds a new client if endConnection dropped the old one, so playStoreBillingClient
            // is non-null on the next line.
            startConnection();
            BillingResult result = playStoreBillingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            // Only a refused launch posts FAILED here; a flow that launches reports through
            // onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "launchBillingFlow: " + result.getDebugMessage());
                purchaseState.postValue(PurchaseState.FAILED);
            }
        } catch (JSONException e) {
            Log.e(TAG, "launchBillingFlow: " + e.getMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        int code = billingResult.getResponseCode();
        // Posts PURCHASED, then refreshes the cache and the snapshot through queryPurchases, which
        // ends by calling the completion listener.
        if (code == BillingClient.BillingResponseCode.OK) {
            purchaseState.postValue(PurchaseState.PURCHASED);
            queryPurchases();
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "onPurchasesUpdated: user canceled");
            purchaseState.postValue(PurchaseState.CANCELED);
        } else {
            // Any other code, such as an already-owned item or an unavailable service, posts
            // FAILED.
            Log.d(TAG, "onPurchasesUpdated: " + billingResult.getDebugMessage());
            purchaseState.postValue(PurchaseState.FAILED);
        }
    }
}
