/*
 * A static list of help articles shared across the process; it stays null until something assigns
 * it.
 */
package com.pelrivel.helpcenter.utils;

import com.pelrivel.helpcenter.model.HelpArticle;

import java.util.ArrayList;

public class ContentStore {
    public static ArrayList<HelpArticle> contentItems;
}
