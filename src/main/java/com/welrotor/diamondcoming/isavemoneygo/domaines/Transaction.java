/*
 * Describes one money movement with an id, a type code, a description, an amount, a timestamp and
 * a checked flag, and can turn itself into a string-keyed map. The type field is meant to hold one
 * of the four type constants, though setType accepts any int. toMap is the way to get all six
 * values as one map, using the field names as keys.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Transaction {

    /**
     * Type codes 1 to 4. A fresh Transaction has type 0, which matches none of them until setType
     * is called.
     */
    public static final int INCOME_TYPE=1;
    public static final int EXPENSE_TYPE=2;
    public static final int TRANSFER_IN_TYPE=3;
    public static final int TRANSFER_OUT_TYPE=4;
    String gid;
    int type;
    String description;
    double value;
    long datetime;
    /**
     * Starts at 0 and is changed only through setChecked.
     */
    int checked=0;

    public int getChecked() {
        return checked;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getDescription() {
        return description;
    }

    public String getGid() {
        return gid;
    }

    public int getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * The Firebase database Exclude annotation keeps toMap from being treated as a serialized
     * property of the object.
     */
    @Exclude
    public Map<String, Object> toMap() {
        // Primitive fields are autoboxed into Integer, Double and Long values, and gid or
        // description may be stored as null.
        HashMap<String, Object> result = new HashMap<>();
        result.put("gid", gid);
        result.put("type", type);
        result.put("description", description);
        result.put("value", value);
        result.put("datetime", datetime);
        result.put("checked", checked);
        return result;
    }

}
