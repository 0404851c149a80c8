package com.welrotor.diamondcoming.isavemoneygo.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.ViewAdapter;

/**
 * Lets the user swipe a list row sideways to reveal its actions.
 * <p>
 * A row is a ViewGroup whose first child is the row's content and whose second child holds the
 * actions (delete, undo, archive …), GONE while the row is shown normally. A swipe past half the
 * row's width, or a fling, slides the content out and shows the actions: the row is then pending.
 * It stays pending until processPendingDismisses (the user confirmed: onDismiss is called with the
 * row's position and the row is shown normally again) or undoPendingDismiss (the content comes
 * back). At most one row is pending; swiping another row first puts the pending one back. A row
 * that canDismiss refuses, or that has no actions child, slides back. The list's scrolling pauses
 * swiping and puts a pending row back, since its view may be reused for another item.
 */
public class SwipeToDismissTouchListener<SomeCollectionView extends ViewAdapter> implements View.OnTouchListener {

    private final SomeCollectionView mRecyclerView;
    private final DismissCallbacks<SomeCollectionView> mCallbacks;

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    /**
     * Starts at 1 so the alpha division has a non-zero width before the list is measured; onTouch
     * fills in the real width.
     */
    private int mViewWidth = 1;
    /**
     * Set by the scroll listener while the user drags the list; a paused listener starts no new
     * swipe.
     */
    private boolean mPaused;

    // the row under the finger
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * Signed slop subtracted from deltaX so the content starts moving from 0 where the swipe was
     * recognised, e.g. slop 8 and deltaX 20 give a translation of 12.
     */
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    /**
     * -1 together with a null tracker means no row is being tracked.
     */
    private int mDownPosition = -1;
    private View mDownContent;
    private View mDownActions;

    // the swiped row waiting for the user's choice
    private int mPendingPosition = -1;
    private View mPendingContent;
    private View mPendingActions;

    public SwipeToDismissTouchListener(SomeCollectionView recyclerView, DismissCallbacks<SomeCollectionView> callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // a short swipe dismisses only when flung clearly faster than a plain drag
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mRecyclerView = recyclerView;
        mCallbacks = callbacks;
    }

    /**
     * A scroll listener of the list's own kind (cast it to RecyclerView.OnScrollListener) that stops
     * swiping while the user drags the list.
     */
    public Object makeScrollListener() {
        return mRecyclerView.makeScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger drag pauses; a fling or an idle list unpauses.
                boolean dragging = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                mPaused = dragging;
                if (dragging) {
                    undoPendingDismiss();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The width is read on touch because it is 0 before layout; below 2 it is read again.
        if (mViewWidth < 2) {
            mViewWidth = mRecyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // DOWN always returns false so the list still handles taps and scrolling; this
                // listener takes the gesture only once a swipe is recognised.
                if (mPaused) {
                    return false;
                }
                View row = findRowAt((int) motionEvent.getX(), (int) motionEvent.getY());
                // Touches on a pending row are not tracked, so its action buttons receive them.
                if (row != null && !isPendingRow(row)) {
                    int position = mRecyclerView.getChildPosition(row);
                    // Negative positions and rows canDismiss refuses get no tracker, so MOVE and
                    // UP ignore them.
                    if (position >= 0 && mCallbacks.canDismiss(position)) {
                        mDownX = motionEvent.getX();
                        mDownY = motionEvent.getY();
                        mDownPosition = position;
                        mDownContent = contentOf(row);
                        mDownActions = actionsOf(row);
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    }
                }
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getX() - mDownX;
                float deltaY = motionEvent.getY() - mDownY;
                // A swipe must pass the touch slop and move less than half as far vertically, e.g.
                // deltaX 30 allows deltaY under 15.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = deltaX > 0 ? mSlop : -mSlop;
                    // only one row at a time waits for the user's choice
                    undoPendingDismiss();
                    // From here the list may not take over the gesture, and a synthetic CANCEL
                    // ends its own handling of this touch, such as a press or long press.
                    mRecyclerView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mRecyclerView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    float translation = deltaX - mSwipingSlop;
                    mDownContent.setTranslationX(translation);
                    // Fades as it moves: halfway across the width alpha is 0.5, clamped to 0..1.
                    mDownContent.setAlpha(Math.max(0f, Math.min(1f, 1f - Math.abs(translation) / mViewWidth)));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // Pixels per second, capped at the device maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocityX = mVelocityTracker.getXVelocity();
                float velocityY = mVelocityTracker.getYVelocity();
                boolean dismiss = false;
                boolean dismissRight = false;
                // Past half the width the distance decides, whatever the speed.
                if (Math.abs(deltaX) > mViewWidth / 2f && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mSwiping && mMinFlingVelocity <= Math.abs(velocityX)
                        && Math.abs(velocityY) < Math.abs(velocityX)
                        && (velocityX < 0) == (deltaX < 0)) {
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                if (mSwiping) {
                    // With no actions child there is nothing to reveal, so the row slides back
                    // instead.
                    if (dismiss && mDownActions != null) {
                        slideOut(mDownPosition, mDownContent, mDownActions, dismissRight);
                    } else {
                        slideBack(mDownContent);
                    }
                }
                boolean swiped = mSwiping;
                // Tracking is cleared now; the slide-out animation keeps its own references to the
                // row's views.
                resetDownState();
                if (swiped) {
                    // Consumed so the list does not also treat this swipe as a click.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    slideBack(mDownContent);
                }
                resetDownState();
                break;
            }
        }
        return false;
    }

    /**
     * The user confirmed the pending row: onDismiss gets its position and the row's view is shown
     * normally again, ready for reuse.
     */
    public void processPendingDismisses() {
        if (mPendingContent == null) {
            return;
        }
        int position = mPendingPosition;
        View content = mPendingContent;
        View actions = mPendingActions;
        // Cleared before onDismiss so a callback that changes the list or starts another swipe
        // finds no pending row.
        clearPending();
        // Shown normally before onDismiss because the view may be rebound to another item.
        showRow(content, actions);
        mCallbacks.onDismiss(mRecyclerView, position);
    }

    /**
     * Puts the pending row's content back in place of its actions.
     */
    public void undoPendingDismiss() {
        if (mPendingContent == null) {
            return;
        }
        View content = mPendingContent;
        View actions = mPendingActions;
        clearPending();
        showRow(content, actions);
    }

    private void slideOut(final int position, final View content, final View actions, boolean toRight) {
        content.animate()
                .translationX(toRight ? mViewWidth : -mViewWidth)
                .alpha(0f)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is dropped first so a later animation on this view does not
                        // report here.
                        content.animate().setListener(null);
                        // Content is hidden and reset to its resting translation and alpha, so
                        // showRow only has to make it visible again.
                        content.setVisibility(View.GONE);
                        content.setTranslationX(0f);
                        content.setAlpha(1f);
                        actions.setVisibility(View.VISIBLE);
                        mPendingPosition = position;
                        mPendingContent = content;
                        mPendingActions = actions;
                    }
                });
    }

    private void slideBack(View content) {
        content.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    private void showRow(View content, View actions) {
        content.animate().cancel();
        content.setTranslationX(0f);
        content.setAlpha(1f);
        content.setVisibility(View.VISIBLE);
        if (actions != null) {
            actions.setVisibility(View.GONE);
        }
    }

    private void clearPending() {
        mPendingPosition = -1;
        mPendingContent = null;
        mPendingActions = null;
    }

    private void resetDownState() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownPosition = -1;
        mDownContent = null;
        mDownActions = null;
        mSwiping = false;
    }

    /**
     * Coordinates are in the list's frame, the same as each child's hit rect; children are checked
     * in order and the first hit wins.
     */
    private View findRowAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * A pending row shows its actions: taps there belong to the item click listener.
     */
    private boolean isPendingRow(View row) {
        // Compared by view identity: a reused view holding a pending row counts as pending.
        return mPendingContent != null && contentOf(row) == mPendingContent;
    }

    private static View contentOf(View row) {
        // A row with fewer than two children is its own content and has no actions.
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            return ((ViewGroup) row).getChildAt(0);
        }
        return row;
    }

    private static View actionsOf(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            return ((ViewGroup) row).getChildAt(1);
        }
        return null;
    }

    /**
     * What the list's owner decides about its rows.
     */
    public interface DismissCallbacks<SomeCollectionView extends ViewAdapter> {
        /**
         * Whether the row at this position may be swiped.
         */
        boolean canDismiss(int position);

        /**
         * The user confirmed the swiped row at this position.
         */
        void onDismiss(SomeCollectionView view, int position);
    }
}
