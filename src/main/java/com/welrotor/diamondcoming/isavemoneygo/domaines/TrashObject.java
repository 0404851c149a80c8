/*
 * Holds one deleted item: its gid, a type code and the item itself as an untyped Object.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public final class TrashObject {



    public TrashObject(String gid,Integer type,Object data) {
        this.gid=gid;
        this.type=type;
        this.data=data;
    }

    private String gid;
    /**
     * The -1 default is always overwritten by the constructor, and because the type is Integer it
     * can also become null.
     */
    private Integer type = -1; //one of the TrashType values
    private Object data;

    public final Object getData() {
        return this.data;
    }

    public final String getGid() {
        return this.gid;
    }

    public final Integer getType() {
        return this.type;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public final void setGid(String gid) {

        this.gid = gid;
    }

    public final void setType(Integer type) {

        this.type = type;
    }
}
