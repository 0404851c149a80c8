/*
 * Aliases for the enable-PIN layout and the lock screen layout.
 */
package com.pelrivel.pinprotect;

import com.welrotor.diamondcoming.isavemoneygo.R;

public final class PinLayouts {
    public static final int enablePin = R.layout.activity_enable_pin;
    public static final int lockScreen = R.layout.activity_screen_lock;
}
