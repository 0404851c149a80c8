/*
 * Holds one layout resource identifier as a compile-time integer constant.
 */
package com.pelrivel.checkoutmodule;

public final class LayoutResIds {
	public static final int layoutId = 2130903060;
}
