/*
 * Reports premium status from a stored boolean flag, false when never set.
 */
package com.pelrivel.checkoutmodule;

import android.content.Context;

public final class PremiumChecker {
	public static final boolean isPremiumUser(Context context) {
		return new PreferenceStore(context).getBoolean("pref_user_premium", false);
	}
}
