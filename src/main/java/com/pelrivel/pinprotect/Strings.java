/*
 * Aliases for the PIN confirm and PIN title strings.
 */
package com.pelrivel.pinprotect;

import com.welrotor.diamondcoming.isavemoneygo.R;

public final class Strings {
    public static final int pin_confirm = R.string.pin_confirm;
    public static final int pin_title = R.string.pin_title;
}
