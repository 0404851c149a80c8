/*
 * Starts the checkout screens and the upgrade dialog through one shared Navigator instance.
 * Activity classes are looked up by name with Class.forName at call time, so a missing class only
 * prints a stack trace and nothing opens. The premium variant adds a boolean "premium" extra,
 * which UnlockFeaturesActivity reads in onCreate to show PremiumFragment first.
 */
package com.pelrivel.checkoutmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pelrivel.checkoutmodule.dialog.FeatureUpgradeDialog;

import java.util.Objects;

public final class Navigation {
	public static final Navigator navigator = new Navigator();

	public static final class Navigator {
		private Navigator() {
		}

		public final void openUnlockFeatures(Context context, Activity act) {
			try {
				String webOrHuaweiCheckoutActivity = "com.pelrivel.checkoutmodule.UnlockFeaturesActivity";
				// The version name is read for act's package, not context's; a null versionName
				// keeps the default activity.
				String versionName = context.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
				// Builds whose version name contains "huawei" use the Huawei checkout
				if (versionName != null && versionName.indexOf("huawei") > -1) {
					webOrHuaweiCheckoutActivity = "com.welrotor.diamondcoming.huaweicheckoutmodule.HuaweiCheckoutActivity";
				}
				// Resolving by name means the alternative activity need not be on the compile
				// classpath; if it is absent, the catch below swallows the error.
				act.startActivity(new Intent(context, Class.forName(webOrHuaweiCheckoutActivity)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		public final void openUnlockFeaturesPremium(Context context, Activity act) {
			try {
				String webOrHuaweiCheckoutActivity = "com.pelrivel.checkoutmodule.UnlockFeaturesActivity";
				String versionName = context.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
				if (versionName != null && versionName.indexOf("huawei") > -1) {
					webOrHuaweiCheckoutActivity = "com.welrotor.diamondcoming.huaweicheckoutmodule.HuaweiCheckoutActivity";
				}
				Intent intent = new Intent(context, Class.forName(webOrHuaweiCheckoutActivity));
				// This key must match the one UnlockFeaturesActivity.onCreate reads with
				// getBooleanExtra; a mismatch falls back to SubscriptionFragment.
				intent.putExtra("premium", true);
				act.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e2) {
				e2.printStackTrace();
			}
		}

		public final void openConsumePurchase(Context context, Activity act) {
			try {
				act.startActivity(new Intent(context, Class.forName("com.pelrivel.checkoutmodule.ConsumePurchaseActivity")));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		public final void openRedeemCode(Context context, Activity act) {
			try {
				act.startActivity(new Intent(context, Class.forName("com.pelrivel.checkoutmodule.RedeemCodeActivity")));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		public final void showUpgradeDialog(FragmentManager fragmentManager, Context context, int key) {
			Bundle bundle = new Bundle();
			bundle.putInt("feature", key);
			FeatureUpgradeDialog.Companion factory = FeatureUpgradeDialog.Companion;
			// A null context or fragment manager fails here with NullPointerException, before the
			// dialog is shown.
			Objects.requireNonNull(context);
			DialogFragment dialog = factory.newInstance(bundle, context);
			Objects.requireNonNull(fragmentManager);
			dialog.show(fragmentManager, "askUpgradeDialog");
		}
	}
}
