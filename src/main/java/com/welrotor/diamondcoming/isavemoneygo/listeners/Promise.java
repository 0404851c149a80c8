/*
 * Counts callDone calls and notifies a registered listener with the current count once that count
 * passes numberOfAttendees.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public class Promise {

    public int numberOfAttendees = 2;
    public int doneCount = 0;
    OnPromiseMeetListener meetListener;

    public Promise(int numberOfAttendees) {
        this.numberOfAttendees = numberOfAttendees;
    }
    /**
     * The test is strictly greater: with 2 attendees the listener first fires on the third call
     * and again on every later call. setOnPromiseMeet must have been called before then.
     */
    public void callDone(){
        doneCount++;
        if(doneCount > numberOfAttendees){
            meetListener.onMeet(doneCount);
        }
    }

    interface OnPromiseMeetListener {
        void onMeet(int numberOfAttendees);
    };

    public void setOnPromiseMeet(OnPromiseMeetListener meetListener){
        this.meetListener = meetListener;
    }
}
