/*
 * Generic callback with one read item and no error path.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface OneDocRead<T> {
    void onRead(T data);
}
