/*
 * Holds one color resource identifier as a compile-time integer constant.
 */
package com.pelrivel.checkoutmodule;

public final class ColorResIds {
	public static final int colorId = 2131231360;
}
