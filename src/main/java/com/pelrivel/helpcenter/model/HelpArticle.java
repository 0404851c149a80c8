/*
 * Holds one help article: a heading, a body as an array of lines, and a content string, with a
 * helper that fills the lines from a JSON array.
 */
package com.pelrivel.helpcenter.model;

import org.json.JSONArray;

public class HelpArticle {
    private String heading;
    private String [] bodyLines;
    private String content;

    /**
     * Converts a JSONArray into a String array of the same length, using optString so that
     * non-string elements are converted rather than throwing. A null array gives null, and an
     * empty one gives an empty array.
     */
    public static String[] parseStringArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        int n = jsonArray.length();
        String[] stringArr = new String[n];
        for (int i = 0; i < n; ++i) {
            stringArr[i] = jsonArray.optString(i);
        }
        return stringArr;
    }

    public void setBodyLinesFromJson(JSONArray jsonArray) {
        bodyLines = parseStringArray(jsonArray);
    }

    public String[] getBodyLines() {
        return bodyLines;
    }

    public String getContent() {
        return content;
    }

    public String getHeading() {
        return heading;
    }

    public void setBodyLines(String[] bodyLines) {
        this.bodyLines = bodyLines;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }
}
