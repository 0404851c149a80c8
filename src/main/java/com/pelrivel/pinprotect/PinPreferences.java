/*
 * Wraps one private SharedPreferences file with a fixed name, adding typed get and put helpers for
 * booleans and strings. The put methods use apply, so later reads through the same preferences see
 * the change at once while the disk write happens in the background. The PIN screens each create
 * their own instance, and they still share data because getSharedPreferences returns the same file
 * for the same name.
 */
package com.pelrivel.pinprotect;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class PinPreferences {
    @NotNull
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    private final String prefsName;
    private final SharedPreferences prefs;

    public boolean getBoolean(@NotNull String name, boolean defaultValue) {
        return prefs.getBoolean(name, defaultValue);
    }

    @NotNull
    public String getString(@NotNull String name, @NotNull String defaultValue) {
        return prefs.getString(name, defaultValue);
    }

    public void putBoolean(@NotNull String name, boolean value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(name, value);
        e.apply();
    }

    public void putString(@NotNull String name, @NotNull String value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(name, value);
        e.apply();
    }

    public PinPreferences(@NotNull Context context) {
        super();
        prefsName = "iSaveMoney";
        prefs = context.getSharedPreferences("iSaveMoney", Context.MODE_PRIVATE);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
