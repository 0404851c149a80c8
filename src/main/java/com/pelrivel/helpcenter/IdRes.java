/*
 * Constants that alias R.id values, so the help center finds its views through one class. The
 * toolbar, container and search ids come first, then ids inside section rows and topic items, then
 * ids of the text, list and video blocks a topic is drawn from.
 */
package com.pelrivel.helpcenter;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * View ids the help center looks up.
 */
public final class IdRes {
	public static final int toolbar = R.id.toolbar;
	public static final int fragmentContainer = R.id.fragmentContainer;
	public static final int actionSearch = R.id.actionSearch;
	/**
	 * Aliases search_src_text, the id AppCompat's SearchView gives its text field.
	 */
	public static final int searchEditText = R.id.search_src_text;
	public static final int recyclerView = R.id.recyclerView;
	public static final int subtitleText = R.id.subtitleText;
	public static final int sections_list = R.id.sections_list;
	public static final int search_hint = R.id.search_hint;
	public static final int search_results = R.id.search_results;
	public static final int no_results = R.id.no_results;
	public static final int sectionTitle = R.id.sectionTitle;
	public static final int sectionArrow = R.id.sectionArrow;
	public static final int sectionChildren = R.id.sectionChildren;
	public static final int itemText = R.id.itemText;
	public static final int itemNumber = R.id.itemNumber;
	public static final int flatText = R.id.flatText;
	public static final int titleText = R.id.titleText;
	public static final int bulletList = R.id.bulletList;
	public static final int numberList = R.id.numberList;
	public static final int videoThumbnail = R.id.videoThumbnail;
	public static final int videoTitle = R.id.videoTitle;
}
