/*
 * Defines the integer status codes 1, 2 and 3 for active, soft-deleted and nested soft-deleted
 * records.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

public final class Status {

    public static final Status INSTANCE = new Status();

    public final static int ACTIVE = 1;
    public final static int SOFTDELETED = 2;
    public final static int NESTED_SOFTDELETED = 3;

    /**
     * The private constructor means INSTANCE is the only object of this class.
     */
    private Status() { }
}
