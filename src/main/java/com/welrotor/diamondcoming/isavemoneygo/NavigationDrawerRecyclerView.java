/*
 * Runs a navigation drawer whose RecyclerView lists recent budgets followed by a fixed menu, and
 * turns taps on it into request codes for the host activity. onAttach stores the host as
 * NavigationDrawerCallbacks, onCreate reads preferences and Firebase handles, onCreateView builds
 * the adapter and upgrade box, onViewCreated fills the list, and the host must call setUp to bind
 * the DrawerLayout and toggle. A tap goes from onDrawerItemClick to selectItem, which either flips
 * a collapsible section and rebuilds through notifyDrawer, or closes the drawer and lets
 * executeAction forward a code. Section flags and recent budgets live in MyPreferences and are
 * reread on each rebuild.
 */
package com.welrotor.diamondcoming.isavemoneygo;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.budget.RecentBudget;
import com.welrotor.diamondcoming.isavemoneygo.budget.RecentBudgetsManager;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.domaines.DrawerItem;
import com.welrotor.diamondcoming.isavemoneygo.gateways.CheckOutGateway;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.DrawerItemsAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.log.TaggedLogger;
import app.log.analytics.AnalyticsEvents;
import app.ui.helpers.ExceptionIgnorer;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerRecyclerView extends Fragment {

    String[] monthNames;
    ISaveMoneyApplication application;
    TaggedLogger logger = new TaggedLogger("NavigationDrawerRecyclerView");

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Assigned only in setUp; isDrawerOpen checks it for null, while selectItem and
     * triggerCloseDrawer use it directly, so they need setUp to have run.
     */
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private DrawerItemsAdapter adapter;
    /**
     * Last list position passed to selectItem; saved in onSaveInstanceState and read back in
     * onCreate under the same key.
     */
    private int selectedPosition = 0;
    private boolean restoredState;
    /**
     * The fragment's container view in the activity layout, found by id in setUp and passed to the
     * DrawerLayout open and close calls.
     */
    private View drawerView;
    private Toolbar toolbar;
    /**
     * True once the drawer has been opened; read from the "iSaveMoney" shared preferences in
     * onCreate and written there on the first open.
     */
    private boolean drawerLearned;
    /**
     * Backing list handed to the adapter in onCreateView; it starts empty there and is filled only
     * through adapter calls.
     */
    ArrayList<DrawerItem> drawerItems;
    ArrayList<DrawerItem> budgetItems = new ArrayList<>();
    ArrayList<DrawerItem> actionItems = new ArrayList<>();
    private RelativeLayout rootLayout;
    private String placeholderText;
    /**
     * Context captured in onCreate and returned by getGlobalApplication; loadBudgetMenus reads
     * every title from it, so onCreate must run before the list is built.
     */
    Context appContext;
    FirebaseFirestore firestore;
    MyPreferences preferences;

    FbPreferences fbPreferences;
    private LinearLayout upgradeBox;
    private Button fullVersionButton;
    private TextView budgetLeftText;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;
    private FirebaseAuth firebaseAuth;

    /**
     * Receives the drawer items built from the recent-budget preference; loadRecentBudgets calls
     * it synchronously before returning.
     */
    interface RecentBudgetsCallback {
        void onRecentBudgetsLoaded(ArrayList<DrawerItem> items);
    }

    /**
     * Handles taps from the RecyclerView touch listener. Position 0 is the top row: an anonymous
     * Firebase user is sent to the signup page and selection stops there. Any other row first
     * plays a fade animation on the tapped view. Every tap not diverted to signup reaches
     * selectItem.
     */
    private void onDrawerItemClick(View view, int position) {
        if (position != 0) {
            Context context = getGlobalApplication();
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context,
                    R.animator.property_alpha_animator);
            set.setTarget(view);
            set.start();
        } else {
            if (firebaseAuth.getCurrentUser() != null && firebaseAuth.getCurrentUser().isAnonymous()) {
                Intent intent = new Intent(getActivity(), LoginSignupActivity.class);
                intent.putExtra("GOTO_PAGE", "SIGNUP");
                startActivity(intent);
                return;
            }
        }

        selectItem(position);
    }

    /**
     * Turns the recent-budget string from preferences into drawer items of type 345 that carry the
     * budget id in gid. Ranks start at 1; rank 1 is counted but not added, and once rank passes 3
     * the loop skips the rest. For five stored budgets A to E, only B with rang 2 and C with rang
     * 3 are returned.
     */
    private void loadRecentBudgets(RecentBudgetsCallback callback) {
        application = (ISaveMoneyApplication) getGlobalApplication().getApplicationContext();
        String recentBudgets = preferences.getRecentBudget();
        ArrayList<RecentBudget> budgets = RecentBudgetsManager.Companion.getRecentBudget(recentBudgets);
        ArrayList<DrawerItem> drawerItems = new ArrayList<>();
        int rank = 1;
        for (RecentBudget budget : budgets) {
            if (rank > 3)
                continue;
            DrawerItem item = new DrawerItem();
            item.gid = budget.getId();
            item.rang = rank;
            item.title = budget.getTitle();
            item.value = "";
            item.icon = R.drawable.ic_calendar_plain_base;
            item.type = 345;
            item.underline = true;
            // Skipping rank 1 still advances rank below, so the next budget becomes rang 2.
            if (rank != 1)
                drawerItems.add(item);

            rank += 1;
        }
        callback.onRecentBudgetsLoaded(drawerItems);
    }

    /**
     * Posts the smooth scroll to the RecyclerView's queue so it runs on a later pass of the UI
     * thread instead of in the middle of the adapter rebuild that selectItem has just started.
     */
    private void scrollToPosition(final int position) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Passes the profile text to the adapter; selectItem later compares adapter.getUser() with the
     * your_account string to decide whether the top row opens the login page.
     */
    public void setUserProfile(String profile) {
        adapter.setUser(profile);
    }

    /**
     * Called from onCreateOptionsMenu while the drawer is open: shows the app name as the action
     * bar title, then asks the host to hide its own title.
     */
    private void configureActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.app_name);
        callbacks.hideTitle();
    }

    /**
     * Reads every budget of the current user from Firestore and, when the result arrives, writes
     * the remaining free count into budgetLeftText against a fixed limit of 3. With one budget
     * stored, [num_used] becomes 2 and [num_limit] becomes 3.
     */
    private void loadFreeBudgetCount() {
        FbBudget budgetFb = new FbBudget(firestore);
        logger.debug("User Id " + preferences.getUserIdentifier());
        budgetFb.getAllUserBudgets(preferences.getUserIdentifier(), new OnListOfEntryRead<Budget>() {
            @Override
            public void onError(ISAError error) {

            }

            @Override
            public void onRead(ArrayList<Budget> entryList) {
                logger.debug("Count budget " + entryList.size());
                // The read finishes asynchronously, so the fragment may have lost its context by
                // then; in that case the text is cleared instead of formatted.
                if (getContext() != null)
                    budgetLeftText.setText(getContext().
                            getString(R.string.number_free_budgets).replace("[num_used]",
                                    "" + (3 - entryList.size())).
                            replace("[num_limit]", "3"));
                else budgetLeftText.setText("");

            }
        });
    }

    /**
     * Hides the upgrade box for premium users. Otherwise it shows the box, starts the asynchronous
     * free-count read, fills the limit text with 3, and wires the full-version button to close the
     * drawer, log the upgrade press and forward request code 347 to the host.
     */
    private void updateUpgradeBox() {
        if (CheckOutGateway.isPremium(getContext())) {
            upgradeBox.setVisibility(View.GONE);

        } else {
            upgradeBox.setVisibility(View.VISIBLE);
            loadFreeBudgetCount();
            TextView budgetLimit = upgradeBox.findViewById(R.id.display_budget_limit);
            budgetLimit.setText(getString(R.string.number_free_budgets_limit).
                    replace("[num_limit]", "3"));
            fullVersionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guarded because drawerLayout is only assigned in setUp.
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(drawerView);
                    }
                    AnalyticsEvents.logPressedUpgrade(getContext());
                    callbacks.onNavigationDrawerItemSelected(347, null);
                }
            });
        }

    }

    /**
     * The action bar comes from the host through callbacks, so this needs the fragment attached;
     * onDetach sets callbacks to null.
     */
    private androidx.appcompat.app.ActionBar getSupportActionBar() {
        return callbacks.getActivityActionBar();
    }

    /**
     * Maps a drawer item type to the request code passed to the host's
     * onNavigationDrawerItemSelected. Most types are forwarded unchanged; type 6 is sent as 346,
     * types 334 and 335 carry an empty Bundle and the rest pass null. A type with no case, such as
     * 555, does nothing.
     */
    protected void executeAction(DrawerItem item, int itemAction) {
        switch (itemAction) {
            case 4: {
                callbacks.onNavigationDrawerItemSelected(4, null);
                return;
            }
            case 8: {
                callbacks.onNavigationDrawerItemSelected(8, null);
                return;
            }
            case 6: {
                callbacks.onNavigationDrawerItemSelected(346, null);
                return;
            }
            // Recent-budget rows: the chosen id becomes the selected budget and is appended to the
            // stored recent string before notifyDrawer, so the rebuild reads the updated string;
            // only then is the host told.
            case 345: {
                logger.infoWithArg("GID_HERE", item.gid);
                preferences.setSelectedBudget(item.gid);
                //Update SharePreference for recent budget
                String recentBudgets = preferences.getRecentBudget();
                recentBudgets = RecentBudgetsManager.Companion.appendBudget(item.title, item.gid, recentBudgets);
                preferences.setRecentBudget(recentBudgets);
                //notify the Drawer
                notifyDrawer();
                callbacks.onNavigationDrawerItemSelected(345, null);
                return;
            }

            case 336:

                callbacks.onNavigationDrawerItemSelected(336, null);
                return;
            case 337:
                callbacks.onNavigationDrawerItemSelected(337, null);
                return;
            case 338:
                callbacks.onNavigationDrawerItemSelected(338, null);
                return;
            case 339:
                callbacks.onNavigationDrawerItemSelected(339, null);
                return;
            case 340:
                callbacks.onNavigationDrawerItemSelected(340, null);
                return;
            case 341:
                callbacks.onNavigationDrawerItemSelected(341, null);
                return;
            case 9:
                callbacks.onNavigationDrawerItemSelected(9, null);
                return;
            case 10:
                callbacks.onNavigationDrawerItemSelected(10, null);
                return;
            case 223: {
                callbacks.onNavigationDrawerItemSelected(223, null);
                return;
            }
            case 347: {
                callbacks.onNavigationDrawerItemSelected(347, null);
                return;
            }
            case 342:
                callbacks.onNavigationDrawerItemSelected(342, null);
                return;
            // Types 343 and 344 share this branch and forward their own value.
            case 344:
            case 343:
                callbacks.onNavigationDrawerItemSelected(itemAction, null);
                return;
            case 334: {
                callbacks.onNavigationDrawerItemSelected(334, new Bundle());
                return;
            }
            case 335: {
                callbacks.onNavigationDrawerItemSelected(335, new Bundle());
                return;
            }


        }

    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return drawerToggle;
    }


    /**
     * Rebuilds the list contents: recent-budget items come first, loadBudgetMenus appends the
     * fixed menu, and the combined list goes to the adapter in one addListItem call. As
     * loadRecentBudgets calls back synchronously, the adapter is updated before this method
     * returns.
     */
    public void getDrawerActionItems() {
        final ArrayList<DrawerItem> items = new ArrayList<>();
        loadRecentBudgets(new RecentBudgetsCallback() {
            @Override
            public void onRecentBudgetsLoaded(ArrayList<DrawerItem> drawerItems) {
                adapter.removeAllMonthItem();
                // loadBudgetMenus also adds the manage-budget item straight to the adapter, so
                // that item is added before the list passed to addListItem on the next line.
                drawerItems.addAll(loadBudgetMenus());
                adapter.addListItem(drawerItems);
            }
        });
    }

    /**
     * Returns the context captured in onCreate; it is null before onCreate has run.
     */
    Context getGlobalApplication() {
        return appContext;
    }


    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The drawer view is looked up in the activity rather than in this fragment's layout,
        // because the DrawerLayout opens and closes the container that holds this fragment.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // A missing shadow drawable or any other failure is logged and ignored, so the drawer
        // still gets its toggle below.
        try {
            // set a custom shadow that overlays the main content when the drawer opens
            this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        } catch (Resources.NotFoundException re) {

            ExceptionIgnorer.ignore(re);
            logger.errorWithException("Resources.NotFoundException", re);
        } catch (Exception ex) {
            ExceptionIgnorer.ignore(ex);
            logger.errorWithException("Exception", ex);
        }

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                this.drawerLayout,                    /* DrawerLayout object */
                toolbar,
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            // Shows or hides the full-version button by premium status on every open. The isAdded
            // check comes after that, so the rest, which needs the activity and context, runs only
            // while attached. The first open records drawerLearned in shared preferences for
            // onCreate to read later; invalidateOptionsMenu makes onCreateOptionsMenu run again,
            // now seeing the drawer open.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (CheckOutGateway.isPremium(getContext())) {
                    fullVersionButton.setVisibility(View.GONE);

                } else {
                    fullVersionButton.setVisibility(View.VISIBLE);
                }
                if (!isAdded()) {
                    return;
                }
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = getContext().getSharedPreferences("iSaveMoney", Context.MODE_PRIVATE);
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            // Rebuilding the options menu on close lets onCreateOptionsMenu run with isDrawerOpen
            // false, so the global menu is not inflated.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Running syncState from the posted task matches the toggle icon to the drawer's
                // state after setUp returns rather than during it.
                drawerToggle.syncState();

            }
        });

        // Registering the toggle as a drawer listener is what makes onDrawerOpened and
        // onDrawerClosed above get called.
        this.drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Null-safe, so it can be asked before setUp has run; it then reports closed.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Builds the fixed part of the drawer. Three type-555 rows act as section headers, told apart
     * in selectItem by rang 8, 12 and 16; each header's isHidden copies its preference flag, and
     * its child rows are added only when that flag is true. The add-budget, archive, logout and
     * profile rows are always present.
     */
    public ArrayList<DrawerItem> loadBudgetMenus() {
        ArrayList<DrawerItem> items = new ArrayList<>();
        // Used as the icon value for the three header rows.
        int HOTSPOT_WHITE = 0;
        DrawerItem item = new DrawerItem();
        item.title = appContext.getString(R.string.drawer_manage_monthly_budget);
        item.value = "";
        item.rang = 6;
        item.icon = R.drawable.ic_calendar_s_new;
        item.type = 8;
        item.underline = true;
        item.showDivider = true;

        // This row goes to the adapter at once instead of into items, so it is added ahead of the
        // list the caller passes to addListItem.
        adapter.addItem(item);

        DrawerItem itemGoToBudget = new DrawerItem();
        itemGoToBudget.title = appContext.getString(R.string.drawer_add_monthly_budget);
        itemGoToBudget.value = "";
        // Type 6 is forwarded by executeAction as request code 346.
        itemGoToBudget.type = 6;
        itemGoToBudget.rang = 0;
        itemGoToBudget.isNew = false;
        items.add(itemGoToBudget);

        DrawerItem itemArchives = new DrawerItem();
        itemArchives.title = appContext.getString(R.string.drawer_archive);
        itemArchives.value = "";
        itemArchives.rang = 7;
        itemArchives.icon = R.drawable.ic_archive_new;
        itemArchives.type = 4;
        itemArchives.isNew = false;
        itemArchives.showDivider = false;
        items.add(itemArchives);

        DrawerItem itemSettings = new DrawerItem();
        itemSettings.title = appContext.getString(R.string.activities);
        itemSettings.value = "";
        itemSettings.icon = HOTSPOT_WHITE;
        itemSettings.rang = 8;
        // isHidden mirrors the same flag that decides below whether this section's rows are added;
        // the accounts and help headers follow the same pattern.
        itemSettings.isHidden = preferences.getDrawerActivities();
        itemSettings.type = 555;
        itemSettings.underline = true;
        items.add(itemSettings);

        if (preferences.getDrawerActivities()) {
            DrawerItem itemReminder = new DrawerItem();
            itemReminder.title = appContext.getString(R.string.drawer_reminders);
            itemReminder.value = "";
            itemReminder.icon = R.drawable.ic_recurrent_new;
            itemReminder.type = 9;
            itemReminder.rang = 9;
            itemReminder.showDivider = true;

            items.add(itemReminder);

            DrawerItem itemReports = new DrawerItem();
            itemReports.title = appContext.getString(R.string.drawer_reports);
            itemReports.value = "";
            itemReports.icon = R.drawable.ic_data_analysis_new;
            itemReports.type = 10;
            itemReports.rang = 10;
            itemReports.isNew = false;
            itemReports.showDivider = true;
            items.add(itemReports);



            DrawerItem itemTransaction = new DrawerItem();
            itemTransaction.title = appContext.getString(R.string.transaction_title);
            itemTransaction.value = "";
            itemTransaction.rang = 11;
            itemTransaction.showDivider = false;
            itemTransaction.icon = R.drawable.ic_transaction_new;
            itemTransaction.type = 223;
            items.add(itemTransaction);

            DrawerItem itemConsolidatedReport = new DrawerItem();
            itemConsolidatedReport.title = appContext.getString(R.string.consolidated_report);
            itemConsolidatedReport.value = "";
            itemConsolidatedReport.rang = 11;
            itemConsolidatedReport.showDivider = false;
            itemConsolidatedReport.icon = R.drawable.ic_report;
            itemConsolidatedReport.type = 334;
            items.add(itemConsolidatedReport);


        }

        DrawerItem itemTools = new DrawerItem();
        itemTools.title = appContext.getString(R.string.action_accounts_1);
        itemTools.value = "";
        itemTools.icon = HOTSPOT_WHITE;
        itemTools.rang = 12;
        itemTools.type = 555;
        itemTools.underline = true;
        itemTools.isHidden = preferences.getDrawerAccount();
        items.add(itemTools);

        if (preferences.getDrawerAccount()) {
            DrawerItem itemAccount = new DrawerItem();
            itemAccount.title = appContext.getString(R.string.action_accounts);
            itemAccount.value = "";
            itemAccount.rang = 13;
            itemAccount.showDivider = true;
            itemAccount.icon = R.drawable.ic_bank_new;
            itemAccount.type = 342;
            itemAccount.underline = true;
            items.add(itemAccount);

            DrawerItem itemPayees = new DrawerItem();
            itemPayees.title = appContext.getString(R.string.action_payees);
            itemPayees.value = "";
            itemPayees.rang = 14;
            itemPayees.showDivider = true;
            itemPayees.icon = R.drawable.ic_credit_card_payee;
            itemPayees.type = 343;
            itemPayees.underline = true;
            items.add(itemPayees);

            DrawerItem itemPayers = new DrawerItem();
            itemPayers.title = appContext.getString(R.string.action_payers);
            itemPayers.value = "";
            itemPayers.rang = 15;
            itemPayers.icon = R.drawable.ic_credit_card_new_sec;
            itemPayers.type = 344;
            itemPayers.underline = true;
            itemPayers.showDivider = false;
            items.add(itemPayers);
        }


        DrawerItem itemInformation = new DrawerItem();
        itemInformation.title = appContext.getString(R.string.help);
        itemInformation.value = "";
        itemInformation.icon = HOTSPOT_WHITE;
        itemInformation.rang = 16;
        itemInformation.type = 555;
        itemInformation.underline = true;
        itemInformation.isHidden = preferences.getDrawerHelp();
        items.add(itemInformation);

        if (preferences.getDrawerHelp()) {
            DrawerItem itemLabels = new DrawerItem();
            itemLabels.title = appContext.getString(R.string.settings_labels);
            itemLabels.value = "";
            itemLabels.rang = 17;
            itemLabels.icon = R.drawable.ic_setting_new;
            itemLabels.type = 335;
            itemLabels.isNew = false;
            itemLabels.showDivider = true;
            items.add(itemLabels);

            DrawerItem itemSetting = new DrawerItem();
            itemSetting.title = appContext.getString(R.string.drawer_settings);
            itemSetting.value = "";
            itemSetting.rang = 18;
            itemSetting.icon = R.drawable.ic_setting_new;
            itemSetting.type = 336;
            itemSetting.isNew = false;
            itemSetting.showDivider = true;
            items.add(itemSetting);

            DrawerItem itemAdvanceTools = new DrawerItem();
            itemAdvanceTools.title = appContext.getString(R.string.drawer_tools);
            itemAdvanceTools.value = "";
            itemAdvanceTools.rang = 19;
            itemAdvanceTools.showDivider = true;
            itemAdvanceTools.icon = R.drawable.ic_tool_box_new;
            itemAdvanceTools.type = 337;
            itemAdvanceTools.isNew = false;
            items.add(itemAdvanceTools);


            DrawerItem itemTrashes = new DrawerItem();
            itemTrashes.title = appContext.getString(R.string.trash);
            itemTrashes.value = "";
            itemTrashes.rang = 20;
            itemTrashes.showDivider = true;
            itemTrashes.icon = R.drawable.ic_trash;
            itemTrashes.type = 338;
            itemTrashes.isNew = false;
            items.add(itemTrashes);

            DrawerItem itemAbout = new DrawerItem();
            itemAbout.title = appContext.getString(R.string.action_about);
            itemAbout.value = "";
            itemAbout.rang = 21;
            itemAbout.icon = R.drawable.ic_information_new;
            itemAbout.type = 339;
            itemAbout.showDivider = false;
            items.add(itemAbout);
        }

        // Logout and profile rows sit outside every section, so collapsing sections never removes
        // them.
        DrawerItem itemLogout = new DrawerItem();
        itemLogout.title = appContext.getString(R.string.action_logout);
        itemLogout.value = "";
        itemLogout.rang = 21;
        itemLogout.icon = R.drawable.ic_logout_new;
        itemLogout.type = 340;
        items.add(itemLogout);


        DrawerItem itemProfiles = new DrawerItem();
        itemProfiles.title = appContext.getString(R.string.action_account);
        itemProfiles.value = "";
        itemProfiles.rang = 22;
        itemProfiles.icon = R.drawable.ic_user_new;
        itemProfiles.type = 341;
        items.add(itemProfiles);

        return items;
    }

    /**
     * Full refresh: resets the adapter, rebuilds recent budgets and the menu from current
     * preferences, then recomputes the upgrade box, which restarts the Firestore free-count read
     * for non-premium users. Called after section toggles and recent-budget selections.
     */
    public void notifyDrawer() {
        adapter.resetAll();
        getDrawerActionItems();
        updateUpgradeBox();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    /**
     * Stores the host as the callbacks target; a host that does not implement
     * NavigationDrawerCallbacks fails here with a clear message instead of at its first callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Relies on setUp having created drawerToggle.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Captures the context and builds the preferences, Firestore and FirebaseAuth handles that
     * later methods use without null checks. A saved bundle restores selectedPosition. On a fresh
     * start selectItem(0) is called, but the adapter does not exist until onCreateView, so
     * selectItem's null checks make that call only record the position.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getContext();
        preferences = new MyPreferences(getGlobalApplication());
        firestore = FirebaseFirestore.getInstance();
        monthNames = appContext.getResources().getStringArray(R.array.months_array);
        firebaseAuth = FirebaseAuth.getInstance();
        fbPreferences = new FbPreferences(firestore);
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = getContext().getSharedPreferences("iSaveMoney", Context.MODE_PRIVATE);
        drawerLearned = sp.getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            restoredState = true;
        }
        if (toolbar != null)
            toolbar.setTitle(getGlobalApplication().getString(R.string.app_name));
        if (savedInstanceState == null) {
            selectItem(selectedPosition);
        }

    }

    /**
     * The global menu and action bar title are applied only while the drawer is open;
     * invalidateOptionsMenu in the drawer listener reruns this on every open and close.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (drawerLayout != null && isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            inflater.inflate(R.menu.global, menu);
            configureActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the drawer layout, finds the recycler view and upgrade-box widgets, and routes taps
     * to onDrawerItemClick. The adapter starts on an empty list that onViewCreated fills.
     * updateUpgradeBox runs last because it uses upgradeBox, fullVersionButton and budgetLeftText
     * found above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.recycler_view_navigation_drawer, container, false);
        placeholderText = "";
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.recycler_view);
        fullVersionButton = (Button) rootLayout.findViewById(R.id.full_version_app);
        upgradeBox = (LinearLayout) rootLayout.findViewById(R.id.upgrade_box);
        budgetLeftText = (TextView) rootLayout.findViewById(R.id.display_budget_left);
        //set recycler view layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //sets item click listener on each recycler item
        recyclerView.addOnItemTouchListener(new DrawerItemsAdapter.RecyclerItemClickListener(getActivity(), (view, position) -> onDrawerItemClick(view, position)));

        //set item animator to default
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        //set adapter with the list of drawer items
        drawerItems = new ArrayList<>();
        adapter = new DrawerItemsAdapter(drawerItems, getActivity().getApplicationContext());
        recyclerView.setAdapter(adapter);
        updateUpgradeBox();
        return rootLayout;
    }

    /**
     * With callbacks null, selectItem skips its work once the host is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle the item first.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the position under the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * The list is filled here, after onCreateView has created the adapter that
     * getDrawerActionItems writes into.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        getDrawerActionItems();


    }

    /**
     * Called when an item in the navigation drawer is selected.
     */
    protected void selectItem(int position) {
        // Position 0 is the top row: if the adapter's user text still equals the your_account
        // string the login page opens, otherwise the adapter flips its items. Other positions map
        // to adapter item position - 1.
        selectedPosition = position;

        if (callbacks != null && position == 0) {
            if (adapter != null && getString(R.string.your_account).equals(adapter.getUser())) {
                Intent intent = new Intent(getActivity(), LoginSignupActivity.class);
                intent.putExtra("GOTO_PAGE", "LOGIN");
                startActivity(intent);
            } else {
                if (adapter != null) adapter.flipItems();
            }
        }
        if (callbacks != null && selectedPosition != 0) {
            DrawerItem item = adapter.getItemAt(position - 1);

            // Tapping a section header flips its flag locally and in Firestore, rebuilds the
            // drawer and scrolls three rows past the header, so a header at position 5 scrolls to
            // 8, toward the rows just added. Returning here keeps the drawer open.
            if (item.type == 555 && item.rang == 8) {
                preferences.setDrawerActivities(!preferences.getDrawerActivities());
                fbPreferences.updateThisPref(preferences.getUserIdentifier(), "prefDrawerActivities", preferences.getDrawerActivities());
                notifyDrawer();
                scrollToPosition(position + 3);
                return;
            } else if (item.type == 555 && item.rang == 12) {
                preferences.setDrawerAccount(!preferences.getDrawerAccount());
                fbPreferences.updateThisPref(preferences.getUserIdentifier(), "prefDrawerAccounts", preferences.getDrawerAccount());
                notifyDrawer();
                scrollToPosition(position + 3);
                return;
            } else if (item.type == 555 && item.rang == 16) {
                preferences.setDrawerHelp(!preferences.getDrawerHelp());
                fbPreferences.updateThisPref(preferences.getUserIdentifier(), "prefDrawerHelp", preferences.getDrawerHelp());
                notifyDrawer();
                scrollToPosition(position + 3);
                return;
            }

            // Every other row closes the drawer before its action runs.
            drawerLayout.closeDrawer(drawerView);

            // The action is chosen by the adapter's type at that index, which executeAction maps
            // to a request code.
            int drawerType = adapter.getType(position - 1);

            executeAction(item, drawerType);


        }

    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Receives the request code chosen by executeAction or the upgrade button, plus an
         * optional Bundle.
         */
        void onNavigationDrawerItemSelected(int requestCode, Bundle args);

        /**
         * Supplies the action bar used by configureActionBar.
         */
        androidx.appcompat.app.ActionBar getActivityActionBar();

        void hideTitle();
    }

    /**
     * Needs setUp to have run, as drawerLayout and drawerView are assigned there.
     */
    public void triggerCloseDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }
}
