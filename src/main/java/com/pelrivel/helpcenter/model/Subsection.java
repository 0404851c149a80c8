/*
 * A titled group of HelpArticle items, and the title is what search matches on. The articles list
 * stays null until setArticles is called.
 */
package com.pelrivel.helpcenter.model;

import java.util.ArrayList;

public class Subsection {
    private String title;
    private ArrayList<HelpArticle> articles;

    public ArrayList<HelpArticle> getArticles() {
        return articles;
    }

    public String getTitle() {
        return title;
    }

    public void setArticles(ArrayList<HelpArticle> articles) {
        this.articles = articles;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
