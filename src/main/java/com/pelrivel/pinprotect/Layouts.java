/*
 * Alias for the PIN pad layout resource.
 */
package com.pelrivel.pinprotect;

import com.welrotor.diamondcoming.isavemoneygo.R;

public final class Layouts {
    public static final int pin_pad = R.layout.pin_pad;
}
