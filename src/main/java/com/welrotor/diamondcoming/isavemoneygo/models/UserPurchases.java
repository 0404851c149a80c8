/*
 * Holds one purchase record and flattens it for storage. toMap puts nine of the ten fields under
 * snake_case keys and leaves out only sku.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public final class UserPurchases {

    public String gid;
    public int active;
    public String sku;
    public int insert_date;
    public String description;
    public String user_gid;
    public String purchased_platform;
    public String order_number;
    /**
     * These two are private and reached through the getters and setters. The other fields are
     * public.
     */
    private int order_date;
    private int last_update;

    public final int getLast_update() {
        return this.last_update;
    }

    public final int getOrder_date() {
        return this.order_date;
    }

    public final void setLast_update(int last_update) {
        this.last_update = last_update;
    }

    public final void setOrder_date(int order_date) {
        this.order_date = order_date;
    }

    @Exclude
    public final Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("gid", this.gid);
        result.put("user_gid", this.user_gid);
        result.put("purchased_platform", this.purchased_platform);
        result.put("order_number", this.order_number);
        result.put("order_date", this.order_date);
        result.put("active", this.active);
        result.put("description", this.description);
        result.put("insert_date", this.insert_date);
        result.put("last_update", this.last_update);
        return result;
    }
}
