/*
 * Runs a four-page introduction in a ViewPager whose pages are ScreenSlidePageFragments built from
 * the how-it-works string arrays and a drawable. The next button either moves forward one page or,
 * when its label reads done, ends the flow. The exit button ends the flow at once, and back steps
 * to the previous page. Ending always goes through finishOnboarding, which records in
 * MyPreferences that onboarding happened and opens SplashActivity. The page-change listener keeps
 * the button label in step with the position, and the click handler reads that label to choose its
 * action.
 */
package com.welrotor.diamondcoming.isavemoneygo.login.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.log.analytics.AnalyticsEvents;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SplashActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.rd.PageIndicatorView;

public class OnboardingActivity extends BaseActivity {

    private ViewPager pager;
    private Button nextButton, exitButton;
    private boolean started = false;
    int currentPage = 0;
    private PagerAdapter pagerAdapter;

    String[] titles;
    String[] bodies;
    MyPreferences preferences;

    /**
     * The analytics end event is sent only on the first completion, because the check runs before
     * setOnboarded(true) sets the flag; on later visits the flag is already true, so nothing is
     * logged. Calling finish() first does not stop the rest of the method, so the flag is still
     * saved and the splash screen still opens.
     */
    private void finishOnboarding(){
            finish();
            if (!preferences.didOnboarded()){
                AnalyticsEvents.logOnBoardingEnded(this.getApplicationContext());
            }
            preferences.setOnboarded(true);
            startActivity(new Intent(this, SplashActivity.class));
    }

    @Override
    public void onBackPressed(){
        // Back moves one page left; on the first page the default behaviour closes the activity.
        if(pager.getCurrentItem() == 0){
            super.onBackPressed();
        }else{
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new MyPreferences(getApplicationContext());

        this.setTheme(R.style.OnboardingTheme);
        setContentView(R.layout.activity_onboarding);

        pager = (ViewPager) findViewById(R.id.pager);

        nextButton = (Button) findViewById(R.id.button_next);
        exitButton = (Button) findViewById(R.id.exit_onboarding);

        // The adapter reads titles and bodies, which are loaded further down. Both arrays need at
        // least four entries, one per page.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);


        PageIndicatorView pageIndicatorView = findViewById(R.id.page_indicator_view);
        pageIndicatorView.setViewPager(pager);

        nextButton.setText(getString(R.string.action_next));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.v("POSITION_TRACE", "POSITION:" + position + " / " + pager.getCurrentItem());
                // Index 3 is the last page because getCount returns 4, so the two numbers must
                // change together. Reaching that page turns the next button into done.
                if (position == 3) {
                    nextButton.setText(getString(R.string.action_done));
                } else {
                    nextButton.setText(getString(R.string.action_next));
                }
            }
        });


        titles = getResources().getStringArray(R.array.how_it_works_titles);
        bodies = getResources().getStringArray(R.array.how_it_works_bodies);

        Bundle extras = getIntent().getExtras();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label is the only record of whether the last page is showing, so this
                // comparison must use the same string that onPageSelected sets.
                if (nextButton.getText().equals(getString(R.string.action_done))){
                    finishOnboarding();
                }else{
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        exitButton.setVisibility(View.VISIBLE);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    protected void onStart() {
        super.onStart();

    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 logs nothing, and pages 1 to 3 log their index as an onboarding step. The
            // pager calls this method whenever it creates a page, including when it preloads the
            // page next to the visible one. A step can therefore be logged before the page is
            // seen, and logged again if the page is recreated. Any position above 2 falls into the
            // last branch and uses index 3.
            int image = 0;
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            if (position == 0) {
                bundle.putString("title", titles[0]);
                bundle.putString("body", bodies[0]);
                image = R.drawable.a_manage_your_money;
            } else if (position == 1) {
                AnalyticsEvents.logOnBoardingStep(getApplicationContext(),1);

                bundle.putString("title", titles[1]);
                bundle.putString("body", bodies[1]);
                image = R.drawable.b_create_custom_budgets;
            } else if (position == 2) {
                AnalyticsEvents.logOnBoardingStep(getApplicationContext(),2);
                bundle.putString("title", titles[2]);
                bundle.putString("body", bodies[2]);
                image = R.drawable.c_track_incomes_epenses;
            } else {
                AnalyticsEvents.logOnBoardingStep(getApplicationContext(),3);
                bundle.putString("title", titles[3]);
                bundle.putString("body", bodies[3]);
                image = R.drawable.d_share_budget;
            }
            bundle.putInt("image", image);
            bundle.putInt("position", position);
            return ScreenSlidePageFragment.newInstance(bundle);
        }

    }
}
