package com.pelrivel.helpcenter;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Strings of the older help center fragments (fragments.Fr_Main).
 */
public final class HelpStrings {
	/**
	 * The app's shared name string, not one of the help center's own.
	 */
	public static final int app_name = R.string.app_name;
}
