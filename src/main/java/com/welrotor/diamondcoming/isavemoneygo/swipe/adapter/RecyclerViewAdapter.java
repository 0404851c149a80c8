/*
 * Presents a RecyclerView through the ViewAdapter interface, so code written against that
 * interface can read its children, adapter positions, width and screen location, and can pass
 * touch events and intercept requests to it. Each method hands its call to the RecyclerView given
 * to the constructor. makeScrollListener turns RecyclerView scroll-state changes into calls on an
 * AbsListView listener.
 */
package com.welrotor.diamondcoming.isavemoneygo.swipe.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAdapter implements ViewAdapter {
    private final RecyclerView recyclerView;

    public RecyclerViewAdapter(RecyclerView rv) {
        recyclerView = rv;
    }

    @Override
    public View getChildAt(int position) {
        return recyclerView.getChildAt(position);
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    /**
     * Returns the adapter position, not the layout position, so the result can be
     * RecyclerView.NO_POSITION (-1) while the view is unbound or a layout is pending.
     */
    @Override
    public int getChildPosition(View view) {
        // The child view's position in the adapter.
        return recyclerView.getChildAdapterPosition(view);
    }

    @Override
    public Context getContext() {
        return recyclerView.getContext();
    }

    @Override
    public void getLocationOnScreen(int[] location) {
        recyclerView.getLocationOnScreen(location);
    }

    @Override
    public int getWidth() {
        return recyclerView.getWidth();
    }

    @Override
    public RecyclerView.OnScrollListener makeScrollListener(final AbsListView.OnScrollListener listener) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // The listener gets null as its list view, so it must not use that argument. The
                // state is passed unchanged, since both idle constants are 0, dragging and
                // touch-scroll are 1, and settling and fling are 2.
                listener.onScrollStateChanged(null, state);
            }

            // Scroll offsets are dropped, so the listener hears only about state changes.
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
            }
        };
    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        recyclerView.onTouchEvent(motionEvent);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        recyclerView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }


}
