/*
 * Callback for a remote file request: it receives either the resulting file URL or an error text.
 */
package com.welrotor.diamondcoming.isavemoneygo.exportCsv;

public interface DispatchCompleted {
    void onCompleted(String fileUrl);
    void onFailed(String errorMessage);
}
