/*
 * Declares an empty public class in the sync layer that has no members.
 */
package com.welrotor.diamondcoming.isavemoneygo.SyncLayer;

public class CategoryCollection {
}
