/*
 * Callback reporting a new amount for the item at a position.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

public interface OnAmountChangeListener {
	void onChange(double amount, int position);
}
