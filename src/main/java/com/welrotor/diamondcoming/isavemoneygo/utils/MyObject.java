/*
 * Holds a single public, mutable name set at construction.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

public class MyObject {
    public String objectName;

    public MyObject(String objectName) {
        this.objectName = objectName;
    }
}
