/*
 * A test activity that hosts one page at a time. It sets a FrameLayout with the main_content id as
 * its content and implements the host and form-listener callbacks as recorders or no-ops. show and
 * controlled start the activity with Robolectric, commit a fragment transaction placing the page,
 * then idle so the page's view exists when they return. The static helpers run queued main-looper
 * work and feed synthetic touches to a RecyclerView. onFragmentInteraction forwards dialog results
 * to the page last passed to setSelectedFragment, so a page must have reported itself before a
 * dialog answers.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.base.HostActivityInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Hosts one page as DashboardActivity does: in main_content, on the back stack, dialog results
 * passed to the current page's dialogResponse. Records the pages a page asks to open.
 */
public class PageHost extends AppCompatActivity implements HostActivityInterface, BaseForm.OnFragmentInteractionListener {
    /**
     * openedCodes and openedArgs are parallel lists: each gotoFragment(int, Bundle) call appends
     * its code and its bundle at the same index.
     */
    public final ArrayList<Integer> openedCodes = new ArrayList<>();
    public final ArrayList<Bundle> openedArgs = new ArrayList<>();
    /**
     * Counts popBackStack calls, including those made through popBackStackToList. Tests read it to
     * tell whether a page closed itself.
     */
    public int pops;
    /**
     * Null until a page calls setSelectedFragment.
     */
    BaseFragment current;

    /** Starts a host showing the page. */
    public static PageHost show(BaseFragment page) {
        // setup() takes the activity through create, start and resume, so main_content exists
        // before the transaction runs.
        PageHost host = Robolectric.buildActivity(PageHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, page, page.getTagText()).addToBackStack(page.getTagText()).commit();
        // commit() only schedules the transaction, so idle() runs it before the host is returned.
        idle();
        return host;
    }

    /** Starts a host showing the page, with the controller that drives the host's lifecycle. */
    public static ActivityController<PageHost> controlled(androidx.fragment.app.Fragment page) {
        // Unlike show, the page gets no tag and no back-stack entry. The controller is returned so
        // a test can recreate, pause, stop, restart or destroy the host.
        ActivityController<PageHost> controller = Robolectric.buildActivity(PageHost.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, page).commit();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs every task due now on the main looper. Tests call it after each action whose
        // results are posted there, such as commits and Firestore callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the row at this position across the list, which shows its delete and undo actions. */
    public static ViewGroup swipeRow(RecyclerView list, int position) {
        // position indexes the list's attached child views, not adapter positions, so it must name
        // a row that is laid out.
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        // The whole gesture runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        // Press near the left edge, a short first move, then a drag to 10 px short of the right
        // edge and a release: a left-to-right swipe across almost the full width.
        send(list, MotionEvent.ACTION_DOWN, 10, y);
        send(list, MotionEvent.ACTION_MOVE, 50, y);
        send(list, MotionEvent.ACTION_MOVE, list.getWidth() - 10, y);
        send(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
        // Advances the clock by one second, so work the swipe posts with delays of up to a second
        // also runs before the row is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row;
    }

    /** Taps a view shown inside a row of the list, as a finger would. */
    public static void tap(RecyclerView list, View target) {
        // Starts at the target's centre and adds the left and top of the target and each ancestor
        // up to the list, giving a point in the list's coordinates. For example, a 40x20 button at
        // (100,5) in a row at (0,60) gives (120,75). The target must sit inside the list, or the
        // walk never meets it.
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        for (View v = target; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        send(list, MotionEvent.ACTION_DOWN, x, y);
        send(list, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void send(RecyclerView list, int action, float x, float y) {
        // Down and event times are both now. Each event is recycled after dispatch, since obtain
        // takes it from a shared pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages are placed in the main_content container, so the content view is a bare
        // FrameLayout carrying that id.
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        setContentView(content);
    }

    /**
     * Returning to the list is recorded as an ordinary pop.
     */
    @Override public void popBackStackToList() { popBackStack(); }
    @Override public void popBackStack() { pops++; getSupportFragmentManager().popBackStack(); }
    /**
     * Navigation is only recorded, not performed, so the page under test stays on screen.
     */
    @Override public void gotoFragment(int id, Bundle bundle) { openedCodes.add(id); openedArgs.add(bundle); }
    @Override public void gotoFragment(String tag, Bundle bundle) { }
    @Override public void setTitleForFragment(String title, boolean withBudget) { setTitle(title); }
    @Override public void setSelectedFragment(BaseFragment selectedFragment) { current = selectedFragment; }
    @Override public void setOptionButtons(int[] ids) { }
    @Override public ISaveMoneyApplication getGlobalContext() { return (ISaveMoneyApplication) getApplication(); }
    @Override public void addFragment(BaseFragment fragment, boolean withAnimation) { }
    @Override public void backToPrevious() { }
    @Override public void notifyDrawer() { }
    @Override public void setHostTitle(String text) { setTitle(text); }
    @Override public void setDrawerState(boolean state) { }
    @Override public int getAccentColor() { return 0; }

    /**
     * Dialog results go to the page last set through setSelectedFragment.
     */
    @Override public void onFragmentInteraction(Bundle bundle) { current.dialogResponse(bundle); }
    @Override public ISaveMoneyApplication getISaveMoneyApplication() { return getGlobalContext(); }
    /**
     * File access is reported as granted.
     */
    @Override public boolean getFileAccessPerm() { return true; }
}
