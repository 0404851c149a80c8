/*
 * Callbacks for a user id being added, changed or removed, each with a long timestamp.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface OnUserListener {
    void onChildAdded(String userId, long timeStamp);
    void onChildChanged(String userId, long timeStamp);
    void onChildRemoved(String userId, long timeStamp);
}
