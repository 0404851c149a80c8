/*
 * Callbacks that act on a backup item by its list position.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface BackupOperationListener {
    void onRestore(int position);
    void onDelete(int position);
}
