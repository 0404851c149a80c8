/*
 * Receives an export's result: the response's "url" string, or a failure without details.
 */
package com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration;

public interface OnExportCompleted {
    void completed(String url);
    void error();
}
