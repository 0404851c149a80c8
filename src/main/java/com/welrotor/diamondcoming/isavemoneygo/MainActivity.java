/*
 * Hosts the app's main screen: onCreate builds the toolbar, a fixed table of action-bar buttons
 * and the navigation drawer, then shows the budgets list and acts on notification extras,
 * home-screen widget extras and Firebase dynamic links that carry a shared budget id. The fragment
 * in main_content is held in currentFragment, set through setSelectedFragment. It picks its
 * visible menu items through setOptionButtons and receives results as dialogResponse bundles
 * holding an integer "action" code. Drawer and item ids route to in-activity fragments, to
 * DashboardActivity or to other activities, and non-premium users are held to fewer than three
 * budgets before creating another. Every onStart also runs a Volley version check that can block
 * the app behind a non-cancelable update dialog.
 */
package com.welrotor.diamondcoming.isavemoneygo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.NewBudgetDialog;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.base.HostActivityInterface;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetPickerFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewBudgetActivity;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewExpense;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewIncome;
import com.welrotor.diamondcoming.isavemoneygo.charts.ReportGraphsActivity;
import com.welrotor.diamondcoming.isavemoneygo.dashboard.BudgetsFragment;
import com.welrotor.diamondcoming.isavemoneygo.dashboard.DashboardActivity;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.gateways.CheckOutGateway;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.tools.CSVEditActivity;
import com.welrotor.diamondcoming.isavemoneygo.tools.widgets.ISaveMoneyAppWidgetProvider;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.pelrivel.featuresmodule.ImportCSVActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnFailureListener;

import app.crash.CrashReporter;
import app.log.TaggedLogger;
import app.log.analytics.AnalyticsEvents;

import java.util.ArrayList;

import org.json.JSONArray;

public class MainActivity extends BaseActivity
        implements NavigationDrawerRecyclerView.NavigationDrawerCallbacks,
        BaseForm.OnFragmentInteractionListener, HostActivityInterface {
    /**
     * Found by id in setupNavigationDrawer during onCreate; notifyDrawer, onBackPressed, onResume
     * and onCreateOptionsMenu all call it directly, so it must be set before any of them run.
     */
    private NavigationDrawerRecyclerView mNavigationDrawerFragment;
    private ActionBar mActionBar;
    /**
     * Holds the DrawerLayout itself, not a fragment; it is used for lock modes and for opening and
     * closing the left drawer.
     */
    DrawerLayout mDrawerFragment;
    /**
     * Null until setSelectedFragment is called; back presses, fragment interactions, drawer item
     * 345 and the shared-budget callbacks call it directly, so a fragment must be registered
     * before those paths run.
     */
    BaseFragment currentFragment;
    /**
     * Built once in initActionButtons with 23 entries; setOptionButtons addresses entries by array
     * position, and updateMenuVisibility copies each status onto the matching menu item.
     */
    ActionButton[] actionButtons;
    MyPreferences sharedPreferences;
    FirebaseFirestore db;
    TaggedLogger logger = new TaggedLogger("MainActivity");
    /**
     * Stays true for one second after a first back press, so a second press inside that window
     * finishes the activity.
     */
    private boolean backPressedOnce = false;
    /**
     * Last title given to setTitleForFragment; restoreActionBar puts it back when the menu is
     * rebuilt.
     */
    private CharSequence mCurrentTitle = "";
    /**
     * Created lazily by getRequestQueue and stopped and dropped in onDestroy, so a later request
     * builds a fresh queue.
     */
    private RequestQueue mRequestQueue;

    /**
     * Every path ends in gotoFragment(0, new Bundle()), which shows the budgets list. The extras
     * only add a side effect: for example {NOTIFICATION:"sharing_budget", open_shared:"abc"} first
     * makes "abc" the selected budget and refreshes the drawer. Null extras, other notification
     * types or an empty open_shared go straight to the list.
     */
    private void handleNotificationExtras(Bundle extras) {
        Bundle ret;
        if (extras == null) {
            ret = new Bundle();
        } else {
            String notificationType = extras.getString("NOTIFICATION");
            if (notificationType != null) {
                // Defaults to "" so the length check below works when the key is absent.
                String extra = extras.getString("open_shared", "");
                if (notificationType.equals("sharing_budget")) {
                    if (extra.length() > 0) {
                        sharedPreferences.setSelectedBudget(extra);
                        notifyDrawer();
                        ret = new Bundle();
                        this.gotoFragment(0, ret);
                        return;
                    }
                }
            }

            ret = new Bundle();
        }

        this.gotoFragment(0, ret);
    }

    /**
     * Resets every entry, including settings and about, which start visible, so the next
     * setOptionButtons call defines the full visible set; the null check covers calls made before
     * initActionButtons.
     */
    private void clearOptionButtons() {
        if (actionButtons == null) {
            return;
        }

        for (int i = 0; i < actionButtons.length; i++) {
            actionButtons[i].status = false;
        }
    }

    /**
     * Menu items not present in the inflated menu are skipped, so entries for ids the menu lacks
     * are harmless; actionButtons must already be built.
     */
    private void updateMenuVisibility(Menu menu) {
        for (int i = 0; i < actionButtons.length; i++) {
            MenuItem item = menu.findItem(actionButtons[i].id);
            if (item != null) {
                item.setVisible(actionButtons[i].status);
            }
        }
    }

    /**
     * Must run after setSupportActionBar in onCreate; before that, getSupportActionBar has no bar
     * to return.
     */
    private void setupActionBar() {
        mActionBar = getSupportActionBar();

        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(2000);
        }
    }

    /**
     * Array position is what callers pass to setOptionButtons, so the order here is the contract;
     * for example setOptionButtons({1, 8}) shows save and edit. Only settings (0) and about (7)
     * start visible.
     */
    private void initActionButtons() {
        actionButtons = new ActionButton[23];
        actionButtons[0] = new ActionButton("settings", R.id.action_settings, true);
        actionButtons[1] = new ActionButton("save", R.id.action_save, false);
        actionButtons[2] = new ActionButton("next", R.id.action_next, false);
        actionButtons[3] = new ActionButton("sort", R.id.action_sort, false);
        actionButtons[4] = new ActionButton("swap", R.id.action_swap, false);
        actionButtons[5] = new ActionButton("pie", R.id.action_pie_chart, false);
        actionButtons[6] = new ActionButton("monthgraph", R.id.action_monthly_graph, false);
        actionButtons[7] = new ActionButton("about", R.id.action_about, true);
        actionButtons[8] = new ActionButton("edit", R.id.action_edit, false);
        actionButtons[9] = new ActionButton("allDone", R.id.action_all_done, false);
        actionButtons[10] = new ActionButton("Payees", R.id.action_payees, false);
        actionButtons[11] = new ActionButton("Payers", R.id.action_payers, false);
        actionButtons[12] = new ActionButton("Accounts", R.id.action_accounts, false);
        actionButtons[13] = new ActionButton("Consume", R.id.action_consume, false);
        actionButtons[14] = new ActionButton("Consume", R.id.action_upgrade, false);
        actionButtons[15] = new ActionButton("Transfer", R.id.action_transfer, false);
        actionButtons[16] = new ActionButton("Archive", R.id.action_archive, false);
        actionButtons[17] = new ActionButton("Delete", R.id.action_delete, false);
        actionButtons[18] = new ActionButton("person_add", R.id.action_person_add, false);
        actionButtons[19] = new ActionButton("more", R.id.action_more, false);
        actionButtons[20] = new ActionButton("monthly", R.id.action_monthly, false);
        actionButtons[21] = new ActionButton("biweekly", R.id.action_biweekly, false);
        actionButtons[22] = new ActionButton("weekly", R.id.action_weekly, false);
    }

    /**
     * Needs activity_main already inflated so both the drawer fragment and the DrawerLayout can be
     * found.
     */
    private void setupNavigationDrawer() {
        mNavigationDrawerFragment = (NavigationDrawerRecyclerView)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mDrawerFragment = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                mDrawerFragment);
    }

    /**
     * Volley success callback: logs the raw body and hands it to the version check.
     */
    private void handleForceUpdateResponse(String response) {
        logger.info("response " + response);
        checkForceUpdateVersion(response);
    }

    /**
     * A failed request is only logged; the app carries on without the version check.
     */
    private void handleForceUpdateError(VolleyError error) {
        logger.error("error " + error.getMessage());
    }

    /**
     * Positive button of the update dialog: opens this package's store listing through a market
     * URI and, when no app handles that scheme, falls back to the web listing in a browser.
     */
    private void openPlayStore(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The listing opens as its own task document and is kept out of history, so returning from
        // it leaves this activity's task unchanged.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            logger.errorWithException("ActivityNotFoundException at Play Store Opening forceUpdate", e);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    /**
     * Negative button of the update dialog; since the dialog cannot be cancelled, the user must
     * pick this or the update button.
     */
    private void exitApp(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Null data or a null link means the app was opened without a dynamic link, and nothing
     * happens.
     */
    private void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deepLink = null;
        if (pendingDynamicLinkData != null) {
            deepLink = pendingDynamicLinkData.getLink();
        }
        if (deepLink != null) {
            String link = deepLink.toString();
            handleSharedBudgetLink(link);
        }
    }

    /**
     * Resets the application profile and recent budgets, wipes preferences and then sets the
     * first-time and never-sign-in flags back to false. It then signs out of Firebase and, for
     * linked google.com or facebook.com providers, out of those SDKs too. Finally it finishes and
     * opens the login page. A current Firebase user must exist, because its provider list is read
     * directly.
     */
    private void signOut() {
        mISaveMoneyApplication.resetProfile();
        mISaveMoneyApplication.setLastThreeBudgets(new ArrayList<>());
        logger.debug("User sign-out");
        AnalyticsEvents.logUserLogout(getApplicationContext());
        sharedPreferences.clearAll();
        sharedPreferences.setIsFirstTime(false);
        sharedPreferences.setNeverSignIn(false);
        logger.debug("onAuthStateChanged:user:sign:out");
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        // Firebase sign-out is issued inside the loop, so it runs once for each linked provider.
        for (UserInfo profile : user.getProviderData()) {
            // Id of the provider (ex: google.com)
            FirebaseAuth authInstance = FirebaseAuth.getInstance();
            if (authInstance != null) {
                authInstance.signOut();
            }
            if (profile.getProviderId().contains("google.com")) {

                GoogleSignInClient googleSignInClient;
                // Builds a client with the default web client id and email scope so that signOut
                // clears the cached Google account for this app.
                googleSignInClient = GoogleSignIn.getClient(this,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(getString(R.string.default_web_client_id))
                                .requestEmail()
                                .build());

                if (googleSignInClient != null) googleSignInClient.signOut();

            }
            if (profile.getProviderId().contains("facebook.com")) {
                LoginManager.getInstance().logOut();

            }
        }
        // finish() only schedules teardown, so the login screen below is still started from this
        // activity's context.
        finish();
        Intent loginIntent = new Intent(MainActivity.this, LoginSignupActivity.class);
        loginIntent.putExtra("GOTO_PAGE", "LOGIN");
        MainActivity.this.startActivity(loginIntent);
    }

    /**
     * Looks up every placed instance of the app's widget provider and calls its onUpdate directly;
     * with no widgets placed, nothing runs. Any exception is logged and reported here, so onCreate
     * and onPause are never interrupted by a widget failure.
     */
    private void refreshWidgets() {
        try {
            final Context context = this;
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mISaveMoneyApplication);
            final ComponentName thisAppWidgetComponentName =
                    new ComponentName(context.getPackageName(), ISaveMoneyAppWidgetProvider.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
            if (appWidgetIds.length > 0) {
                new ISaveMoneyAppWidgetProvider().onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception e) {
            logger.errorWithException("AddFragment error", e);
            CrashReporter.logException(e);
        }

    }

    /**
     * Expects a JSON array of strings. If any entry equals the hard-coded "6.6.2" (case ignored),
     * the update dialog is shown; for example ["6.6.1","6.6.2"] shows it and ["6.6.1"] does not. A
     * body that is not a JSON array lands in the catch and is only logged.
     */
    private void checkForceUpdateVersion(String response) {
        try {
            JSONArray js = new JSONArray(response);
            for (int i = 0; i < js.length(); i++) {
                if ("6.6.2".equalsIgnoreCase(js.getString(i)))
                    showForceUpdateDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.errorWithException("Check for update Error", e);
        }
    }

    /**
     * Pops synchronously one entry at a time until the stack is empty, so a following addFragment
     * starts from an empty back stack.
     */
    private void popAllFragments() {
        FragmentManager manager = getSupportFragmentManager();
        while (manager.getBackStackEntryCount() != 0) {
            manager.popBackStackImmediate();
        }
    }

    /**
     * Takes the encoded query, splits it on '=' and keeps the second piece; for example
     * "id=abc123" gives "abc123", while "a=1&b=2" splits into ["a","1&b","2"] and gives "1&b". No
     * query or no '=' leaves param empty, and nothing is looked up.
     */
    private void handleSharedBudgetLink(String link) {
        Uri uri = Uri.parse(link);
        String query = uri.getEncodedQuery();
        String param = "";
        if (query != null) {
            // The value after the first '=' is the shared budget id
            if ((query.split("=").length > 1)) {
                param = query.split("=")[1];
            }
        }
        if (!param.isEmpty()) {
            // Asks whether the signed-in user already holds this budget; SharedBudgetLoader either
            // selects the existing entry or goes on to fetch and join the budget.
            FbBudget fbBudget = new FbBudget(db);
            final String budgetId = param;
            fbBudget.lookUpBudgetForUser(sharedPreferences.getUserIdentifier(), budgetId,
                    new SharedBudgetLoader(this, budgetId, fbBudget));
        }
    }

    /**
     * Dark, non-cancelable dialog: back presses and outside taps cannot dismiss it, so the user
     * must update or exit.
     */
    private void showForceUpdateDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alertDialog.setTitle(getString(R.string.update_required_title))
                .setCancelable(false)
                .setMessage(getString(R.string.update_required_description))
                .setPositiveButton("Update", (dialog, which) -> {
                    openPlayStore(dialog, which);
                }).setNegativeButton("Exit", (dialog, which) -> {
                    exitApp(dialog, which);
                })
                .show();
    }

    /**
     * The reset is posted to the main looper, so it runs on the UI thread where the flag is read.
     */
    private void handleBackPressTimeout() {
        // A second "Back" press within one second finishes the activity.
        if (backPressedOnce) {
            finish();                  // The finish() method terminates the active activity
        } else {
            backPressedOnce = true;

            // Now automatically set the boolean back to false
            // one second later

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 1000);

        }
    }

    /**
     * Reads any pending dynamic link from the launching intent. The listeners are scoped to this
     * activity, so they are dropped when it stops and results do not arrive after that.
     */
    private void processDynamicLinks() {
        FirebaseDynamicLinks
                .getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    // Get deep link from result (may be null if no link is found)
                    handleDynamicLink(pendingDynamicLinkData);
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        logger.errorWithException("getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Replaces whatever is in main_content and pushes the change onto the back stack under the
     * fragment's tag; animate selects the slide animations for enter, exit and the reverse pop.
     * Failures, such as committing after state has been saved, are logged and reported instead of
     * crashing the activity.
     */
    @Override
    public void addFragment(BaseFragment frag, boolean animate) {
        try {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            if (animate)
                trans.setCustomAnimations(R.anim.fragment_slide_in_left,
                        R.anim.fragment_slide_out_left,
                        R.anim.fragment_slide_in_right,
                        R.anim.fragment_slide_out_right);
            trans.replace(R.id.main_content, frag, frag.getTagText());
            trans.addToBackStack(frag.getTagText());
            trans.commit();
        } catch (Exception e) {
            CrashReporter.logException(e);
            logger.errorWithException("AddFragment error", e);
        }
    }


    /**
     * Shows the new-budget dialog under the fragment tag "dialog".
     */
    public void addMonthlyBudgetFromDrawer() {
        NewBudgetDialog newBudgetDialog = NewBudgetDialog.newInstance();
        newBudgetDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The tag lets queued requests be cancelled as a group; synchronized keeps callers of this
     * method from each creating their own lazy queue.
     */
    public synchronized void addToRequestQueue(com.android.volley.Request request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * On API levels above 22, where permissions are requested at runtime, copies the list into an
     * array, requests it and returns true to say a request was issued; the user's answer arrives
     * through the activity's permission callback. Older levels return false and request nothing.
     */
    public boolean askPermissions(ArrayList<String> permission, int requestCode) {
        if (android.os.Build.VERSION.SDK_INT > 22) {
            String[] locPermission = new String[permission.size()];
            int i = 0;
            for (String s : permission) {
                locPermission[i++] = s;
            }
            logger.info("Request ACCESS_FINE_LOCATION permission");
            ActivityCompat.requestPermissions(
                    this,
                    locPermission,
                    requestCode);
            return true;
        }
        return false;
    }

    @Override
    public void backToPrevious() {

    }

    /**
     * Issues a Volley GET (method 0) to the URL held in resources. Because onStart calls this, the
     * check repeats every time the activity becomes visible.
     */
    public void checkMainScreenForceUpdate() {
        String tag_json_obj = "connectQb";
        String url = getString(R.string.force_update_url);
        Response.Listener<String> responseListener = response -> {
            handleForceUpdateResponse(response);
        };

        Response.ErrorListener errorListener = error -> {
            handleForceUpdateError(error);
        };
        StringRequest jsonObjReq = new StringRequest
                (0, url, responseListener, errorListener);

        addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Only closes when the left drawer is open, so calling it with the drawer closed does nothing.
     */
    public void closeDrawer() {
        if (mDrawerFragment.isDrawerOpen(Gravity.LEFT)) {
            mDrawerFragment.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public int getAccentColor() {
        // Builds fresh preferences from the global context on each call rather than reusing the
        // activity's field.
        MyPreferences shared = new MyPreferences(getGlobalContext());
        return getRecourseAccentColor(getResources(), shared);
    }

    @Override
    public ActionBar getActivityActionBar() {
        return getSupportActionBar();
    }

    /**
     * Returns true when both storage permissions are held or the API level is 22 or below.
     * Otherwise it fires a request with code 2203 and returns false, so the caller must try again
     * after the user grants access; both branches make the same request.
     */
    @Override
    public boolean getFileAccessPerm() {
        if (Build.VERSION.SDK_INT > 22) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            2203);
                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            2203);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public ISaveMoneyApplication getISaveMoneyApplication() {
        return mISaveMoneyApplication;
    }

    /**
     * Lazily creates one queue tied to this activity and reuses it until onDestroy clears it.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    /**
     * A null bundle becomes empty. Item 0 clears the stack and shows the budgets list; 7 counts
     * budgets first for non-premium users; 128 starts the CSV import for result 2204; 12 opens the
     * report graphs. Any other id, and 7 for premium users, falls through to DashboardActivity.
     */
    @Override
    public void gotoFragment(int itemID, Bundle bundle) {
        if (bundle == null)
            bundle = new Bundle();
        if (itemID == 0) {
            popAllFragments();
            addFragment(BudgetsFragment.newInstance(), false);
            // Runs 500 ms later to give the just-committed budgets list time to attach before a
            // form is stacked on it. A WIDGET extra on the launching intent of "new_income" or
            // "new_expense" opens that form and locks the drawer.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        String action = extras.getString("WIDGET");
                        if (action != null) {
                            if (action.equals("new_income")) {
                                addFragment(NewIncome.newInstance(new Bundle()), true);
                                setDrawerState(false);
                            } else if (action.equals("new_expense")) {
                                addFragment(NewExpense.newInstance(new Bundle()), true);
                                setDrawerState(false);
                            }
                            // Removed once read, so a later return to item 0 does not reopen the
                            // widget's form.
                            getIntent().removeExtra("WIDGET");
                        }
                    }
                }
            }, 500);
            return;

        } else if (itemID == 7) {
            if (!CheckOutGateway.isPremium(getApplicationContext())) {

                // Copied to a local that is never reassigned, because bundle is reassigned above
                // and so cannot be captured by the anonymous callback.
                Bundle pageBundle = bundle;
                FbBudget budget = new FbBudget(db);
                OnListOfEntryRead<Budget> budgetOnListOfEntryRead = new OnListOfEntryRead<Budget>() {
                    @Override
                    public void onError(ISAError error) {
                        logger.error("Error " + error);
                    }

                    @Override
                    public void onRead(ArrayList<Budget> list) {
                        // The count arrives asynchronously. For example, two existing budgets open
                        // the dashboard, while three or more log the limit and show the upgrade
                        // dialog.
                        if (list.size() >= 3) {
                            AnalyticsEvents.logBudgetLimitReached(getApplicationContext());
                            CheckOutGateway.upgradeDialog(getSupportFragmentManager(), getApplicationContext(), 1);
                            return;
                        } else {
                            DashboardActivity.launch(MainActivity.this, pageBundle, itemID, false);
                            return;
                        }
                    }
                };
                budget.getAllUserBudgets(sharedPreferences.getUserIdentifier(), budgetOnListOfEntryRead);
                return;
            }
        } else if (itemID == 128) {
            Intent launch = new Intent(this, ImportCSVActivity.class);
            startActivityForResult(launch, 2204);
            return;
        } else if (itemID == 12) {
            Intent launch = new Intent(this, ReportGraphsActivity.class);
            startActivity(launch);
            return;
        }
        DashboardActivity.launch(MainActivity.this, bundle, itemID, false);
        return;
    }

    @Override
    public void gotoFragment(String fragmentTitle, Bundle bundle) {

    }

    @Override
    public void hideTitle() {

    }

    @Override
    public void notifyDrawer() {
        // Delegates to the drawer fragment so it refreshes its list.
        mNavigationDrawerFragment.notifyDrawer();
    }

    /**
     * Code 9055 (new-budget activity) always tells the current fragment action 114, whatever the
     * result code, and does nothing when no fragment is registered. Code 2204 with RESULT_OK
     * passes the import's "transactions" string on to CSVEditActivity. A cancelled import does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 2204) {

            if (requestCode == 9055) {
                logger.info("New budget created");
                if (currentFragment != null) {
                    Bundle args = new Bundle();
                    args.putInt("action", 114);
                    currentFragment.dialogResponse(args);
                }
            }
        } else {
            if (requestCode == 2204 && resultCode == Activity.RESULT_OK) {
                Intent csvEdit = new Intent(this, CSVEditActivity.class);
                Bundle bundle = new Bundle();
                // The import result intent must carry extras here, since they are read without a
                // check.
                bundle.putString(("transactions"), data.getExtras().getString("transactions"));
                csvEdit.putExtras(bundle);
                startActivity(csvEdit);
            }
        }
    }


    /**
     * An open drawer is closed first. Otherwise the current fragment decides: false starts the
     * double-press exit timer, and true pops one back-stack entry.
     */
    @Override
    public void onBackPressed() {

        // If the navigation drawer is open, trigger the action to close it
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.triggerCloseDrawer();
            logger.info("Close drawer");
        } else {
            logger.info("Back pressed");
            if (!(currentFragment.onBackPressed()))
                handleBackPressTimeout();
            else
                popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences and theme are set before super.onCreate so the theme applies to the window
        // being created and preferences are ready for later steps.
        sharedPreferences = new MyPreferences(this.getApplicationContext());
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        db = FirebaseFirestore.getInstance();
        // The application context is this app's own Application subclass; the field is inherited
        // from BaseActivity.
        mISaveMoneyApplication = (ISaveMoneyApplication) getApplicationContext();
        setContentView(R.layout.activity_main);
        Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
        // The toolbar must be installed before setupActionBar reads the support action bar.
        setSupportActionBar(myToolbar);
        initActionButtons();
        setupActionBar();
        setupNavigationDrawer();
        mISaveMoneyApplication.initListener();
        // Runs after the drawer is set up, because the sharing path calls notifyDrawer.
        handleNotificationExtras(getIntent().getExtras());
        notifyDrawer();
        refreshWidgets();
        processDynamicLinks();
    }

    /**
     * With the drawer closed, the main menu is inflated, the title restored and visibility
     * applied; with it open, only visibility is applied to the menu as it stands and super's
     * result is returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only show items in the action bar relevant to this screen
        // if the drawer is not showing. Otherwise, let the drawer
        // decide what to show in the action bar.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            updateMenuVisibility(menu);
            return true;
        }
        updateMenuVisibility(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Records app usage and stops the Volley dispatchers, so pending force-update responses
        // are not delivered after the activity is gone.
        super.onDestroy();
        if (sharedPreferences != null) {
            sharedPreferences.setAppUsage();
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }

    }

    @Override
    public void onFragmentInteraction(Bundle args) {
        // Forwards BaseForm results to the registered fragment, so one must be set.
        currentFragment.dialogResponse(args);
    }

    /**
     * 346 creates a budget, directly for premium users and otherwise only with fewer than three
     * existing, and uses request 9055 so onActivityResult refreshes the fragment. 345 clears
     * recent budgets and refreshes; 347 opens checkout; 340 signs out; 8 shows the budget picker
     * here with the drawer locked. 337 sends anonymous users to sign-up. Every other id opens
     * DashboardActivity.
     */
    @Override
    public void onNavigationDrawerItemSelected(int item, Bundle bundle) {

        Context context = getApplicationContext();
        if (item == 346) {
            AnalyticsEvents.logCreateBudgetPressed(getApplicationContext());
            if (CheckOutGateway.isPremium(context)) {
                Intent launchAddBudget = new Intent(this, NewBudgetActivity.class);
                startActivityForResult(launchAddBudget, 9055);
            } else {
                FbBudget budget = new FbBudget(db);
                OnListOfEntryRead<Budget> budgetOnListOfEntryRead = new OnListOfEntryRead<Budget>() {
                    @Override
                    public void onError(ISAError error) {
                        logger.error("Error " + error);
                    }

                    @Override
                    public void onRead(ArrayList<Budget> list) {
                        if (list.size() >= 3) {
                            AnalyticsEvents.logBudgetLimitReached(getApplicationContext());
                            CheckOutGateway.upgradeDialog(getSupportFragmentManager(), getApplicationContext(), 1);
                            return;
                        } else {
                            Intent launchAddBudget = new Intent(MainActivity.this, NewBudgetActivity.class);
                            startActivityForResult(launchAddBudget, 9055);
                        }
                    }
                };
                budget.getAllUserBudgets(sharedPreferences.getUserIdentifier(), budgetOnListOfEntryRead);
            }
            return;
        } else if (item == 345) {
            mISaveMoneyApplication.setLastThreeBudgets(new ArrayList<>());
            Bundle args = new Bundle();
            args.putInt("action", 114);
            currentFragment.dialogResponse(args);
            return;
        } else if (item == 347) {
            CheckOutGateway.gotoCheckout(getApplicationContext(), this);
            return;
        } else if (item == 340) {
            signOut();
            return;
        } else if (item == 8) {
            addFragment(BudgetPickerFragment.newInstance(), true);
            setDrawerState(false);
            return;

        } else if (item == 337) {
            // Requires a signed-in Firebase user, since the result of getCurrentUser is used
            // directly.
            if (FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) {
                Intent loginIntent = new Intent(MainActivity.this, LoginSignupActivity.class);
                loginIntent.putExtra("GOTO_PAGE", "SIGNUP");
                MainActivity.this.startActivity(loginIntent);
                return;
            } else {
                DashboardActivity.launch(MainActivity.this, new Bundle(), item, true);
                return;
            }
        }

        DashboardActivity.launch(MainActivity.this, new Bundle(), item, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home or up arrow behaves like the back button; the item is still passed to
        // super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Refreshes home-screen widgets whenever the screen is left, so they show changes made
        // here.
        refreshWidgets();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidation, such as the one in setOptionButtons, so visibility follows
        // the latest action-button statuses.
        updateMenuVisibility(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        // Only a signed-in user's email is shown in the drawer header, followed by a drawer
        // refresh.
        if (user != null) {
            mNavigationDrawerFragment.setUserProfile(user.getEmail());
            notifyDrawer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start logs a screen view and repeats the force-update check.
        AnalyticsEvents.logScreenView("MainActivity", "MainActivityOnStart", this);
        checkMainScreenForceUpdate();
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.logScreenExit("MainActivity", "MainActivityOnStart", this);
    }

    public void openDrawer() {
        mDrawerFragment.openDrawer(Gravity.LEFT);
    }

    /**
     * When only one entry is left and the current fragment is tagged "NewBudget", the whole stack
     * is cleared; otherwise one entry is popped synchronously.
     */
    @Override
    public void popBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if ((currentFragment != null) && currentFragment.getTagText().equals("NewBudget")) {
                popAllFragments();
                return;
            }


        }
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void popBackStackToList() {
        onBackPressed();
    }

    /**
     * Puts back the title saved by setTitleForFragment, but only while a fragment with a non-null
     * tag is registered; otherwise the bar is left as it is.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        String title = "";
        if (mCurrentTitle != null)
            title = mCurrentTitle.toString();

        if (currentFragment == null)
            return;
        if (currentFragment.getTagText() == null)
            return;
        actionBar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    public void setDrawerIcon(boolean flag) {
        mNavigationDrawerFragment.getActionBarDrawerToggle().setDrawerIndicatorEnabled(flag);
    }

    /**
     * Enabled unlocks the drawer and shows the hamburger. Disabled locks it closed and turns the
     * indicator off, so the bar falls back to the up arrow. syncState then redraws the toggle to
     * match.
     */
    @Override
    public void setDrawerState(boolean enabled) {
        ActionBarDrawerToggle drawerToggle = mNavigationDrawerFragment.getActionBarDrawerToggle();
        if (enabled) {
            mDrawerFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            drawerToggle.getDrawerArrowDrawable().setDirection(DrawerArrowDrawable.ARROW_DIRECTION_START);
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            mDrawerFragment.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // Remove hamburger
            drawerToggle.getDrawerArrowDrawable().setDirection(DrawerArrowDrawable.ARROW_DIRECTION_START);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
        drawerToggle.syncState();
    }

    @Override
    public void setHostTitle(String title) {

    }

    /**
     * Arguments are positions in actionButtons, not menu ids; for example {0, 3} shows settings
     * and sort and hides everything else, about included. A position outside 0 to 22 throws. The
     * invalidate call makes onPrepareOptionsMenu reapply the statuses.
     */
    @Override
    public void setOptionButtons(int[] buttonIds) {
        clearOptionButtons();
        for (int i = 0; i < buttonIds.length; i++) {
            actionButtons[buttonIds[i]].status = true;
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public void setSelectedFragment(BaseFragment frag) {
        // This reference receives every dialogResponse and back-press decision.
        currentFragment = frag;
    }

    /**
     * Saves the title for restoreActionBar; when there is no action bar, nothing is set or saved.
     */
    @Override
    public void setTitleForFragment(String title, boolean showTitle) {
        ActionBar ab = getSupportActionBar();
        if (ab == null)
            return;
        ab.setTitle(title);
        ab.setDisplayShowTitleEnabled(true);
        mCurrentTitle = title;
    }

    public void setWelcome() {
        // Item 84 matches none of the special cases, so this opens DashboardActivity with an empty
        // bundle.
        gotoFragment(84, null);
    }

    /**
     * Pairs a menu item id with a mutable visibility flag; the tag is not read anywhere in this
     * activity.
     */
    public class ActionButton {
        public String tag;
        public int id;
        public boolean status;

        public ActionButton(String tag, int id, boolean status) {
            this.tag = tag;
            this.id = id;
            this.status = status;
        }
    }
}
