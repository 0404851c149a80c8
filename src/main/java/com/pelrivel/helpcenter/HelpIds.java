package com.pelrivel.helpcenter;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * View ids of the older help center fragments (fragments.Fr_Main, fragments.Fr_Search).
 */
public final class HelpIds {
	/**
	 * Each field holds the R.id value of the same name.
	 */
	public static final int re_main = R.id.re_main;
	public static final int re_search = R.id.re_search;
	public static final int txt_type_somethink = R.id.txt_type_somethink;
	public static final int txt_no_rezult = R.id.txt_no_rezult;
}
