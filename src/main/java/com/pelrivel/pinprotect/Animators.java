/*
 * Alias for the colour property animator resource in the PIN module.
 */
package com.pelrivel.pinprotect;

import com.welrotor.diamondcoming.isavemoneygo.R;

public final class Animators {
    public static final int property_color_animator = R.animator.property_color_animator;
}
