/*
 * Static entry points that forward each request to the checkout module. Navigation calls go to
 * whatever object Navigation.navigator holds at the moment of the call, and the premium check goes
 * to PremiumChecker.isPremiumUser.
 */
package com.welrotor.diamondcoming.isavemoneygo.gateways;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.pelrivel.checkoutmodule.Navigation;
import com.pelrivel.checkoutmodule.PremiumChecker;

public class CheckOutGateway {
    public static final void gotoPremium(Context context, Activity activity) {
        Navigation.navigator.openUnlockFeaturesPremium(context,activity);
    }

    /**
     * Utility method to consume the purchase
     */
    public static final void consumePurchase(Context context, Activity activity) {
        Navigation.navigator.openConsumePurchase(context,activity);
    }

    public static final void gotoCheckout(Context context, Activity activity) {
        Navigation.navigator.openUnlockFeatures(context,activity);
    }

    public static final void redeemCode(Context context, Activity activity) {
        Navigation.navigator.openRedeemCode(context,activity);
    }

    /**
     * The result comes straight from PremiumChecker, so this class keeps no cached answer of its
     * own.
     */
    public static final boolean isPremium(Context context) {
        return PremiumChecker.isPremiumUser(context);
    }

    /**
     * featureCode is handed over unchanged, so its meaning is whatever the navigator gives it.
     */
    public static final void upgradeDialog(FragmentManager fragmentManager, Context context, int featureCode){
        Navigation.navigator.showUpgradeDialog(fragmentManager,context,featureCode);
    }

}
