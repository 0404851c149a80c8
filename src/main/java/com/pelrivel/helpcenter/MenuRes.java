/*
 * Fixed menu resource ID that HelpCenterActivity inflates for its toolbar search menu.
 */
package com.pelrivel.helpcenter;

public final class MenuRes {
	public static final int mainMenu = 2131623941;
}
