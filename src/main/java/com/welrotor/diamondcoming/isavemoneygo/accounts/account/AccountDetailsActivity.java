/*
 * Hosts the screens for one account, whose id comes from the "id_payee" intent extra. Those
 * screens are a transaction list, a chart and an edit form, switched by a bottom navigation bar
 * and shown in a single frame container. Every fragment is shown through addFragment, which
 * replaces the container's content and pushes a back-stack entry named by the fragment's tag.
 * Fragments register themselves through setSelectedFragment, and that reference decides what Back
 * does and where dialog results are forwarded.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.account;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.crash.CrashReporter;
import app.log.TaggedLogger;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.TransferFragment;
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.AccDetailsFragment;
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.FrgAccountChart;
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.NewAccount;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.base.HostActivityInterface;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewExpense;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewIncome;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class AccountDetailsActivity
        extends BaseActivity
        implements
        BottomNavigationView.OnNavigationItemSelectedListener,
        BaseForm.OnFragmentInteractionListener,
        HostActivityInterface {

    /**
     * Static, so one value is shared by every instance and outlives the activity; onCreate resets
     * it to "First", and choosing the chart or edit tab sets it to "Other".
     */
    public static String FragmentTag = "First";
    /**
     * Null until a fragment calls setSelectedFragment; onFragmentInteraction dereferences it
     * without a check.
     */
    private BaseFragment selectedFragment;
    private BottomNavigationView bottomNavigation;
    private Toolbar toolbar;
    private androidx.appcompat.app.ActionBar actionBar;
    private MyPreferences preferences;
    private FragmentManager fragmentManager;
    /**
     * Stays null when the intent lacks the extra, and is then passed as null to every account
     * fragment.
     */
    private String payeeId;
    private CharSequence currentTitle = "";
    private final String logTag = "PayeeDetailsActivity";
    TaggedLogger logger = new TaggedLogger(logTag);

    /**
     * The replace flag only chooses the slide animations: the container's content is always
     * replaced and an entry is always pushed. Failures such as committing after the state was
     * saved are logged and reported instead of crashing.
     */
    @Override
    public void addFragment(final BaseFragment frg, final boolean replace) {
        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (replace) {
                transaction.setCustomAnimations(
                        com.welrotor.diamondcoming.isavemoneygo.R.anim.fragment_slide_in_left,
                        com.welrotor.diamondcoming.isavemoneygo.R.anim.fragment_slide_out_left,
                        com.welrotor.diamondcoming.isavemoneygo.R.anim.fragment_slide_in_right,
                        com.welrotor.diamondcoming.isavemoneygo.R.anim.fragment_slide_out_right);
            }
            transaction.replace(getLayoutResourceId(), frg, frg.getTagText());
            // Each call pushes another entry, so repeated tab taps keep growing the back stack.
            transaction.addToBackStack(frg.getTagText());
            transaction.commit();
        } catch (Exception e) {
            logger.errorWithException("Unable to add fragment", e);
            CrashReporter.logException(e);
        }

    }

    @Override
    public void backToPrevious() {

    }

    @Override
    public int getAccentColor() {
        return 0;
    }

    @Override
    public ISaveMoneyApplication getISaveMoneyApplication() {
        return mISaveMoneyApplication;
    }

    private void clearBackStack() {
        final FragmentManager manager = getSupportFragmentManager();

        // Pops synchronously one entry at a time, so the count drops on every pass and the loop
        // ends with an empty stack.
        while (manager.getBackStackEntryCount() != 0) {
            manager.popBackStackImmediate();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // A view id, not a layout: addFragment uses it as the container that fragments are swapped
        // into.
        return com.welrotor.diamondcoming.isavemoneygo.R.id.frame_container;
    }

    @Override
    public void gotoFragment(final int id, final Bundle args) {
        // Only ids 3, 4 and 90 open a form (expense, income, transfer), each receiving args
        // unchanged; any other id does nothing.
        switch (id) {
            case 3: {
                addFragment(NewExpense.newInstance(args), false);
                break;
            }
            case 4: {
                addFragment(NewIncome.newInstance(args), false);
                break;
            }
            case 90: {
                addFragment(TransferFragment.newInstance(args), false);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void gotoFragment(final String fragString, final Bundle bundle) {

    }

    @Override
    public void notifyDrawer() {
    }

    /**
     * Back never pops the stack here. On the details list it finishes the activity; anywhere else
     * it pushes a fresh details fragment. For example, details, then chart, then Back gives a
     * third entry, and a second Back closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (selectedFragment instanceof AccDetailsFragment) {
            finish();
        } else {
            addFragment(AccDetailsFragment.newInstance(payeeId), false);
        }
    }

    private void onToolbarNavigationClick(final View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mISaveMoneyApplication = (ISaveMoneyApplication) getApplicationContext();
        preferences = new MyPreferences(getApplicationContext());
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(com.welrotor.diamondcoming.isavemoneygo.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(com.welrotor.diamondcoming.isavemoneygo.R.layout.activity_payee_details);
        FragmentTag = "First";
        mISaveMoneyApplication.initListener();
        fragmentManager = getSupportFragmentManager();

        if (getIntent() != null) {
            payeeId = getIntent().getStringExtra("id_payee");
        }

        // The toolbar must be installed first: getSupportActionBar returns null until
        // setSupportActionBar runs, and setupActionBar uses the result without a check.
        setupToolbar();
        setupActionBar();
        setupBottomNavigation();
        // On recreation the fragment manager restores the previous fragments, so the details
        // fragment is only added on a fresh start.
        if (savedInstanceState == null) {
            addFragment(AccDetailsFragment.newInstance(payeeId), false);
        }
    }

    @Override
    public void onFragmentInteraction(final Bundle b_1) {
        // Dialogs answer through this method, and the current fragment decides what the bundle
        // means.
        selectedFragment.dialogResponse(b_1);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        BaseFragment fragment = null;
        // Every id returns true, so the bar marks the tapped item as selected; an unknown id adds
        // no fragment.
        switch (item.getItemId()) {
            case R.id.navigation_transaction: {
                fragment = AccDetailsFragment.newInstance(payeeId);

                break;
            }
            case R.id.navigation_chart: {
                FragmentTag = "Other";
                fragment = FrgAccountChart.newInstance(payeeId);

                break;
            }
            case R.id.navigation_edit: {
                FragmentTag = "Other";
                final Bundle args = new Bundle();
                // NewAccount treats a non-empty "gid" as edit mode.
                args.putString("gid", payeeId);
                fragment = NewAccount.newInstance(args);
                break;
            }

            default:
                return true;
        }
        addFragment(fragment, false);
        return true;
    }

    @Override
    public void popBackStack() {
        boolean clearBackStack = false;
        // The stack is emptied only when a single entry is left and the current fragment is tagged
        // "NewBudget"; otherwise exactly one entry is popped at once.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1
                && selectedFragment != null && selectedFragment.getTagText().equals("NewBudget")) {
            clearBackStack = true;
        }
        if (clearBackStack) {
            clearBackStack();
            return;
        }
        final FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate();
    }

    @Override
    public void popBackStackToList() {
        // Routed through onBackPressed, so leaving the edit form pushes a new details list rather
        // than popping the form.
        onBackPressed();
    }

    @Override
    public void setDrawerState(final boolean isEnabled) {
    }

    @Override
    public void setHostTitle(final String title) {
        // Relies on setupToolbar having installed an action bar; unlike setTitleForFragment, it
        // has no null check.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setOptionButtons(final int[] optionsId) {
    }

    @Override
    public void setSelectedFragment(final BaseFragment fragment) {
        selectedFragment = fragment;
    }

    @Override
    public void setTitleForFragment(final String title, final boolean animate) {
        final androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }
        ab.setTitle(title);
        ab.setDisplayShowTitleEnabled(true);
        currentTitle = title;
        setHostTitle(title);
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // Drawing system bar backgrounds and clearing translucency lets the window colour the
        // status bar itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setupBottomNavigation() {
        bottomNavigation = findViewById(com.welrotor.diamondcoming.isavemoneygo.R.id.BottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
    }

    private void setupToolbar() {
        toolbar = findViewById(com.welrotor.diamondcoming.isavemoneygo.R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // The navigation icon runs this activity's Back logic instead of the default up
            // navigation.
            toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);
        }
    }
}
