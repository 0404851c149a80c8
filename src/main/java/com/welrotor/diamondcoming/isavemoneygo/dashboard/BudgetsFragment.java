/*
 * Runs the main budget dashboard screen. onCreateView binds the layout, onViewCreated wires the
 * list and empty-state controls, and then refresh reads the current budget id from preferences.
 * With an id, refresh starts a SyncBudgetObject sync and a Firestore deletion watch for that
 * budget; without one, it shows the empty state and loads the user's budgets so one can be
 * selected. Sync callbacks fill the sections adapter, set the title once per opened budget and
 * hand the sync object to the application. Taps, swipes, action bar buttons and the budget actions
 * dialog route to other screens through hostActivityInterface.gotoFragment, using numeric ids and
 * bundles.
 */
package com.welrotor.diamondcoming.isavemoneygo.dashboard;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.AskFeedBackDialog;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.AskToShareDialog;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.BudgetActions;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.ConfirmFragment;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.DLConfirmDialog;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.ListenerClasses.BudgetEventListener;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewBudgetActivity;
import com.welrotor.diamondcoming.isavemoneygo.budget.RecentBudgetsManager;
import com.welrotor.diamondcoming.isavemoneygo.dashboard.adapter.BudgetSectionsAdapter;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem;
import com.welrotor.diamondcoming.isavemoneygo.domaines.CategoryObject;
import com.welrotor.diamondcoming.isavemoneygo.gateways.CheckOutGateway;
import com.welrotor.diamondcoming.isavemoneygo.listeners.BudgetListeners;
import com.welrotor.diamondcoming.isavemoneygo.listeners.DialogListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import app.ui.helpers.ColorHelper;
import app.log.TaggedLogger;
import app.log.analytics.AnalyticsEvents;
import app.crash.CrashReporter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Fragment that shows either the selected budget's sectioned list or an empty state. Most view
 * fields are bound in onCreateView and are used by onViewCreated, refresh and the click handlers,
 * so those must not run before onCreateView.
 */
public class BudgetsFragment extends  BaseFragment {
   MyPreferences preferences;
    private View rootView;
    private RecyclerView budgetsList;
     BudgetSectionsAdapter sectionsAdapter;
     Button createBudgetButton;
    TextView letsGetStartedText, startedInstructionsText;
    TaggedLogger log = new TaggedLogger("BudgetsFragment");
    TextView totalExpenseText, totalIncomeText;
    private LinearLayout budgetsWrapper, budgetActionBar, emptyStateLayout;
    FrameLayout wholeContentWrapper, splashImageLayout;
    Budget currentBudget;
    Button addExpenseButton, addIncomeButton, addCategoryButton, searchBudgetButton, moreActionButton;
    FirebaseFirestore firestore;
    String[] monthNames;
    ViewGroup learnWipeDeleteContainer;
    Button learnedWipeDeleteButton;
    ImageView dismissWipeDeleteIcon;
    LinearLayout offlineModeLayout;
    Button closeOfflineButton, troubleshootButton;
    ConstraintLayout newBudgetAvailableLayout;
    Button openAvailableButton;
    ImageView closeAlertIcon;
    private String ISAVEMONEYGO_OWNER = "ism007";
    /**
     * Each file action carries the runtime permissions it needs. Its ordinal doubles as the
     * request code passed to ActivityCompat.requestPermissions, and fromCode maps such a code back
     * to a constant.
     */
    protected enum FileAction {
        EXPORT_TO_FILE(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE),
        IMPORT_CSV_FILE(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);

        /**
         * values() returns a new array on each call, so the constants are cached once for fromCode
         * lookups.
         */
        private final static FileAction[] ALL_VALUES = values();
        private final String[] permissions;

        FileAction(String... permissions) {
            this.permissions = permissions;
        }

        public int getCode() {
           return ordinal();
        }

        /**
         * Valid codes are 0 and 1, one for each of the two constants. A code outside that range is
         * first reported through CrashReporter, before the array lookup.
         */
        public static FileAction fromCode(int code) {
            if (code < 0 || code >= ALL_VALUES.length) {
                CrashReporter.logException(new IllegalArgumentException("Invalid FileAction code: " + code));
            }
            return ALL_VALUES[code];
        }

        public String[] getPermissions() {
            return permissions;
        }
    }
    String currentBudgetId="";
    /**
     * Set once loadUserBudgets finds at least one budget. From then on, the create button opens
     * the SelectBudget dialog instead of NewBudgetActivity, and the dialog is not opened again
     * automatically.
     */
    boolean budgetSelectionShown;
    public static boolean IsRefreshing=true;
    ISaveMoneyApplication app;
    HashMap<String,UserOwnBudget> userBudgets=new HashMap<>();
    /**
     * Cleared each time refresh opens a different budget, so the title and option buttons are set
     * only on that budget's first sync callback, not on every change.
     */
    boolean hasTitleSet=false;
    /**
     * Shared sync state for the open budget. It is created in onCreateView and replaced in
     * onResume, and every handler reads the current instance at the time of the click.
     */
    SyncBudgetObject syncBudgetObject;

    /**
     * Routes a swiped row to the matching trash call. Type 27 goes to moveIncomeToTrash and types
     * 32 and 28 go to softDeleteCategory, both with the wipe flag passed through.
     * processPendingDismisses then finishes the swipe on the list, whatever the type.
     */
    void dismissItem(BudgetItem budgetItem, final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener, boolean wipeData){
        if(budgetItem!=null && budgetItem.type==27) {
            syncBudgetObject.moveIncomeToTrash(budgetItem, wipeData);
        } else if(budgetItem!=null && budgetItem.type==32||budgetItem.type==28) {
            syncBudgetObject.softDeleteCategory(budgetItem, wipeData);
        }
        touchListener.processPendingDismisses();
    }
    ListenerRegistration budgetListener, budgetSyncListener;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logThis("onViewCreated()");
        setHasOptionsMenu(true);
        // Clears the toolbar option buttons and shows a loading title until the first sync
        // callback in refresh replaces both.
        hostActivityInterface.setOptionButtons(new int[]{});
        hostActivityInterface.setTitleForFragment(getStr(R.string.loading_string), false);
        app = (ISaveMoneyApplication) getActivity().getApplicationContext();
        emptyStateLayout=view.findViewById(R.id.empty_recyclerView);
        budgetsWrapper=(LinearLayout)view.findViewById(R.id.listBudgetsWrapper);
        // These buttons were bound in onCreateView, which the framework runs before onViewCreated,
        // so they are not null here.
        closeOfflineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineModeLayout.setVisibility(View.GONE);
            }
        });
        troubleshootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The DNS lookup runs on a worker thread, as Android refuses network use on the
               // main thread, and the answer is shown back on it. Any failure counts as offline.
               new Thread(() -> {
               boolean available = isInternetAvailable();
               // view.post moves the result back to the main thread, where dialogs and fragment
               // transactions must run.
               view.post(() -> {
               DLConfirmDialog dialog;
               // When the lookup fails, the dialog's OK only closes it. When the network is
               // reachable, OK finishes the host activity instead.
               if(!available){
                   Bundle bundle=new Bundle();
                   bundle.putString("title", getString(R.string.offline_troubleshoot));
                   bundle.putString("body", getString(R.string.offline_internet_not_available));
                   bundle.putString("positive", getString(R.string.offline_ok));
                   dialog = DLConfirmDialog.newInstance(bundle);
                   dialog.setPositiveButtonListener(new DialogListener() {
                       @Override
                       public void onSelected(boolean response) {
                       }
                   });
               }
               else{
                   //Internet is available but still not able to get data
                   Bundle bundle=new Bundle();
                   bundle.putString("title", getString(R.string.offline_troubleshoot));
                   bundle.putString("body", getString(R.string.offline_internet_available));
                   bundle.putString("positive", getString(R.string.offline_ok));
                   dialog = DLConfirmDialog.newInstance(bundle);
                   dialog.setPositiveButtonListener(new DialogListener() {
                       @Override
                       public void onSelected(boolean response) {
                           getActivity().finish();
                       }
                   });
               }
               // Both branches assign dialog, so it is always set by this point.
               dialog.show(getActivity().getSupportFragmentManager(), "DLConfirmDialog");
               });
               }).start();

            }
        });
        createBudgetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The branch depends on whether loadUserBudgets has already found budgets.
                // Choosing one from SelectBudget triggers refresh, so the chosen budget opens.
                if (budgetSelectionShown) {
                    SelectBudget selectBudget=new SelectBudget();
                    selectBudget.addListener(new SelectBudget.OnBudgetSelected() {
                        @Override
                        public void onSelect() {
                            refresh();
                        }
                    });
                    selectBudget.show(getChildFragmentManager(), "SelectBudget");
                } else {
                    Intent intent = new Intent(getActivity(), NewBudgetActivity.class);
                    // Request code 9055 is the one onActivityResult checks, so returning from
                    // budget creation always triggers refresh, whatever the result code.
                    startActivityForResult(intent, 9055);
                    AnalyticsEvents.logCreateFirstBudgetPressed(getContext());
                }
            }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper, with a 10 ms delay, runs the drawer change after the current
        // view setup has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hostActivityInterface.setDrawerState(true);
            }
        }, 10);
        // The adapter must exist before setupBudgetList, which attaches it to the RecyclerView,
        // and before any sync callback calls sectionsAdapter.reset.
        sectionsAdapter  = new BudgetSectionsAdapter(new ArrayList<>(), getContext());
        setupBudgetList(budgetsList, new ArrayList<>());
        // Ask for feedback once the account is at least two weeks old
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
        if(user!=null){
            if(user.getMetadata()!=null) {
                // userCreation is whole days since the account was created, and userLastSignIn is
                // whole hours since the last sign-in, both truncated by integer division. For
                // example, an account 20 days old, last signed in 3 hours ago, gives 20 and 3 and
                // passes. A sign-in 1 hour 59 minutes ago gives 1, which fails the check.
                int userCreation = (int) ((Calendar.getInstance().getTimeInMillis() - user.getMetadata().getCreationTimestamp()) / (24 * 60 * 60 * 1000));
                int userLastSignIn = (int) ((Calendar.getInstance().getTimeInMillis() - user.getMetadata().getLastSignInTimestamp()) / (60 * 60 * 1000));
                if (userCreation >= 14 && userLastSignIn>1) {
                    // askForFeedBack is still reached only if the feedback flag is unset, and it
                    // applies its own postpone check.
                    if (!preferences.getPrefAskedFeedback())
                        askForFeedBack();
                }
            }
        }
        // Both banners start hidden. refresh or loadUserBudgets then decides which content to
        // show.
        offlineModeLayout.setVisibility(View.GONE);
        emptyStateLayout.setVisibility(View.GONE);
        refresh();
    }

    /**
     * Puts the screen in its empty state: a fixed title, no option buttons, the list hidden and
     * the empty layout shown. loadUserBudgets calls it before its fetch completes.
     */
    private void showNoBudgetState(){
        hostActivityInterface.setTitleForFragment(getStr(R.string.no_budget_found), false);
        hostActivityInterface.setOptionButtons(new int[]{});
        budgetsWrapper.setVisibility(View.GONE);
        emptyStateLayout.setVisibility(View.VISIBLE);
        splashImageLayout.setBackground(null);
    }
    void loadUserBudgets(){
        // The empty state is shown before the asynchronous fetch, so the screen never keeps a
        // stale budget while the list is loading.
        showNoBudgetState();
        FbBudget fbBudget=new FbBudget(firestore);
        fbBudget.getAllBudget(preferences.getUserIdentifier(), new OnListOfEntryRead<UserOwnBudget>() {
            @Override
            public void onRead(ArrayList<UserOwnBudget> sources) {
                // An empty result leaves the empty state as it is. With at least one budget, the
                // texts switch to selection wording and the picker opens, once per fragment
                // instance because of budgetSelectionShown.
                if(sources.size()>0){
                    try{
                        if(!budgetSelectionShown){
                            budgetSelectionShown=true;
                            createBudgetButton.setText(getString(R.string.select_budget_continue));
                            letsGetStartedText.setText(getString(R.string.select_one_budget));
                            startedInstructionsText.setText(getString(R.string.select_budget_instructions));
                            SelectBudget selectBudget=new SelectBudget();
                            selectBudget.addListener(new SelectBudget.OnBudgetSelected() {
                                @Override
                                public void onSelect() {
                                    refresh();
                                }
                            });
                            // Showing through the child fragment manager, or calling getString,
                            // can throw IllegalStateException when the callback arrives after the
                            // fragment's state is saved or it is detached. The catch below logs
                            // that case instead of crashing.
                            selectBudget.show(getChildFragmentManager(), "SelectBudget");

                        }
                    }
                    catch (IllegalStateException il){
                        log.errorWithException(il.getMessage(), il);
                    }
                }
            }

            @Override
            public void onError(ISAError error) {

            }
        });
    }
    /**
     * Returns false at the first denied permission and true only when every permission of the
     * action is granted. An action with no permissions would count as granted.
     */
    private boolean hasFilePermissions(FileAction action) {
        for (String permission : action.getPermissions()) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed");
        // Returning false leaves back handling to the host.
        return false;
    }
    public static BudgetsFragment newInstance(){
        return new BudgetsFragment();
    }
    /**
     * Attaches the shared adapter and a swipe-to-dismiss listener, then decodes taps by the id of
     * the tapped child view. The second argument is not read here.
     */
    private void setupBudgetList(final RecyclerView recyclerView, ArrayList<BudgetItem> sampleServices){
        logThis("init()");
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(sectionsAdapter);
        // The touch listener is used in three places: it drives swipe gestures, its scroll
        // listener is added to the list, and it is captured by the click handler below so delete
        // and undo can finish or revert the pending swipe.
        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(recyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Positions outside the adapter, which can occur during layout
                                // changes, and rows flagged noAction cannot be swiped.
                                if(position>=0 && position<sectionsAdapter.getItemCount()){
                                    BudgetItem budgetItem = sectionsAdapter.getBudgetElement(position);
                                    return !budgetItem.noAction;
                                }
                                else{
                                    return false;
                                }
                            }
                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {
                            }
                        });
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if(position>=0 && position<sectionsAdapter.getItemCount()) {
                    if (view.getId() == R.id.txt_delete) {
                        // Tapping delete or undo records that the swipe gesture has been learned.
                        // It is stored both in local preferences and in the user's Firestore
                        // preferences, under the two keys below.
                        preferences.setLearnedWipeCategory(true);
                        preferences.setLearnedWipeIncome(true);
                        FbPreferences fbPreferences=new FbPreferences(firestore);
                        fbPreferences.updateThisPref(preferences.getUserIdentifier(), "prefLearnedSwipeCategory", true);
                        fbPreferences.updateThisPref(preferences.getUserIdentifier(), "prefLearnedSwipeIncome", true);
                        final BudgetItem budgetItem = sectionsAdapter.getBudgetElement(position);
                        // Without a gid the item can't be deleted
                        if (budgetItem.gid == null) {
                            Toast.makeText(getContext(), getStr(R.string.cant_delete), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (budgetItem.getTitle() == null) {
                            dismissItem(budgetItem, touchListener, true);
                        } else {
                            dismissItem(budgetItem, touchListener, true);
                            ColorHelper.showSnackbar(view, getString(R.string.movedToTrash), getString(R.string.undo_text), new BudgetDismissAction(BudgetsFragment.this, budgetItem, touchListener));
                        }
                    } else if (view.getId() == R.id.txt_undo) {
                        preferences.setLearnedWipeCategory(true);
                        preferences.setLearnedWipeIncome(true);
                        FbPreferences fbPreferences=new FbPreferences(firestore);
                        fbPreferences.updateThisPref(preferences.getUserIdentifier(), "prefLearnedSwipeCategory", true);
                        fbPreferences.updateThisPref(preferences.getUserIdentifier(), "prefLearnedSwipeIncome", true);
                        touchListener.undoPendingDismiss();
                    } else if(view.getId() == R.id.add_expense) {
                        // Needs a loaded budget, because the expense screen receives both the
                        // row's category gid and the budget gid.
                        if(syncBudgetObject.getBudget()==null){
                            return;
                        }
                        BudgetItem budgetItem = sectionsAdapter.getBudgetElement(position);
                        Bundle bundle=new Bundle();
                        bundle.putString("category", budgetItem.gid);
                        bundle.putString("budgetGid", syncBudgetObject.getBudget().gid);
                        hostActivityInterface.gotoFragment(3, bundle);
                    }
                    else if(view.getId() == R.id.state_indicator) {
                        BudgetItem budgetItem = sectionsAdapter.getBudgetElement(position);
                        // Types 30 and 29 each call their own indicator setter on the sync object.
                        // Other types do nothing here.
                        if(budgetItem.type==30){
                            syncBudgetObject.setOpenExpenseIndicator();
                        }
                        if(budgetItem.type==29){
                            syncBudgetObject.setOpenIncomeIndicator();
                        }
                    }
                    else {
                        BudgetItem budgetItem = sectionsAdapter.getBudgetElement(position);
                        if(budgetItem==null){
                            return;
                        }
                        // Rows of type 32 or 28 open screen 17 with their gid and budget gid, then
                        // reach the type check below and return. Only type 27 rows continue.
                        if(budgetItem.type==32||budgetItem.type==28){
                            Bundle bundle=new Bundle();
                            bundle.putString("gid", budgetItem.gid);
                            bundle.putString("budgetGid", budgetItem.budget_gid);
                            hostActivityInterface.gotoFragment(17, bundle);
                        }
                        if(budgetItem.type!=27){
                            return;
                        }
                        Bundle bundle=new Bundle();
                        // The income found by the row's gid is serialized to a JSON string with
                        // Gson, because Bundle cannot hold the object directly.
                        bundle.putString("income", new com.google.gson.Gson().toJson(syncBudgetObject.getIncome(budgetItem.gid)));
                        hostActivityInterface.gotoFragment(4, bundle);
                    }
                }
            }
        }));
    }
    /**
     * Shows the actions sheet for currentBudget, so it relies on showBudget having run. The
     * listener is set right after show, which is in time because the sheet is only created when
     * its transaction commits and a selection can only come after that.
     */
    private void showBudgetActions(){
        Bundle bundle=new Bundle();
        bundle.putString("name", DateFormatterClass.titleBudget(currentBudget, getContext()));
        BudgetActions actions=  BudgetActions.newInstance(bundle);
        actions.show(getActivity().getSupportFragmentManager(), "BudgetActions");
        actions.setOnItemSelectListener(new BaseForm.OnItemSelectListener() {
            @Override
            public void onSelected(Bundle extras) {
                int type = extras.getInt("action");
                Bundle newBundle=new Bundle();
                switch (type) {
                    case 570:
                        hostActivityInterface.gotoFragment(7, new Bundle());
                        newBundle.putInt("item_id", 24);
                        break;
                    case 571:
                        hostActivityInterface.gotoFragment(102, new Bundle());
                        newBundle.putInt("item_id", 25);
                        break;
                    case 572:
                        // Export (572) and import (573) are offered only to premium users, who go
                        // through the permission flow. Others get the upgrade dialog, with 3 for
                        // export and 2 for import.
                        if(CheckOutGateway.isPremium(getContext())) {
                            newBundle.putInt("item_id", 27);
                            performWithPermissions(FileAction.EXPORT_TO_FILE);
                        }
                        else{
                            CheckOutGateway.upgradeDialog(getChildFragmentManager(), getContext(), 3);
                        }
                        break;
                    case 573:
                        if(CheckOutGateway.isPremium(getContext())) {
                            newBundle.putInt("item_id", 27);
                            performWithPermissions(FileAction.IMPORT_CSV_FILE);
                        }
                        else{
                            CheckOutGateway.upgradeDialog(getChildFragmentManager(), getContext(), 2);
                        }
                        break;
                    case 574:
                        log.info("BudgetsFragment" + currentBudget.start_date + " - " + currentBudget.end_date);
                        Bundle bundle=new Bundle();
                        // start_date and end_date are scaled by 1000 to milliseconds. The L suffix
                        // makes the multiplication long even if the fields are ints, so a value
                        // such as 1,700,000,000 becomes 1,700,000,000,000 without overflowing.
                        bundle.putLong("startDate", currentBudget.start_date * 1000L);//In ms
                        bundle.putLong("endDate", currentBudget.end_date * 1000L);//In ms
                        hostActivityInterface.gotoFragment(115, bundle);
                        break;
                    case 575:
                        hostActivityInterface.gotoFragment(12, new Bundle());
                        newBundle.putInt("item_id", 24);
                        break;
                    case 576:
                        Bundle dBundle=new Bundle();
                        dBundle.putInt("title", R.string.delete_budget_title);
                        dBundle.putInt("message", R.string.delete_budget_body);
                        dBundle.putInt("ok", R.string.deleted);
                        dBundle.putInt("no", R.string.cancel_text);
                        // dialogResponse handles action 105 by soft-deleting the budget behind a
                        // spinner. It has no case for 106, so that value falls to its default and
                        // does nothing.
                        dBundle.putInt("ok_action", 105);
                        dBundle.putInt("no_action", 106);
                        ConfirmFragment confirmFragment = ConfirmFragment.newInstance(dBundle);
                        confirmFragment.show(getActivity().getSupportFragmentManager(), "ConfirmDeleteBudget");
                        newBundle.putInt("item_id", 30);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Dispatch file action based on type.
     */
    private void runFileAction(FileAction fileAction) {
        // Each action opens its own screen: 146 for export, 128 for import. Permissions have
        // already been checked by performWithPermissions.
        switch (fileAction) {
            case EXPORT_TO_FILE: {
                hostActivityInterface.gotoFragment(146, new Bundle());
                break;
            }
            case IMPORT_CSV_FILE: {
                hostActivityInterface.gotoFragment(128, new Bundle());
                break;
            }
            default: {
                Log.e("CSVPerms", "Can't perform unhandled file action: " + fileAction);
                return;
            }
        }
    }
    /**
     * Perform given file action if application has system permissions.
     * If it does not have required permissions then it will proceed with platform request.
     *
     * @see FileAction
     */
    protected void performWithPermissions(final FileAction action) {
        // With every permission granted, the action runs at once. Otherwise a request goes out,
        // possibly after a rationale dialog, and the action does not run in this call.
        if (hasFilePermissions(action)) {
            runFileAction(action);
            return;
        }

        // The dialog's positive button sends the same request. The negative button has no
        // listener, so it only closes the dialog.
        if (shouldShowPermissionRationale(action)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.request_read_write_access))
                    .setPositiveButton(getString(R.string.request_read_write_access_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestFilePermissions(action);
                        }
                    })
                    .setNegativeButton(getString(R.string.request_read_write_access_cancel), null)
                    .create()
                    .show();
        } else {
            requestFilePermissions(action);
        }
    }
    private void requestFilePermissions(FileAction action) {
        // The request code is the action's ordinal, which FileAction.fromCode maps back to the
        // action.
        ActivityCompat.requestPermissions(getActivity(), action.getPermissions(), action.getCode());
    }
    private boolean shouldShowPermissionRationale(FileAction action) {
        for (String permission : action.getPermissions()) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Switches from the empty state to the list. currentBudget is updated here, and
     * showBudgetActions and the options menu later read it.
     */
    private void showBudget(ArrayList<BudgetItem> list, Budget budget){
        currentBudget=budget;
        budgetActionBar.setVisibility(View.VISIBLE);
        sectionsAdapter.reset(list);
        budgetsWrapper.setVisibility(View.VISIBLE);
        emptyStateLayout.setVisibility(View.GONE);
        splashImageLayout.setBackground(null);
    }
    private void onBudgetRemoved(String budgetGid){
        // getContext is null once the fragment is detached, so the toast is skipped then. The
        // preference updates still run.
        if(getContext()!=null) {
            Toast.makeText(getContext(), getStr(R.string.budget_removed), Toast.LENGTH_SHORT).show();
        }
        // The selection is cleared and the gid is removed from the recent-budgets value before
        // refresh reads the current id from preferences again.
        preferences.setSelectedBudget("");
        preferences.setRecentBudget(RecentBudgetsManager.Companion.removeBudget(budgetGid, preferences.getRecentBudget()));
        refresh();
    }
    /**
     * Keeps at most one deletion watch. The previous registration is removed before a new one is
     * stored, so switching budgets does not leave old listeners running. Only onDelete does
     * anything; it hands the gid to onBudgetRemoved.
     */
    void watchBudget(String gid){
        FbBudget fbBudget=new FbBudget(firestore);
        if(budgetSyncListener!=null){
            budgetSyncListener.remove();
        }
        budgetSyncListener=fbBudget.getSync(gid, new OnEntryRead<Budget>() {
            @Override
            public void onRead(Budget source) {

            }

            @Override
            public void onDelete(Budget source) {
                //This budget was deleted and can't be shown
                logThis("ReadUserBudgets- Budget removed");
                onBudgetRemoved(source.gid);
            }

            @Override
            public void onError(ISAError error) {

            }
        });
    }

    @Override
    public void dialogResponse(Bundle bundle) {
        int type = bundle.getInt("action");
        Bundle newBundle=new Bundle();
        switch (type) {
            case 105:
                // The spinner cannot be cancelled and stays up until softDeleteBudget reports
                // onDeleted. This blocks further input while the delete runs.
                final ProgressDialog progress=new ProgressDialog(getActivity());
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                progress.setMessage(getString(R.string.storage_option_wait));
                progress.show();
                syncBudgetObject.softDeleteBudget(new BudgetListeners.OnDeleteListener() {
                    @Override
                    public void onDeleted() {
                        progress.dismiss();
                    }
                });
                break;
            case 83:
                // Action 83 stores the gid from the key extra as the selected budget, updates the
                // drawer and refreshes so that budget opens. Actions 114 and 144 only refresh.
                preferences.setSelectedBudget(bundle.getString("key"));
                hostActivityInterface.notifyDrawer();
                refresh();
                break;
            case 114:
                log.info("GID_HERE Change budget");
                refresh();
                newBundle.putInt("item_id", 1);
                return;
            case 144:
                log.info("DEEP_LINK Reload budget");
                refresh();
                return;
            default:
                return;
        }
        newBundle.putInt("item_id", 24);
    }

    /**
     * Opens whichever budget id preferences hold. In the lifecycle, onViewCreated, onStart and
     * onResume each call this, as do the dialogs and onActivityResult.
     */
    @Override
    public void refresh() {
        logThis("refresh()");
        hostActivityInterface.notifyDrawer();
        String currentId = preferences.getCurrentId();
        // A null or empty id means nothing is selected, and the else branch shows the empty state
        // and loads budgets to choose from.
        if (currentId != null && !currentId.equals("")) {
            // If the sync object already holds this budget, nothing restarts. After onResume
            // replaces the object, mBudget is not set yet, so this check does not match.
            if (syncBudgetObject != null && syncBudgetObject.mBudget != null && syncBudgetObject.mBudget.gid != null) {
                if (syncBudgetObject.mBudget.gid.equals(currentId)) {
                    return;
                }
            }
            // The old sync stops before the new one starts, so callbacks for a previous budget
            // cannot overwrite the list. The watch is also swapped inside watchBudget.
            syncBudgetObject.stopListening();
            hasTitleSet=false;
            // This local shadows the app field and is the instance the callback below publishes
            // the sync object to.
            final ISaveMoneyApplication app = (ISaveMoneyApplication) getGlobalApplication();
            log.info("Open budget: " + currentId);
            watchBudget(currentId);
            syncBudgetObject.startSync(currentId, new BudgetEventListener() {
                        @Override
                        public void onChanges(ArrayList<BudgetItem> list, Budget budget, boolean budgetChanges) {
                            logThis("ReadUserBudgets- Not found - "+preferences.getCurrentId());
                            //This no longer exists remove it from selection
                            if(budget==null){
                                logThis("ReadUserBudgets- Not found - "+preferences.getCurrentId());
                                preferences.setSelectedBudget("");
                                preferences.setRecentBudget(RecentBudgetsManager.Companion.removeBudget(preferences.getCurrentId(), preferences.getRecentBudget()));
                                loadUserBudgets();
                                return;
                            }
                            // Status -1 is handled like a deletion event through onBudgetRemoved,
                            // which clears the selection and refreshes.
                            if (budget.status == -1) {
                                logThis("ReadUserBudgets- Budget removed");
                                onBudgetRemoved(budget.gid);
                            } else {
                                if (!hasTitleSet) {
                                    hostActivityInterface.setTitleForFragment(DateFormatterClass.titleBudget(budget, getContext()), true);
                                    hostActivityInterface.setOptionButtons(new int[]{18});
                                    hasTitleSet = true;
                                }
                                showBudget(list, budget);
                                // The global category holder is rebuilt from the sync object's
                                // categories on every change, and the sync object is published to
                                // the application.
                                getCategory(syncBudgetObject.getTotalCategories());
                                app.setCurrentBudget(syncBudgetObject);
                                if (syncBudgetObject.mBudget != null) {
                                    preferences.setSelectedBudget(syncBudgetObject.mBudget.gid);
                                }
                            }
                        }
                    });
        }
        else {
            loadUserBudgets();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        logThis("onActivityResult()");
        logThis("requestCode/resultCode"+requestCode+" "+resultCode);
        if (requestCode == 9055) {
            refresh();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logThis("onCreate");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logThis("onCreateView()");
        // Binds every view and creates the first SyncBudgetObject. onViewCreated and the click
        // handlers depend on these fields, so all lookups must finish before the view is returned.
        monthNames=getResources().getStringArray(R.array.months_array);
        preferences=new MyPreferences(getContext());
        firestore=FirebaseFirestore.getInstance();
        rootView = inflater.inflate(R.layout.fragment_budgets, container, false);
        budgetsList = (RecyclerView) rootView.findViewById(R.id.listBudgets);
        createBudgetButton=(Button)rootView.findViewById(R.id.create_budget);
        letsGetStartedText=(TextView)rootView.findViewById(R.id.letGetStarted);
        startedInstructionsText=(TextView)rootView.findViewById(R.id.startedInstructions);
        totalExpenseText=(TextView) rootView.findViewById(R.id.total_expense);
        totalIncomeText=(TextView) rootView.findViewById(R.id.total_income);
        budgetActionBar=(LinearLayout) rootView.findViewById(R.id.budget_action_bar);
        wholeContentWrapper=(FrameLayout)rootView.findViewById(R.id.whole_content_wrapper);
        splashImageLayout=(FrameLayout)rootView.findViewById(R.id.splashImage);
        addExpenseButton=(Button)rootView.findViewById(R.id.add_expense);
        addIncomeButton=(Button)rootView.findViewById(R.id.add_income);
        addCategoryButton=(Button)rootView.findViewById(R.id.add_category);
        searchBudgetButton=(Button)rootView.findViewById(R.id.searchButton);
        moreActionButton=(Button)rootView.findViewById(R.id.moreAction);
        learnWipeDeleteContainer=(ViewGroup)rootView.findViewById(R.id.learn_wipe_delete);
        learnedWipeDeleteButton=(Button)rootView.findViewById(R.id.learned_wipe_delete);
        dismissWipeDeleteIcon=(ImageView)rootView.findViewById(R.id.dismiss_wipe_delete);
        offlineModeLayout=(LinearLayout) rootView.findViewById(R.id.offline_mode);
        closeOfflineButton=(Button)rootView.findViewById(R.id.close_offline);
        troubleshootButton=(Button)rootView.findViewById(R.id.troubleshoot);
        newBudgetAvailableLayout=rootView.findViewById(R.id.new_budget_available);
        openAvailableButton=(Button)rootView.findViewById(R.id.openAvailable);
        closeAlertIcon=(ImageView)rootView.findViewById(R.id.closeAlert);
        closeAlertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newBudgetAvailableLayout.setVisibility(View.GONE);
            }
        });
        openAvailableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostActivityInterface.gotoFragment(85, new Bundle());
            }
        });
        syncBudgetObject=new SyncBudgetObject(getContext());
        addExpenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add, income, category and search buttons all do nothing until the sync
                // object holds a loaded budget.
                if(syncBudgetObject.getBudget()==null){
                    return;
                }
                AnalyticsEvents.logCreateBudgetPressed(getContext());
                Bundle bundle=new Bundle();
                bundle.putString("budgetGid", syncBudgetObject.getBudget().gid);
                hostActivityInterface.gotoFragment(3, bundle);

            }
        });
        addIncomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(syncBudgetObject.getBudget()==null){
                    return;
                }
                AnalyticsEvents.logCreateIncomePressed(getContext());
                Bundle bundle=new Bundle();
                bundle.putString("budgetGid", syncBudgetObject.getBudget().gid);
                hostActivityInterface.gotoFragment(4, bundle);
            }
        });
        addCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(syncBudgetObject.getBudget()==null){
                    return;
                }
                AnalyticsEvents.logCreateCategoryPressed(getContext());
                Bundle bundle=new Bundle();
                bundle.putString("budgetGid", syncBudgetObject.getBudget().gid);
                hostActivityInterface.gotoFragment(5, new Bundle());
            }
        });
        searchBudgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(syncBudgetObject.getBudget()==null){
                    return;
                }
                AnalyticsEvents.logSearchScreen(getContext());
                Bundle bundle=new Bundle();
                bundle.putString("budgetGid", syncBudgetObject.getBudget().gid);
                hostActivityInterface.gotoFragment(5101, new Bundle());

            }
        });
        moreActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBudgetActions();
                Bundle bundle=new Bundle();
                bundle.putInt("item_id", 1);
            }
        });
        return rootView;
    }
    @Override
    public void onPause(){
        super.onPause();
        logThis("onPause()");
    }

    @Override
    public void onResume() {
        // onStart runs before this and also calls refresh. That sync is stopped here and replaced,
        // so the budget ends up opened by this second refresh.
        super.onResume();
        // A fresh sync object is created on every resume, so the refresh that follows always opens
        // the current id again; the old one stops listening first.
        syncBudgetObject.stopListening();
        syncBudgetObject=new SyncBudgetObject(getContext());
        refresh();
    }

    @Override
    public void onStart(){
        super.onStart();
        AnalyticsEvents.logScreenView("DashboardActivity", "BudgetsFragment", requireContext());
        refresh();
    }
    @Override
    public void onStop(){
        super.onStop();
        logThis("onStop()");
        // Both Firestore registrations are removed while the fragment is stopped. watchBudget,
        // called from the next refresh, registers the deletion watch again.
        if(budgetListener!=null){
            budgetListener.remove();
        }
        if(budgetSyncListener!=null){
            budgetSyncListener.remove();
        }
        AnalyticsEvents.logScreenExit("DashboardActivity", "BudgetsFragment", requireContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed=false;
        int id = item.getItemId();
        // Without a stored email, the user is sent to sign in: anonymous Firebase users to the
        // signup page, everyone else to login. With an email and a loaded budget, screen 142 opens
        // with the budget's gid, owner and title.
        if (id == R.id.action_person_add) {
            if(preferences.getUserEmail().equals("")){
                Intent i;
                if(FirebaseAuth.getInstance().getCurrentUser()!=null){
                    if(FirebaseAuth.getInstance().getCurrentUser().isAnonymous()){
                        i = new Intent(requireActivity(), LoginSignupActivity.class);
                        i.putExtra("GOTO_PAGE", "SIGNUP");
                    }
                    else {
                        i = new Intent(getActivity(), LoginSignupActivity.class);
                        i.putExtra("GOTO_PAGE", "LOGIN");
                    }
                }
                else {
                    i = new Intent(getActivity(), LoginSignupActivity.class);
                    i.putExtra("GOTO_PAGE", "LOGIN");
                }
                startActivity(i);
                processed=true;
            }
            else if(currentBudget!=null){
                Bundle bundle=new Bundle();
                bundle.putString("budget_gid", currentBudget.gid);
                bundle.putString("budget_owner", currentBudget.owner);
                bundle.putString("budget_name", DateFormatterClass.titleBudget(currentBudget, getContext()));
                hostActivityInterface.gotoFragment(142, bundle);
                processed=true;
            }
        }
        // Only handled clicks consume the event. Any other item goes to the superclass.
        if(processed){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void askForFeedBack(){
        logThis("askForFeedBack()");
        // The stored value is a postpone-until time in milliseconds, where 0 means never
        // postponed. For example, a stored time one day ahead returns here, while one already past
        // lets the dialog show.
        if(preferences.getPrefAskedFeedbackLaster()!=0) {
            Calendar calendar = Calendar.getInstance();
            if (preferences.getPrefAskedFeedbackLaster() > calendar.getTimeInMillis()) {
                return;
            }
        }
        AskFeedBackDialog feedBackDialog = AskFeedBackDialog.newInstance(null);
        feedBackDialog.show(getActivity().getSupportFragmentManager(), "AskFeedBack");
    }
    public void askToShare(){
        logThis("askToShare()");
        // Uses the same postpone rule as askForFeedBack, with its own preference. The dialog is
        // shown under the same fragment tag as the feedback dialog.
        if(preferences.getPrefAskedShareLater()!=0) {
            Calendar calendar = Calendar.getInstance();
            if (preferences.getPrefAskedShareLater() > calendar.getTimeInMillis()) {
                return;
            }
        }
        AskToShareDialog feedBackDialog = AskToShareDialog.newInstance(null);
        feedBackDialog.show(getActivity().getSupportFragmentManager(), "AskFeedBack");
    }

    /**
     * Treats a successful DNS resolution of a fixed host name as proof that the network is up. The
     * lookup blocks, so it must not run on the main thread, and any exception counts as offline.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            if(ipAddr!=null){
                if(ipAddr.equals("")){
                    return false;
                }
                else {
                    return true;
                }
            }
            else {
                return false;
            }

        } catch (Exception e) {
            log.errorWithException(e.getMessage(), e);
            return false;
        }

    }
    /**
     * Clears the global category holder and adds each category in list order. Every sync callback
     * therefore replaces the set rather than adding to it.
     */
    public void getCategory(ArrayList<CategoryObject> categoryObject){
        hostActivityInterface.getGlobalContext().mCBCategory.init();
        for( int j=0;j<categoryObject.size();j++) {
            CategoryObject cat =categoryObject.get(j);
            hostActivityInterface.getGlobalContext().mCBCategory.addCategory(cat.getCategory());
        }
    }

    @Override
    public String  getTagText() {
        // A fixed tag string, independent of the class name.
        return "BudgetsFragment";
    }
}
