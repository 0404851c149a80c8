/*
 * Data holder for one drawer entry. A new item shows a divider, has no underline and is not marked
 * new until a caller sets otherwise.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public class DrawerItem {
    public long id;
    public String gid;
    public int icon;
    public String title;
    public String value;
    public boolean underline = false;
    public int type;
    public int rang;
    public boolean isHidden;
    public boolean showDivider = true;
    public boolean isNew = false;
}
