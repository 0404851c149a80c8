/*
 * Callback whose onClick receives a position and the related view.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.view.View;

public interface OnOpenListener {
	void onClick(int position, View v);
}
