/*
 * Receives a scan's outcome: isSync(true) on success, error(code) otherwise.
 */
package com.welrotor.diamondcoming.isavemoneygo.search.legacy;

public interface OnScanComplete {
    void isSync(boolean sync);

    void error(int code);
}
