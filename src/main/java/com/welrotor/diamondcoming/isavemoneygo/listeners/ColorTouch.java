/*
 * Callback that reports a touched color as an int.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface ColorTouch {
    void onTouch(int color);
}
