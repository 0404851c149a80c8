/*
 * Gets a billing repository for the application, initializes it, and republishes its LiveData
 * streams for purchase state, connection state, SKU details, in-app SKU details and purchase
 * history. Starting a purchase goes through the repository, and then two preference entries are
 * written: an order-registered flag and the current time. Teardown disposes the repository and
 * cancels this object's coroutine scope. It runs from onCleared or from clear().
 */
package com.pelrivel.checkoutmodule.billing.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.pelrivel.checkoutmodule.PreferenceStore;
import com.pelrivel.checkoutmodule.billing.BillingRepository;
import com.pelrivel.checkoutmodule.billingrepo.localdb.AugmentedSkuDetails;
import com.pelrivel.checkoutmodule.billingrepo.localdb.ConnectionState;
import com.pelrivel.checkoutmodule.billingrepo.localdb.Purchase2;
import com.pelrivel.checkoutmodule.billingrepo.localdb.PurchaseState;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

/**
 * Launches the {@link BillingRepository} and exposes information about in-app purchases contained therein.
 * <p>
 * This viewmodel includes:
 * * Querying in-app SKUs available for sale
 * * Querying In-app purchases owned as well as purchase history
 * * Purchasing an SKU
 */
public final class BillingViewModel extends androidx.lifecycle.AndroidViewModel {
    /**
     * Log tag, used only by onCleared.
     */
    private final String tag = "BillingViewModel";
    /**
     * Coroutine scope with its own job, cancelled in onCleared() so work launched here stops with the view
     * model.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(JobKt.Job(null).plus(Dispatchers.getMain()));
    /**
     * Set once in the constructor and disposed in onCleared, so it must not be used after
     * teardown.
     */
    private final BillingRepository repository;
    /**
     * Built from the application context, so it does not hold on to any activity.
     * launchBillingFlow writes to it.
     */
    private PreferenceStore preferences;

    private final LiveData<PurchaseState> purchaseState;

    private final LiveData<ConnectionState> connectionState;

    private final LiveData<List<AugmentedSkuDetails>> skuDetails;
    public final LiveData<List<AugmentedSkuDetails>> getSkuDetails() {
        return this.skuDetails;
    }
    /**
     * Holds the repository's in-app SKU details, not purchase records, despite the field name.
     */
    private final LiveData<List<AugmentedSkuDetails>> purchases;
    public final LiveData<List<AugmentedSkuDetails>> getPurchases() {
        return this.purchases;
    }
    private final LiveData<List<Purchase2>> purchaseHistory;
    public final LiveData<List<Purchase2>> getPurchaseHistory() {
        return this.purchaseHistory;
    }

    /**
     * Lets outside callers run the protected onCleared teardown directly.
     */
    public final void clear() {
        this.onCleared();
    }

    // Called when the view model is cleared: releases the repository and cancels the scope.
    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d(this.tag, "onCleared");
        this.repository.dispose();
        // Cancelling the scope's context stops any coroutine still running in it, so none outlives
        // the view model.
        JobKt.cancel(this.scope.getCoroutineContext(), null);
    }

    public final void launchBillingFlow(Activity activity, AugmentedSkuDetails augmentedSkuDetails) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(augmentedSkuDetails, "augmentedSkuDetails");
        this.repository.launchBillingFlow(activity, augmentedSkuDetails);
        // Both writes happen as soon as the repository call returns. Nothing here checks the
        // purchase outcome first, so the flag is set even if the user cancels.
        this.preferences.putBoolean("pref_order_registered", true);
        PreferenceStore preferences = this.preferences;
        Calendar instance = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "Calendar.getInstance()");
        // Stored as milliseconds since the epoch, taken from the default-zone Calendar.
        preferences.putLong("pref_last_checked_date", instance.getTimeInMillis());
    }

    public BillingViewModel(Application application) {
        super(application);
        // This check runs after the super call because Java requires super(...) to be the first
        // statement.
        Intrinsics.checkNotNullParameter(application, "application");
        Context applicationContext = application.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "application.applicationContext");
        this.preferences = new PreferenceStore(applicationContext);
        BillingRepository.Companion companion = BillingRepository.companion;
        this.repository = companion.getInstance(application);
        // Init runs before the getters below are read. The five LiveData fields then point
        // straight at the repository's objects with no transformation added.
        this.repository.init();
        BillingRepository billingRepository = this.repository;
        this.purchaseState = billingRepository.getPurchaseState();
        this.connectionState = billingRepository.getConnectionState();
        this.skuDetails = billingRepository.getSkuDetails();
        this.purchases = billingRepository.getInappSkuDetails();
        this.purchaseHistory = billingRepository.getPurchaseHistory();
    }

    /**
     * This only ends the repository connection. Unlike onCleared, it neither disposes the
     * repository nor cancels the scope.
     */
    public final void endConnection() {
        this.repository.endConnection();
    }
}
