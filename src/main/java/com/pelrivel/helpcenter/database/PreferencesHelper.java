/*
 * Static wrapper over the app's private SharedPreferences file, named after the package, for
 * reading and writing long values. init must run before getLong or putLong, since both use the
 * field it sets, and later init calls keep the first instance.
 */
package com.pelrivel.helpcenter.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public static void putLong(String key, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}
}
