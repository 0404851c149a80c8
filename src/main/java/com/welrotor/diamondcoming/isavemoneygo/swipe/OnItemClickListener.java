/*
 * Receives the tapped view and its row's adapter position in a list.
 */
package com.welrotor.diamondcoming.isavemoneygo.swipe;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);

}
