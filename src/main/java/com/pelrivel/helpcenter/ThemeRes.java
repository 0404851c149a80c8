package com.pelrivel.helpcenter;

/**
 * Fixed theme IDs; they must match the generated style values.
 */
public final class ThemeRes {
	public static final int appTheme = 2131886264;
	public static final int appThemeNoActionBar = 2131886521;
}
