/*
 * Reports single taps on RecyclerView rows as item clicks. Each event is passed to a
 * GestureDetector that reports only a single tap-up; on such a tap the listener receives the
 * deepest visible view under the finger and the row's adapter position. Touches are never
 * intercepted, so scrolling and the children's own touch handling go on as usual.
 */
package com.welrotor.diamondcoming.isavemoneygo.swipe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final OnItemClickListener listener;

    public SwipeableItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;

        // Returning true from onSingleTapUp makes onTouchEvent report true only on the up event of
        // a tap, not for scrolls or long presses.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Walks down from the row, turning the point into each container's local coordinates by
     * subtracting its left or top and its translation. It stops when no child contains the point
     * or the found view is not a ViewGroup.
     */
    private View findTouchedView(View parent, MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        View resultCandidate = parent;
        View resultCandidateTest = parent;
        while ((parent instanceof ViewGroup) && (resultCandidateTest != null)) {
            // For example, a tap at x = 150 in a row at left 0 stays at 150; a button spanning 100
            // to 200 in that row is then picked and returned.
            x -= parent.getLeft() + ViewCompat.getTranslationX(parent);
            y -= parent.getTop() + ViewCompat.getTranslationY(parent);

            resultCandidateTest = findChildAtPoint((ViewGroup) parent, x, y);
            if (resultCandidateTest != null) {
                resultCandidate = resultCandidateTest;
                parent = resultCandidate;
            }
        }

        return resultCandidate;
    }

    private View findChildAtPoint(ViewGroup parent, float x, float y) {
        // Scans from the last child first because later children are drawn on top; children that
        // are GONE are skipped.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View c = parent.getChildAt(i);
            if (c.getVisibility() == View.GONE) {
                continue;
            }

            float translationX = ViewCompat.getTranslationX(c);
            float translationY = ViewCompat.getTranslationY(c);
            // The bounds are inclusive and shifted by the child's translation, so a point on an
            // edge counts as inside.
            if ((x >= c.getLeft() + translationX) && (x <= c.getRight() + translationX) &&
                    (y >= c.getTop() + translationY) && (y <= c.getBottom() + translationY)) {
                return c;
            }
        }

        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        final int position = rv.getChildAdapterPosition(child);
        // A click needs a row under the point, a listener and a tap reported by the detector.
        if ((child != null) && (listener != null) && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(findTouchedView(child, e), position);
        }
        // Returning false leaves the event with RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Do nothing.
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Do nothing.
    }
}
