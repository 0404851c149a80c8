/*
 * Callback whose single method, onInit, receives an item position.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

public interface OnUnlinkListener {
	void onInit(int position);

}
