/*
 * Callbacks that report a Schedule notification with its message and extra text, or a failure
 * message.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;

public interface OnProcess {
    void OnNotify(Schedule schedule, String message, String extra);
    void OnNotifyFailed(String failureMessage, Schedule schedule);
}
