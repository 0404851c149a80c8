package com.pelrivel.helpcenter;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Layouts of the older help center fragments (fragments.Fr_Main, fragments.Fr_Search).
 */
public final class HelpLayouts {
	/**
	 * Layout resources carry a help_ prefix that the field names leave out.
	 */
	public static final int fragment_main = R.layout.help_fragment_main;
	public static final int fr_search = R.layout.help_fr_search;
}
