package com.pelrivel.helpcenter;

/**
 * Fixed string IDs (help content URL, section list title); they must match the generated R values.
 */
public final class ThemeRes {
	public static final int helpContentUrl = 2131886264;
	public static final int helpSectionListTitle = 2131886521;
}
