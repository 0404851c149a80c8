/*
 * Generic callback for one read item, or an ISAError on failure.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface OnDocRead<T> {
    void onRead(T data);
    void onError(ISAError error);
}
