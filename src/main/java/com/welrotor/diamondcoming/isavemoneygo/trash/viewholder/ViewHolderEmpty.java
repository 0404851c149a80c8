/*
 * Row holder with no bound content: its bind method leaves the inflated view untouched.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewHolderEmpty extends RecyclerView.ViewHolder {
    public ViewHolderEmpty(View view) {
        super(view);
    }

    public final void myData(int position) {
    }
}
