/*
 * Callback that hands over the name of a finished backup file.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public interface BackupListener {
    void onComplete(String backupFileName);
}
