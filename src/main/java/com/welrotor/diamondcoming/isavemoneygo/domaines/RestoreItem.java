/*
 * Plain holder for one restorable entry's title, type, id, token and active flag, with no defaults
 * beyond Java's zero and null.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public class RestoreItem {
    public String title;
    public int type;
    public int id;
    public String token;
    public int active;
}
