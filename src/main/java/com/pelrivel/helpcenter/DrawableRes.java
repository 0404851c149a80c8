/*
 * Fixed drawable resource IDs; upIndicator sets the toolbar up arrow in both activities.
 */
package com.pelrivel.helpcenter;

public final class DrawableRes {
	public static final int upIndicator = 2131231191;
	public static final int collapsedArrow = 2131231332;
	public static final int expandedArrow = 2131231335;
}
