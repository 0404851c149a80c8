/*
 * RecyclerView decoration that adds offset pixels of bottom space under the last item only and
 * gives every other item no extra space.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
    private int offset;

    public BottomOffsetDecoration(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int dataSize = state.getItemCount();
        int position = parent.getChildLayoutPosition(view);

        // The dataSize check stops an empty list from matching: there, dataSize - 1 is -1, which
        // an unplaced child's position could equal.
        if ( dataSize > 0 && position == dataSize - 1 ) {
            outRect.set(0, 0, 0, offset);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
