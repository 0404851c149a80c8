/*
 * Callback that reports whether a backup restore finished or failed, with no details in either
 * case.
 */
package com.welrotor.diamondcoming.isavemoneygo.functions.backup;

public interface OnRestoreCompleted {
    void completed();
    void error();
}
