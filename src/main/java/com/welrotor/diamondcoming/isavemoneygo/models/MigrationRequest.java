/*
 * Records a migration request for an email address, with its gid, insert time and a status flag.
 * toMap writes those four values under their field names.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public final class MigrationRequest {
    public String email;
    public long insert_date;
    private String gid;
    /**
     * Starts as true, so a new request carries status true until setStatus changes it.
     */
    private boolean status=true;


    public MigrationRequest() {
    }

    public final String getGid() {
        return this.gid;
    }

    public final boolean getStatus() {
        return this.status;
    }

    public final void setGid(String gid) {
        this.gid = gid;
    }

    public final void setStatus(boolean status) {
        this.status = status;
    }
    @Exclude
    public final Map<String, Object> toMap() {
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("gid",this.gid);
        map.put("email",this.email);
        map.put("status",this.status);
        map.put("insert_date",this.insert_date);

        return map;
    }
}
