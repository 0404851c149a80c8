/*
 * Generic callbacks for an entry read or deleted, or an ISAError.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface OnEntryRead<T> {
    void onRead(T entry);
    void onDelete(T entry);
    void onError(ISAError error);
}
