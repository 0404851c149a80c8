/*
 * Constants that alias the help center's R.layout ids; each name drops the "help_" prefix of its
 * resource.
 */
package com.pelrivel.helpcenter;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Layouts the help center inflates.
 */
public final class LayoutRes {
	public static final int activityHelpCenter = R.layout.help_activity_center;
	public static final int activityDetails = R.layout.help_activity_details;
	public static final int fragment_section_list = R.layout.help_fragment_section_list;
	public static final int fragment_search = R.layout.help_fragment_search;
	/**
	 * Rows of the section list and search results. Each of the layouts from flatText to bulletItem
	 * below draws one kind of block in a topic's content.
	 */
	public static final int section = R.layout.help_section;
	public static final int topicItem = R.layout.help_topic_item;
	public static final int flatText = R.layout.help_flat_text;
	public static final int listBullet = R.layout.help_list_bullet;
	public static final int titleLevel2 = R.layout.help_title_level2;
	public static final int listNumber = R.layout.help_list_number;
	public static final int video = R.layout.help_video;
	public static final int numberedItem = R.layout.help_numbered_item;
	public static final int bulletItem = R.layout.help_bullet_item;
}
