/*
 * Holds one selectable entry: a display name and a gid, plus a highlight flag, an active flag and
 * a list of extra names. It can travel in a Parcel, but only gid is written and read back. A
 * parcelled item therefore arrives with a null name, highlight false, active 0 and an empty names
 * list.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ComboBoxItem implements Parcelable {
    public String name;
    boolean highlight;
    public ArrayList<String> names = new ArrayList<>();
    public String gid;
    public int active;

    public static final Creator<ComboBoxItem> CREATOR = new Creator<ComboBoxItem>() {
        @Override
        public ComboBoxItem createFromParcel(Parcel in) {
            return new ComboBoxItem(in);
        }

        @Override
        public ComboBoxItem[] newArray(int size) {
            return new ComboBoxItem[size];
        }
    };

    public ComboBoxItem(String name, String id) {
        this.name = name;
        this.gid = id;
        this.highlight = false;
        this.active = 1;
    }

    /**
     * Unlike the two-argument constructor, this one leaves active at 0.
     */
    public ComboBoxItem(String name, String id, boolean highlight) {
        this.name = name;
        this.gid = id;
        this.highlight = highlight;
    }

    /**
     * Reads back the single string that writeToParcel writes. The read order must match the write
     * order.
     */
    private ComboBoxItem(Parcel in) {
        gid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gid);
    }

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setId(String id) {
        this.gid = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
