/*
 * Pairs an image resource id with a title string, given together at construction and changeable
 * later through the setters.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public class TextAndImage {
    /**
     * Stored as a plain int, so nothing here checks that it refers to an existing resource.
     */
    int imageRes;
    String title;

    public TextAndImage(int imageRes, String title) {
        this.imageRes = imageRes;
        this.title = title;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
