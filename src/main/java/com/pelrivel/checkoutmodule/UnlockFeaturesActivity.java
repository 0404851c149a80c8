/*
 * Hosts the checkout fragments in one container and swaps them with replace transactions. onCreate
 * picks SubscriptionFragment or PremiumFragment from the intent's "premium" extra.
 * showFeatureFragment later maps a state code from ResultCodes onto one of three fragments.
 */
package com.pelrivel.checkoutmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrivel.checkoutmodule.progress.BaseFeatureActivity;
import com.pelrivel.checkoutmodule.result.ResultCodes;
import com.pelrivel.checkoutmodule.ui.PremiumFragment;
import com.pelrivel.checkoutmodule.ui.SubscriptionFragment;
import com.pelrivel.checkoutmodule.ui.UpgradeFragment;

public final class UnlockFeaturesActivity extends BaseFeatureActivity {
	public static final Companion companion = new Companion();
	private static String TAG = "UnlockFeaturesActivity";

	public static final class Companion {
		private Companion() {
		}
	}

	/**
	 * replace removes whatever fragment sits in the container. commit is queued rather than run at
	 * once, and it throws IllegalStateException if the activity has already saved its state.
	 */
	private final void replaceFragment(Fragment fragment) {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
		fragmentTransaction.replace(ViewIds.fragmentContainer, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void showFeatureFragment(int state) {
		Fragment fragment;
		ResultCodes resultCodes = ResultCodes.instance;
		// Any state equal to neither code falls through to UpgradeFragment.
		if (state == resultCodes.getInactiveCode()) {
			fragment = new SubscriptionFragment();
		} else if (state == resultCodes.getActiveCode()) {
			fragment = new PremiumFragment();
		} else {
			fragment = new UpgradeFragment();
		}
		replaceFragment(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityLayouts.unlockFeatures);
		Intent mIntent = getIntent();
		// A missing intent or extra counts as false, so a plain launch starts on
		// SubscriptionFragment.
		replaceFragment((mIntent == null || !mIntent.getBooleanExtra("premium", false)) ? new SubscriptionFragment() : new PremiumFragment());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
