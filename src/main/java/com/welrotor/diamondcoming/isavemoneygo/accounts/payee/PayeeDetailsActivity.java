/*
 * Shows the details of one payee, whose id comes from the launching intent's "id_payee" extra. The
 * activity sets up the toolbar, action bar and bottom navigation, then swaps a transactions list,
 * a chart or an edit form for that payee into one frame container. Every swap goes through
 * addFragment, which replaces the current fragment and pushes a back stack entry. Fragments call
 * back through the host interface: they register with setSelectedFragment, which
 * onFragmentInteraction and popBackStack depend on, and they set the action bar title.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payee;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.crash.CrashReporter;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.NewPayee;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payee.fragments.Fr_PayeeChart;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payee.fragments.Fr_PayeeTransaction;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.base.HostActivityInterface;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class PayeeDetailsActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        BaseForm.OnFragmentInteractionListener, HostActivityInterface {
    public ISaveMoneyApplication mISaveMoneyApplication;
    private String logTag = "PayeeDetailsActivity";
    private MyPreferences preferences;
    private FragmentManager fragmentManager;
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigation;
    private ActionBar actionBar;
    private String payeeId;
    private CharSequence title = "";
    private BaseFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application object is fetched before anything else because initListener is called on
        // it a few lines later.
        mISaveMoneyApplication = ((ISaveMoneyApplication) this.getApplicationContext());
        preferences = new MyPreferences(getApplicationContext());
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payee_details);
        mISaveMoneyApplication.initListener();
        fragmentManager = getSupportFragmentManager();
        if (getIntent() != null) {
            // payeeId stays null if the extra is missing, and it is passed unchanged to every
            // fragment.
            payeeId = getIntent().getStringExtra("id_payee");
        }

        // setupToolbar must run first: setSupportActionBar installs the action bar that
        // setupActionBarAndWindow then dereferences without a null check.
        setupToolbar();
        setupActionBarAndWindow();
        setupBottomNavigation();
        // Only on first creation; after recreation the fragment manager restores the shown
        // fragment, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(Fr_PayeeTransaction.newInstance(payeeId), false);
        }
    }

    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // popBackStackImmediate runs each pop synchronously, so the count drops on every pass and
        // the loop ends at zero.
        while (manager.getBackStackEntryCount() != 0) {
            manager.popBackStackImmediate();
        }
    }

    private void setupActionBarAndWindow() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // draw the system bar background instead of a translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void onNavigationClick(View v) {
        // The toolbar's up arrow leads here and therefore closes the whole activity instead of
        // stepping back through fragments.
        onBackPressed();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The click listener is only attached when an action bar exists.
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }
    }

    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.BottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
    }

    @Override
    protected int getLayoutResourceId() {
        // This returns the id of the container view, not a layout; addFragment uses it as the
        // target of replace.
        return R.id.frame_container;
    }

    @Override
    public void addFragment(BaseFragment fragment, boolean n) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // n only chooses whether slide animations play.
            if (n) {
                transaction.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_left, R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right);
            }
            transaction.replace(getLayoutResourceId(), fragment, fragment.getTagText());
            // The fragment's tag names both the fragment and its back stack entry, so each
            // navigation adds one entry.
            transaction.addToBackStack(fragment.getTagText());
            transaction.commit();
        } catch (Exception e) {
            // Any exception from building or committing the transaction is reported and swallowed,
            // so the current fragment stays on screen.
            CrashReporter.logException(e);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        BaseFragment fr = null;
        // Each tap builds a new fragment instance, even when the same tab is selected again;
        // unknown item ids return true without changing anything.
        switch (item.getItemId()) {
            case R.id.navigation_transaction:
                fr = Fr_PayeeTransaction.newInstance(payeeId);
                break;
            case R.id.navigation_chart:
                fr = Fr_PayeeChart.newInstance(payeeId);
                break;
            case R.id.navigation_edit:
                // The edit form takes the payee id in a Bundle under the key "id", while the other
                // two fragments take it directly.
                Bundle args = new Bundle();
                args.putString("id", payeeId);
                fr = NewPayee.newInstance(args);
                break;
            default:
                return true;
        }
        addFragment(fr, false);
        return true;
    }

    /**
     * These host callbacks do nothing in this activity.
     */
    @Override
    public void gotoFragment(int fragment, Bundle args) {

    }

    @Override
    public void gotoFragment(String fragment, Bundle args) {

    }

    @Override
    public void popBackStackToList() {

    }

    @Override
    public void backToPrevious() {

    }

    @Override
    public void setDrawerState(boolean enabled) {

    }

    @Override
    public void setTitleForFragment(String title, boolean secondaryTitle) {
        // Returns silently when no action bar is installed.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(true);
        this.title = title;
        // The title is also stored in the field and passed on to setHostTitle.
        setHostTitle(title);
    }

    @Override
    public void setOptionButtons(int[] buttons) {

    }

    @Override
    public void popBackStack() {
        // With exactly one entry left and "NewBudget" as the registered fragment's tag, the whole
        // stack is cleared; otherwise one entry is popped. For example, count 1 with tag
        // "NewBudget" goes through clearBackStack to 0.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && selectedFragment != null && selectedFragment.getTagText().equals("NewBudget")) {
            clearBackStack();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onFragmentInteraction(Bundle i) {
        // Needs a fragment to have registered through setSelectedFragment first, because
        // selectedFragment is used without a null check.
        selectedFragment.dialogResponse(i);
    }

    @Override
    public void onBackPressed() {
        // Back always closes the activity; fragment back stack entries are only popped through
        // popBackStack.
        finish();
    }

    @Override
    public void notifyDrawer() {

    }

    @Override
    public void setSelectedFragment(BaseFragment fragment) {
        selectedFragment = fragment;
    }

    @Override
    public ISaveMoneyApplication getISaveMoneyApplication() {
        return mISaveMoneyApplication;
    }

    @Override
    public int getAccentColor() {
        // No accent color is supplied; callers receive 0.
        return 0;
    }

    @Override
    public void setHostTitle(String title) {
        // Unlike setTitleForFragment, this dereferences the action bar directly.
        getSupportActionBar().setTitle(title);
    }
}
