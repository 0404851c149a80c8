/*
 * Describes the list view a scroll-aware helper works on: child lookup and positions, width,
 * screen location, touch forwarding and intercept control. makeScrollListener returns Object so
 * that each implementation can build its own listener type.
 */
package com.welrotor.diamondcoming.isavemoneygo.swipe.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public interface ViewAdapter {

    View getChildAt(int position);

    int getChildCount();

    int getChildPosition(View view);

    Context getContext();

    void getLocationOnScreen(int[] location);

    int getWidth();

    Object makeScrollListener(AbsListView.OnScrollListener listener);

    void onTouchEvent(MotionEvent motionEvent);

    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

}
