/*
 * Callback that reports whether a dialog was confirmed or dismissed.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface DialogListener {
    void onSelected(boolean isOk);
}
