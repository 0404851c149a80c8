/*
 * Checks SwipeToDismissTouchListener on a RecyclerView of three rows; each row is a FrameLayout
 * with a visible first child and a hidden second child. swipeRow sends a down event, two moves and
 * an up event across one row, then advances the looper clock by one second. The test expects a
 * swipe to hide the first child, show the second and report no dismiss. It then expects
 * undoPendingDismiss to restore the row, and processPendingDismisses to report the position to
 * onDismiss and also restore the row.
 */
package com.welrotor.diamondcoming.isavemoneygo.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeToDismissTouchListenerTest {
    private RecyclerView list;
    private SwipeToDismissTouchListener<RecyclerViewAdapter> listener;
    /**
     * Positions passed to onDismiss, in call order.
     */
    private final List<Integer> dismissed = new ArrayList<>();

    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A fixed set of three rows, with nothing bound.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                FrameLayout row = new FrameLayout(parent.getContext());
                // Each row is 100 px high, so the rows stack at tops 0, 100 and 200.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                row.addView(new TextView(parent.getContext()));
                // The second child starts hidden; the test expects a swipe to reveal it.
                TextView actions = new TextView(parent.getContext());
                actions.setVisibility(View.GONE);
                row.addView(actions);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        // idle lets the layout pass run, so the rows exist before the swipes address them by
        // index.
        shadowOf(Looper.getMainLooper()).idle();
        listener = new SwipeToDismissTouchListener<>(new RecyclerViewAdapter(list),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Every row may be dismissed, so only the gestures decide the outcome.
                        return true;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {
                        dismissed.add(position);
                    }
                });
        // Touches reach the listener through the list, so swipeRow dispatches its events to the
        // list at the height of the target row.
        list.setOnTouchListener(listener);
    }

    private ViewGroup swipeRow(int position) {
        // The child index equals the adapter position here because the list is unscrolled and all
        // three rows fit on screen.
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        // The vertical centre of the row; for position 1, the top is 100 and the height is 100,
        // giving 150.
        float y = row.getTop() + row.getHeight() / 2f;
        float startX = 10;
        // The swipe runs from 10 px after the left edge to 10 px before the right edge, spanning
        // nearly the whole width.
        float endX = list.getWidth() - 10;
        long now = SystemClock.uptimeMillis();
        // The action codes are stored as floats beside the x positions and cast back; these small
        // integers survive the conversion exactly. The 40 px step comes before the long move, so
        // horizontal motion is already under way when x jumps to endX.
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, startX}, {MotionEvent.ACTION_MOVE, startX + 40},
                {MotionEvent.ACTION_MOVE, endX}, {MotionEvent.ACTION_UP, endX}}) {
            // All four events share one time and a meta state of 0, and y stays fixed, so the
            // gesture is purely horizontal.
            MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], step[1], y, 0);
            list.dispatchTouchEvent(event);
            // Once dispatched, each event goes back to MotionEvent's pool.
            event.recycle();
        }
        // Advances the looper clock by one second, so the animation steps and end callbacks the
        // swipe posted get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row;
    }

    @Test
    public void swipedRowShowsItsActionsUntilUndoOrDelete() {
        ViewGroup row = swipeRow(1);
        assertEquals(View.GONE, row.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        assertTrue(dismissed.isEmpty());

        // Undo restores the row and dismisses nothing.
        listener.undoPendingDismiss();
        assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
        assertEquals(View.GONE, row.getChildAt(1).getVisibility());
        assertTrue(dismissed.isEmpty());

        // The row is swiped again; the returned view is the same one already held in row.
        swipeRow(1);
        listener.processPendingDismisses();
        // Processing reports position 1 exactly once.
        assertEquals(List.of(1), dismissed);
        assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
        assertEquals(View.GONE, row.getChildAt(1).getVisibility());
    }
}
