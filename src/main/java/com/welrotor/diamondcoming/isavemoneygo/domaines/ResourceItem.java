/*
 * Pairs a display name with a URL string, reachable only through its getters and setters since
 * both fields are package-private.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public class ResourceItem {
    String name;
    String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
