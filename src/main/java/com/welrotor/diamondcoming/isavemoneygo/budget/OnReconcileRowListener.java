/*
 * Callback whose single method, onInit, receives a row position.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

public interface OnReconcileRowListener {
    void onInit(int position);

}
