/*
 * Wraps one private SharedPreferences file, opened by a fixed name, with typed get and put
 * helpers. Each put uses its own editor and apply, so the next get sees the value at once while
 * the disk write runs in the background.
 */
package com.pelrivel.checkoutmodule;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
	public static final Companion Companion = new Companion();
	private final String prefName;
	private final SharedPreferences prefs;

	public static final class Companion {
		private Companion() {
		}
	}

	public PreferenceStore(Context context) {
		this.prefName = "iSaveMoney";
		// Mode 0 is Context.MODE_PRIVATE, and every PreferenceStore opens this same file, which is
		// how PremiumChecker sees values stored here.
		this.prefs = context.getSharedPreferences("iSaveMoney", 0);
	}

	public final boolean getBoolean(String key, boolean defaultValue) {
		return this.prefs.getBoolean(key, defaultValue);
	}

	public final void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public final void putLong(String key, long value) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public final void putInt(String key, int value) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public final void putString(String key, String value) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public final String getString(String name, String defaultValue) {
		return this.prefs.getString(name, defaultValue);
	}

	/**
	 * Returns defaultValue only when the key is absent; a key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public final int getInt(String name, int defaultValue) {
		return this.prefs.getInt(name, defaultValue);
	}
}
