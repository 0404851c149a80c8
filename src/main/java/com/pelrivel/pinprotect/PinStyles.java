/*
 * Alias for the theme resource the lock screen uses.
 */
package com.pelrivel.pinprotect;

import com.welrotor.diamondcoming.isavemoneygo.R;

public final class PinStyles {
    public static final int lockScreenTheme = R.style.LockScreenTheme;
}
