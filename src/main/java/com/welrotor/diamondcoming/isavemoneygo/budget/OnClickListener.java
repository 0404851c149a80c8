/*
 * Callback reporting a click on the item at a position.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

public interface OnClickListener {
	void onClick(int position);
}
