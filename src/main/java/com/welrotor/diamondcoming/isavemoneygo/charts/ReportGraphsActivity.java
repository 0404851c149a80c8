/*
 * Shows the current budget's reports as four swipeable pages under tabs, and serves as the host
 * those pages talk to. onCreate sets the application reference and theme, sets up the action bar
 * with an up arrow, and binds a ViewPager adapter to the tab row. The adapter makes a new page for
 * each position, and its title array gives both the page count and the tab labels. The host
 * methods for navigation, drawer and option buttons do nothing here. Title calls set the action
 * bar title, and backToPrevious and the up arrow close the activity.
 */
package com.welrotor.diamondcoming.isavemoneygo.charts;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.base.HostActivityInterface;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.android.material.tabs.TabLayout;

/**
 * The reports of the current budget (home action 12), one tab per chart page: spending per
 * category as a pie and as a list, the cumulative spending line and the daily bars. The pages read
 * the current budget from the application, so the activity takes no extras.
 */
public class ReportGraphsActivity extends BaseActivity implements HostActivityInterface {
    private BaseFragment selectedFragment;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because restored pages ask for it in their onCreate.
        mISaveMoneyApplication = (ISaveMoneyApplication) getApplicationContext();
        // The theme is set before super.onCreate and setContentView, so it applies to the inflated
        // layout.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_graphs);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.drawer_reports);
        }

        viewPager = findViewById(R.id.report_pager);
        // The adapter uses the support fragment manager, so the pages are child fragments of this
        // activity and are restored with it.
        viewPager.setAdapter(new ReportPagerAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.report_tabs);
        // The tabs take their labels from getPageTitle and follow the pager's position both ways.
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sort actions are handled by the category list page.
        getMenuInflater().inflate(R.menu.report_graphs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity instead of walking a back stack; other items go to the
        // superclass, where the pages can handle them.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ReportPagerAdapter extends FragmentStatePagerAdapter {
        private final int[] titles = {R.string.report_tab_pie, R.string.report_tab_categories,
                R.string.report_tab_cumulative, R.string.report_tab_daily};

        ReportPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page is resumed; the other pages stay at most
            // started, and pages that are no longer kept have their state saved by the adapter.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets an empty bundle, because the pages read the budget themselves.
            Bundle args = new Bundle();
            if (position == 0) {
                return CategoriesPieFragment.newInstance(args);
            } else if (position == 1) {
                return CategoryGraphFragment.newInstance(args);
            } else if (position == 2) {
                return CubicLineChartFragment.newInstance(args);
            }
            // Position 3, or any position past 2, gives the daily bar page.
            return DailyBarChartFragment.newInstance(args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The order of titles must match the order in getItem, or tabs show the wrong labels.
            return getString(titles[position]);
        }
    }

    @Override
    public void popBackStackToList() {
    }

    @Override
    public void gotoFragment(int id, Bundle bundle) {
    }

    @Override
    public void gotoFragment(String tag, Bundle bundle) {
    }

    @Override
    public void setTitleForFragment(String title, boolean withBudget) {
        // withBudget is ignored; the text always goes straight to the action bar.
        setHostTitle(title);
    }

    @Override
    public void setSelectedFragment(BaseFragment fragment) {
        // Stored only; nothing else in this activity reads it.
        selectedFragment = fragment;
    }

    @Override
    public void popBackStack() {
        // Pops this activity's fragment back stack at once, with nothing queued.
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void setOptionButtons(int[] ids) {
    }

    @Override
    public void backToPrevious() {
        finish();
    }

    @Override
    public void notifyDrawer() {
    }

    @Override
    public void setHostTitle(String text) {
        // The null check covers a layout or theme without an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        }
    }

    @Override
    public void setDrawerState(boolean state) {
    }

    @Override
    public int getAccentColor() {
        // A new preferences object is made on each call, so the color reflects the current
        // setting.
        return getRecourseAccentColor(getResources(), new MyPreferences(this));
    }
}
