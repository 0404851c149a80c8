/*
 * Generic callbacks for an entry being added, changed, removed or moved, with errors reported as
 * ISAError.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface EntryEventListener<T> {
    void onChildAdded(T entry);
    void onChildChanged(T entry);
    void onChildRemoved(T entry);
    void onChildMoved(T entry);
    void onError(ISAError error);
}
