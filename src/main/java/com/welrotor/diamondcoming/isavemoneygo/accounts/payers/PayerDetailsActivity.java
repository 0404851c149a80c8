/*
 * Shows one payer's details, selected by the "id_payee" intent extra, with a bottom navigation bar
 * that swaps three fragments (transactions, chart, edit form) into one container. onCreate must
 * run its setup steps in order: toolbar, then action bar, then navigation, then the first
 * transactions fragment. Every swap goes through addFragment, which replaces the container
 * contents and pushes a back stack entry. Dialog results are forwarded to whichever fragment last
 * registered itself through setSelectedFragment. The hardware back key and the toolbar arrow both
 * close the activity rather than popping fragments.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payers;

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
import com.welrotor.diamondcoming.isavemoneygo.accounts.NewPayer;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payers.fragments.Fr_PayerTransaction;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payers.fragments.FragmentPayerChart;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.base.HostActivityInterface;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class PayerDetailsActivity extends BaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener , BaseForm.OnFragmentInteractionListener,
        HostActivityInterface{
    private CharSequence hostTitle = "";
    private ActionBar actionBar;
    private FragmentManager fragmentManager;
    private String activityTag="PayeeDetailsActivity";
    private MyPreferences myPreferences;
    private String payerId;
    private BaseFragment selectedFragment;

    //region Top Level Declaration
    public ISaveMoneyApplication mISaveMoneyApplication;
    private BottomNavigationView bottomNavigation;
    private Toolbar toolbar;

    //endregion

    //region Activity event handlers
    @Override
    protected int getLayoutResourceId() {
        // This view id is the container that addFragment replaces.
        return R.id.frame_container;
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application object is cast to read its listeners and shared state, which fragments
        // reach through getISaveMoneyApplication.
        mISaveMoneyApplication = (ISaveMoneyApplication)getApplicationContext();
        myPreferences = new MyPreferences(getApplicationContext());
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // views inflated afterwards.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payee_details);
        mISaveMoneyApplication.initListener();
        fragmentManager = getSupportFragmentManager();
        if (getIntent() != null) {
            // May stay null if the extra is absent; the null id is then passed on to every
            // fragment.
            payerId = getIntent().getStringExtra("id_payee");
        }
        setupToolbar();
        setupActionBar();
        setupBottomNavigation();
        // On recreation the FragmentManager restores its fragments itself, so adding the first one
        // again would put a duplicate on top.
        if (savedInstanceState == null) {
            addFragment(Fr_PayerTransaction.newInstance(payerId),false);
        }

    }

    //region Toolbar and ActionBar Management
    private void setupActionBar() {
        // This relies on setupToolbar having run first, since the action bar comes from the
        // toolbar installed there.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // From API 21 the window draws the status bar background itself, and clearing the
            // translucent flag lets the theme's status bar colour show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    private void onToolbarNavigationClick(View v) {
        // onBackPressed here finishes the activity, so the arrow closes the whole screen.
        onBackPressed();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);
        }
    }
    private void setupBottomNavigation(){
        bottomNavigation = (BottomNavigationView) findViewById(R.id.BottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

    }
    //endregion

    //region Navigation Bar Management
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int  id;
        id = item.getItemId();
        // This local shadows the field, so choosing a tab never changes the fragment that receives
        // dialog results.
        BaseFragment selectedFragment=null;
        if (id == R.id.navigation_transaction) {
            selectedFragment = Fr_PayerTransaction.newInstance(payerId);
        }
        else if (id == R.id.navigation_chart) {
            selectedFragment= FragmentPayerChart.newInstance(payerId);
        }
        else if (id == R.id.navigation_edit) {
            Bundle bundle= new Bundle();
            bundle.putString("id",payerId);
            // The edit form receives the payer id under the key "id", unlike the other two
            // fragments, which take it directly.
            selectedFragment= NewPayer.newInstance(bundle);
        }
        else {
            // Unknown ids still return true, so the tapped item shows as selected even though the
            // content stays the same.
            return true;
        }
        addFragment(selectedFragment,false);
        return true;
    }

    @Override
    public ISaveMoneyApplication getISaveMoneyApplication() {
        return this.mISaveMoneyApplication;
    }

    @Override
    public void setTitleForFragment(String title, boolean showHomeUp) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(true);
        this.hostTitle = title;
        // The title is applied a second time here through the shared setter, and hostTitle keeps
        // the last value.
        setHostTitle(title);


    }

    @Override
    public void setHostTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setDrawerState(boolean isEnabled) {

    }

    @Override
    public void notifyDrawer() {

    }

    @Override
    public int getAccentColor() {
        return 0;
    }


    @Override
    public void addFragment(BaseFragment fragment, boolean addToBackStack){
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Animate stuff when fragment is added/deleted
            if (addToBackStack)
                ft.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_left,
                        R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_right);

            ft.replace(getLayoutResourceId(), fragment, fragment.getTagText());

            // Always added to the back stack, whatever addToBackStack says
            ft.addToBackStack(fragment.getTagText());
            ft.commit();
        }catch (Exception ex)
        {
            // Failures such as committing after the state has been saved are logged instead of
            // crashing the screen.
            CrashReporter.logException(ex);
        }


    }



    @Override
    public void popBackStack() {
        // When the only entry is a fragment tagged "NewBudget", the whole stack is emptied instead
        // of popping one entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && selectedFragment!=null &&
                selectedFragment.getTagText().equals("NewBudget")) {
            clearBackStack();
            return;
        }
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Pops every entry off the back stack
     */
    private void clearBackStack() {
        final FragmentManager fm = getSupportFragmentManager();
        // popBackStackImmediate runs synchronously, so the count drops on each pass and the loop
        // ends at zero.
        while (fm.getBackStackEntryCount() != 0) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void backToPrevious() {

    }

    @Override
    public void gotoFragment(int index, Bundle extra) {

    }

    @Override
    public void gotoFragment(String index, Bundle extra) {

    }


    @Override
    public void setOptionButtons(int[] icons) {

    }

    @Override
    public void popBackStackToList() {

    }


    //endregion

    //region Dialog Interaction
    @Override
    public void onFragmentInteraction(Bundle bundle) {

        // Requires setSelectedFragment to have been called first, because the bundle goes straight
        // to that field.
        this.selectedFragment.dialogResponse(bundle);
    }

    //endregion

    //region Remember to cover our bases when things go off the rail
    @Override
    public void onBackPressed() {

        // Fragment back stack entries are never popped by the back key; the activity closes with
        // them.
        finish();
    }
    //endregion

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.selectedFragment=selectedFragment;
    }
}
