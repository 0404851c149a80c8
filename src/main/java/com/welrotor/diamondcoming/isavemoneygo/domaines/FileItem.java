/*
 * Data holder pairing a file's full path with its name.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public class FileItem {
    public String fullPath;
    public String name;
}
