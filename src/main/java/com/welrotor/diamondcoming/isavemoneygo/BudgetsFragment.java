/*
 * Shows the user's current budget as a swipeable list and routes every budget action from it:
 * adding entries, the action sheet, export and import, deletion, sharing and switching budgets. On
 * each start, refresh() picks a budget gid, either the first of the application's cached
 * last-three list or the most recently used one fetched from the repository. It then starts a
 * SyncBudget listener whose change callbacks redraw the list, title and category cache. A second
 * Firestore listener tracks newly available budgets and toggles a banner. onStart opens both
 * listeners and onStop closes them. Navigation goes through numeric codes passed to
 * hostActivityInterface.gotoFragment, and analytics go through eventLog.
 */
package com.welrotor.diamondcoming.isavemoneygo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.AskFeedBackDialog;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.AskToShareDialog;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.AskUpgradeDialog;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.BudgetActions;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.ConfirmFragment;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.DLConfirmDialog;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.ExportCSVDialog;
import com.welrotor.diamondcoming.isavemoneygo.adapter.BudgetAdapter;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewBudgetActivity;
import com.welrotor.diamondcoming.isavemoneygo.checkout.UnlockFeaturesActivity;
import com.welrotor.diamondcoming.isavemoneygo.entity.Budget;
import com.welrotor.diamondcoming.isavemoneygo.entity.UserBudget;
import com.welrotor.diamondcoming.isavemoneygo.listeners.DataError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.DeleteCallback;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ListReadCallback;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ReadCallback;
import com.welrotor.diamondcoming.isavemoneygo.listeners.SelectionListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.StringReadListener;
import com.welrotor.diamondcoming.isavemoneygo.login.SignInToContinueActivity;
import com.welrotor.diamondcoming.isavemoneygo.model.BudgetElement;
import com.welrotor.diamondcoming.isavemoneygo.model.CategoryItem;
import com.welrotor.diamondcoming.isavemoneygo.model.ExportReport;
import com.welrotor.diamondcoming.isavemoneygo.repository.BudgetRepository;
import com.welrotor.diamondcoming.isavemoneygo.repository.PreferencesRepository;
import com.welrotor.diamondcoming.isavemoneygo.sync.SyncBudget;
import com.welrotor.diamondcoming.isavemoneygo.sync.callback.BudgetChangesListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateUtils;
import com.welrotor.diamondcoming.isavemoneygo.utils.AppConfig;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BudgetsFragment extends BaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Returned both by the static getFagmentTagText() and by the getTagText() override, so the
     * host can look the fragment up by the same text either way.
     */
    private static final String mTag = "BudgetsFragment";
    ImageView closeAlert, dismissWipeDelete;
    ConstraintLayout budgetAvailable;
    Button add_category, learnedWipeDelete,openAvailable;
    private String mID = "ism007";
    ISaveMoneyApplication mIsaveMoneyApplication;
    /**
     * Budget most recently rendered by renderFullBudget; the action sheet title and the share menu
     * item read it, so it stays null until the first budget has been drawn.
     */
    Budget mCurrentBudget;
    TextView mTotalExpenseText;
    TextView mTotalIncomeText;
    /**
     * Created in onCreateView and used from every later lifecycle step, so onStart, onPause and
     * the button handlers rely on the view having been created first.
     */
    SyncBudget mSyncBudgetObject;
    MyPreferences myPreferences;
    int mMonth;
    int mYear;
    FirebaseFirestore mDatabase;
    String currentMonthYear = "";
    BudgetAdapter mAdapter;
    ViewGroup mLearnWipeDelete;
    Button mCloseOffline, mTroubleshoot;
    FrameLayout whole_content_wrapper;
    FrameLayout splashImage;
    LinearLayout mOfflineMode;
    /**
     * Open new-budget offers keyed by budget gid; it is replaced with an empty map each time the
     * listener is attached, so the banner reflects only the current registration's events.
     */
    HashMap<String, UserBudget> newAvailableBudgets = new HashMap<>();
    /**
     * Firestore registration from listenToNewAvailableBudget, kept so onStop can remove it; each
     * onStart overwrites it with a fresh one.
     */
    ListenerRegistration listenerBudgetAvailable;

    String[] Months;

    private Drawable mDrawable ;
    private View mView;
    private SplitInstallManager manager;

    // Budget Buttons
    Button add_expense, add_income, moreAction, mCreateBudget;
    private LinearLayout budgetActionBar;
    private LinearLayout emptyRecyclerView;
    private RecyclerView mBudgetListView;
    /**
     * Reset to false by each refresh so the title and option buttons are set once per sync, on its
     * first rendered change, rather than on every later change.
     */
    boolean titleDisplayed = false;
    private LinearLayout listBudgetsWrapper;

    public static BudgetsFragment newInstance() {
        return new BudgetsFragment();
    }

    /**
     * File operations that need storage permissions; each constant carries the permissions it
     * needs, and its ordinal is used as the runtime permission request code.
     */
    protected enum FileAction {
        EXPORT_TO_FILE(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
        IMPORT_CSV_FILE(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        /**
         * Cached copy of values(), since values() builds a new array on each call.
         */
        private static final FileAction[] values = FileAction.values();
        private final String[] permissions;

        FileAction(String... permissions) {
            this.permissions = permissions;
        }

        /**
         * Maps a permission request code back to its action; valid codes are 0 and 1, the ordinals
         * of the two constants. Codes outside that range are reported to Crashlytics before the
         * lookup.
         */
        public static FileAction fromCode(int code) {
            if (code < 0 || code >= values.length) {
                Crashlytics.logException(new IllegalArgumentException("Invalid FileAction code: " + code));
            }
            return values[code];
        }

        /**
         * @return Unique code for this action
         */
        public int getCode() {
            // The ordinal is what requestPermissionsForAction passes as the request code, so
            // reordering the constants changes the codes.
            return ordinal();
        }

        public String[] getPermissions() {
            return permissions;
        }
    }

    /**
     * Runs the action at once when all its permissions are granted; otherwise it either shows an
     * explanatory dialog whose positive button requests them, or requests them directly. The
     * cancel button has no listener, so dismissing it leaves the action undone.
     */
    protected void performWithPermissions(final FileAction action) {
        if (hasPermissionsForAction(action)) {
            //we have the required permissions, so perform the action
            performAction(action);
        } else if (shouldDisplayRationaleForAction(action)) {
            //display a dialog explaining why we need the permissions, then request them again
            androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getAppActivity());
            builder.setMessage(getString(R.string.request_read_write_access));
            builder.setPositiveButton(getString(R.string.request_read_write_access_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestPermissionsForAction(action);
                }
            });
            builder.setNegativeButton(getString(R.string.request_read_write_access_cancel), null);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            //we don't have permission yet, so request them
            requestPermissionsForAction(action);
        }
    }

    /**
     * Checks each permission in turn and returns false on the first denied one; an action with no
     * permissions would pass trivially.
     */
    private boolean hasPermissionsForAction(FileAction action) {
        for (String permission : action.getPermissions()) {
            int result = ContextCompat.checkSelfPermission(getContext(), permission);
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        //we have the required permissions for the action
        return true;
    }

    /**
     * Requests through the host activity, so the grant result is delivered to the activity's
     * permission callback, not to this fragment.
     */
    private void requestPermissionsForAction(FileAction action) {
        ActivityCompat.requestPermissions(getAppActivity(), action.getPermissions(), action.getCode());
    }

    /**
     * Static access to the same tag that getTagText() returns, usable before an instance exists.
     */
    public static String getFagmentTagText() {
        return mTag;
    }

    private boolean shouldDisplayRationaleForAction(FileAction action) {
        for (String permission : action.getPermissions()) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getAppActivity(), permission))
                return true;

        }
        return false;
    }

    /**
     * Export opens the export dialog in place, while import leaves this screen through the host's
     * navigation code.
     */
    private void performAction(FileAction action) {
        switch (action) {
            case EXPORT_TO_FILE:
                exportBudgetToFile();
                break;
            case IMPORT_CSV_FILE:
                hostActivityInterface.gotoFragment(128, new Bundle());
                break;
            default:
                Log.e("CSVPerms", "Can't perform unhandled file action: " + action);
        }
    }

    // view creation
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, looks up the views and wires the buttons whose handlers do not
        // depend on onViewCreated; the theme colour and gradient are chosen from the stored theme
        // preference.
        logThis("onCreateView()");
        Months = getResource().getStringArray(R.array.months_array);
        myPreferences = new MyPreferences(getGlobalApplication());
        mDatabase = FirebaseFirestore.getInstance();

        mView = inflater.inflate(R.layout.fragment_budgets, container, false);
        mBudgetListView = (RecyclerView) mView.findViewById(R.id.listBudgets);

        mCreateBudget = (Button) mView.findViewById(R.id.create_budget);
        mTotalExpenseText = (TextView) mView.findViewById(R.id.total_expense);
        mTotalIncomeText = (TextView) mView.findViewById(R.id.total_income);
        budgetActionBar = (LinearLayout) mView.findViewById(R.id.budget_action_bar);
        whole_content_wrapper = (FrameLayout) mView.findViewById(R.id.whole_content_wrapper);
        splashImage = (FrameLayout) mView.findViewById(R.id.splashImage);

        add_expense = (Button) mView.findViewById(R.id.add_expense);
        add_income = (Button) mView.findViewById(R.id.add_income);
        add_category = (Button) mView.findViewById(R.id.add_category);
        moreAction = (Button) mView.findViewById(R.id.moreAction);
        // Bar colour and background gradient both come from the stored theme, so a theme change
        // takes effect the next time the view is created.
        budgetActionBar.setBackgroundColor(DateUtils.getBarMenuColor(myPreferences.getChooseTheme(),
            getResources()));
        whole_content_wrapper.setBackground(DateUtils.getGradiantBackground(myPreferences.getChooseTheme(),
            getResources()));

        mLearnWipeDelete = (ViewGroup) mView.findViewById(R.id.learn_wipe_delete);
        learnedWipeDelete = (Button) mView.findViewById(R.id.learned_wipe_delete);
        dismissWipeDelete = (ImageView) mView.findViewById(R.id.dismiss_wipe_delete);

        mOfflineMode = (LinearLayout) mView.findViewById(R.id.offline_mode);
        mCloseOffline = (Button) mView.findViewById(R.id.close_offline);
        mTroubleshoot = (Button) mView.findViewById(R.id.troubleshoot);

        budgetAvailable = (ConstraintLayout) mView.findViewById(R.id.new_budget_available);
        openAvailable = (Button) mView.findViewById(R.id.openAvailable);
        closeAlert = (ImageView) mView.findViewById(R.id.closeAlert);
        // Closing only hides the banner for now; the next event from the available-budget listener
        // sets its visibility again.
        closeAlert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                budgetAvailable.setVisibility(View.GONE);
            }
        });

        // Opens the screen for the newly available budgets, with an empty argument bundle.
        openAvailable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hostActivityInterface.gotoFragment(85,
                    new Bundle());
            }
        });

        // One SyncBudget per view; refresh stops and restarts listening on this same object rather
        // than creating a new one.
        mSyncBudgetObject = new SyncBudget(getGlobalApplication());

        // The budget gid is read from the sync object when the button is clicked, so it names
        // whichever budget is being synced at that moment.
        add_expense.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("budgetGid", mSyncBudgetObject.getBudget().gid);
                hostActivityInterface.gotoFragment(3, bundle);
            }
        });

        add_income.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("budgetGid", mSyncBudgetObject.getBudget().gid);
                hostActivityInterface.gotoFragment(4, bundle);
            }
        });

        add_category.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("budgetGid", mSyncBudgetObject.getBudget().gid);
                hostActivityInterface.gotoFragment(5,
                    null);
            }
        });

        // The sheet opens before the analytics event is logged; the sheet's own choices are
        // handled in openActionSheet's listener.
        moreAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openActionSheet();
                Bundle bundle = new Bundle();
                bundle.putInt("item_id", 1);
                hostActivityInterface.eventLog("open_actions_sheet", bundle);
            }
        });

        return mView;
    }

    /**
     * Decides whether the export dialog must generate a file, keeping one cached report per type
     * on the application. It returns false only when the cached report already has the same hash
     * key and a file; otherwise it replaces the report with a fresh one carrying the key and
     * returns true. Example: "abc" for csv gives true; after updateFileCall stores the file, "abc"
     * again gives false; "def" then gives true and drops the old file. Types other than csv, pdf
     * and xlsx return true and touch nothing. The three report objects on the application must be
     * non-null.
     */
    private boolean moveToGenerateCall(String hashKey, String fileType) {
        Log.v("TraceSave", hashKey);
        switch (fileType) {
            case "csv":
                if (mIsaveMoneyApplication.csvReport.hashKey == null) {
                    mIsaveMoneyApplication.csvReport = new ExportReport();
                    mIsaveMoneyApplication.csvReport.hashKey = hashKey;
                    mIsaveMoneyApplication.csvReport.fileType = fileType;
                } else {
                    Log.v("TraceSave", "CSV New Hash: " + mIsaveMoneyApplication.csvReport.hashKey);


                    // Both the key and a stored file must match before reuse; a report created for
                    // this key whose file was never stored is rebuilt.
                    if (mIsaveMoneyApplication.csvReport.hashKey.equals(hashKey) &&
                        mIsaveMoneyApplication.csvReport.mFile != null) return false;
                    else {
                        mIsaveMoneyApplication.csvReport = new ExportReport();
                        mIsaveMoneyApplication.csvReport.hashKey = hashKey;
                        mIsaveMoneyApplication.csvReport.fileType = fileType;
                    }
                }
                break;
            case "pdf":
                if (mIsaveMoneyApplication.pdfReport.hashKey == null) {
                    mIsaveMoneyApplication.pdfReport = new ExportReport();
                    mIsaveMoneyApplication.pdfReport.hashKey = hashKey;
                    mIsaveMoneyApplication.pdfReport.fileType = fileType;
                } else {
                    Log.v("TraceSave", "PDF New Hash: " + mIsaveMoneyApplication.pdfReport.hashKey);


                    if (mIsaveMoneyApplication.pdfReport.hashKey.equals(hashKey) &&
                        mIsaveMoneyApplication.pdfReport.mFile != null) return false;
                    else {
                        mIsaveMoneyApplication.pdfReport = new ExportReport();
                        mIsaveMoneyApplication.pdfReport.hashKey = hashKey;
                        mIsaveMoneyApplication.pdfReport.fileType = fileType;
                    }
                }
                break;
            case "xlsx":
                if (mIsaveMoneyApplication.excelReport.hashKey == null) {
                    mIsaveMoneyApplication.excelReport = new ExportReport();
                    mIsaveMoneyApplication.excelReport.hashKey = hashKey;
                    mIsaveMoneyApplication.excelReport.fileType = fileType;
                } else {
                    Log.v("TraceSave", "MS Excel New Hash: " + mIsaveMoneyApplication.excelReport.hashKey);

                    if (mIsaveMoneyApplication.excelReport.hashKey.equals(hashKey) &&
                        mIsaveMoneyApplication.excelReport.mFile != null) return false;
                    else {
                        mIsaveMoneyApplication.excelReport = new ExportReport();
                        mIsaveMoneyApplication.excelReport.hashKey = hashKey;
                        mIsaveMoneyApplication.excelReport.fileType = fileType;
                    }
                }
                break;
        }
        // Reached for every path that did not reuse a cached file, which tells the caller to
        // generate a new one.
        return true;
    }

    /**
     * Stores the generated file on the report that moveToGenerateCall just prepared, so a later
     * call with the same hash key can return false and reuse it.
     */
    private void updateFileCall(File file, String fileType) {
        switch (fileType) {
            case "csv":
                mIsaveMoneyApplication.csvReport.mFile = file;
                break;
            case "pdf":
                mIsaveMoneyApplication.pdfReport.mFile = file;
                break;
            case "xlsx":
                mIsaveMoneyApplication.excelReport.mFile = file;
                break;
        }
    }
    /**
     * Returns the cached file for a type, which is null until updateFileCall has stored one.
     */
    private File returnFile(String fileType) {
        switch (fileType) {
            case "csv":
                return mIsaveMoneyApplication.csvReport.mFile;
            case "pdf":
                return mIsaveMoneyApplication.pdfReport.mFile;
            case "xlsx":
                return mIsaveMoneyApplication.excelReport.mFile;
            // Any unknown type falls back to the Excel report's file.
            default:
                return mIsaveMoneyApplication.excelReport.mFile;
        }
    }
    /**
     * Opens the export dialog and gives it three callbacks: the cache check, the file getter and
     * the file updater above, plus an upgrade prompt.
     */
    private void exportBudgetToFile() {
        ExportCSVDialog newDialog = ExportCSVDialog.newInstance(null);
        newDialog.show(getActivity().getSupportFragmentManager(), "exportCSVDialog");
        // The dialog gets the application object directly, the same one that holds the cached
        // reports the callbacks read and write.
        newDialog.mISaveMoneyApplication = (ISaveMoneyApplication) getGlobalApplication();
        Bundle bundle = new Bundle();
        // The listener is set after show(); DialogFragment.show commits its transaction
        // asynchronously, so the dialog is not yet created when this runs.
        newDialog.setCheckOnGenerateFile(new ExportCSVDialog.OnFileGeneratedListener() {
            @Override
            public boolean moveToGenerate(String hashKey, String fileType) {
                return moveToGenerateCall(hashKey, fileType);
            }
            @Override
            public File getFile(String fileType) {

                return returnFile(fileType);
            }

            @Override
            public void updateFile(File fileToShare, String fileType) {
                updateFileCall(fileToShare, fileType);
            }
        });

        // When the dialog asks for an upgrade, a confirm dialog is shown whose positive button
        // starts UnlockFeaturesActivity; no negative listener is set.
        newDialog.setUpgradeListener(new ExportCSVDialog.UpgradeListener() {
            @Override
            public void OnUpgrade() {
                Bundle args = new Bundle();
                args.putString("title", getString(R.string.pro_feature_export_title));
                args.putString("body", getString(R.string.pro_feature_export_body));
                args.putString("negative", getString(R.string.max_budget_no));
                args.putString("positive", getString(R.string.max_budget_yes));
                DLConfirmDialog mDialog = DLConfirmDialog.newInstance(args);
                mDialog.setPositiveButtonListener(new SelectionListener() {
                    public void onSelected(boolean yes) {
                        //Go unlock feature
                        Intent intent = new Intent(getActivity(), UnlockFeaturesActivity.class);
                        startActivity(intent);
                    }
                });
                mDialog.show(getActivity().getSupportFragmentManager(), "DLConfirmDialog");
            }
        });
        // The analytics bundle is logged once the dialog is opened, whatever the user then picks
        // in it.
        bundle.putInt("item_id", 26);
        hostActivityInterface.eventLog("export_to_file", bundle);
    }

    private void exportBudgetToFile3() {
    }

    /**
     * A stored non-zero value is a postpone-until time in milliseconds. The dialog is skipped
     * while that time is still in the future. Example: a stored value one hour ahead returns
     * early, and one an hour in the past shows the dialog. Zero means no postponement was stored.
     */
    public void askToShare() {
        logThis("askToShare()");
        // The preference is read twice, once for the zero check and once for the comparison.
        if (myPreferences.getPrefAskedShareLater() != 0) {
            Calendar rightNow = Calendar.getInstance();
            if ((myPreferences.getPrefAskedShareLater()) > (rightNow.getTimeInMillis())) {
                return;
            }
        }
        AskToShareDialog newDialog = AskToShareDialog.newInstance(null);
        newDialog.show(getActivity().getSupportFragmentManager(), "AskFeedBack");
    }

    /**
     * Same postpone rule as askToShare, using the feedback preference: a future timestamp
     * suppresses the dialog and zero or a past time shows it.
     */
    public void askForFeedBack() {
        logThis("askForFeedBack()");
        if (myPreferences.getPrefAskedFeedbackLaster() != 0) {
            Calendar rightNow = Calendar.getInstance();
            if ((myPreferences.getPrefAskedFeedbackLaster()) > (rightNow.getTimeInMillis())) {
                return;
            }
        }
        AskFeedBackDialog newDialog = AskFeedBackDialog.newInstance(null);
        newDialog.show(getActivity().getSupportFragmentManager(), "AskFeedBack");
    }

    /**
     * Shows the bottom-sheet action list titled with the current budget's name. mCurrentBudget
     * should be set by then; it is passed to titleBudget as it stands. Each choice comes back as
     * an "action" code in the bundle and is routed by the switch below.
     */
    private void openActionSheet() {
        Bundle bundle = new Bundle();
        bundle.putString("name", DateFormatterClass.titleBudget(mCurrentBudget, getGlobalApplication()));
        BudgetActions bottomSheetFragment = BudgetActions.newInstance(bundle);
        bottomSheetFragment.show(getActivity().getSupportFragmentManager(), "BudgetActions");
        bottomSheetFragment.setOnItemSelectListener(new BaseForm.OnItemSelectListener() {
            @Override
            public void onSelected(Bundle bundle) {
                // Codes 570 to 576 are the sheet's actions; any other value falls to the default
                // branch and does nothing.
                final int action = bundle.getInt("action");
                Bundle eventBundle = new Bundle();
                Bundle confirm = new Bundle();
                switch (action) {
                    case 570:
                        hostActivityInterface.gotoFragment(7, null);
                        eventBundle.putInt("item_id", 24);
                        hostActivityInterface.eventLog("clone_budget", eventBundle);
                        break;
                    case 571:
                        hostActivityInterface.gotoFragment(102, null);
                        eventBundle.putInt("item_id", 25);
                        hostActivityInterface.eventLog("budget_settings", eventBundle);
                        break;
                    case 572:
                        //NO Export to File for freemium user.
                        if (!AppConfig.isPRO(myPreferences.getLicence())) {
                            AskUpgradeDialog newDialog = AskUpgradeDialog.newInstance(null);
                            newDialog.show(getFragmentManager(), "askUpgradeDialog");
                            return;
                        }
                        eventBundle.putInt("item_id", 27);
                        hostActivityInterface.eventLog("export_csv_file", eventBundle);
                        // Export goes through the permission flow, which calls exportBudgetToFile
                        // only once storage access is granted.
                        performWithPermissions(FileAction.EXPORT_TO_FILE);
                        break;
                    case 573:
                        //NO Import CSV for freemium user.
                        if (!AppConfig.isPRO(myPreferences.getLicence())) {
                            AskUpgradeDialog newDialog = AskUpgradeDialog.newInstance(null);
                            newDialog.show(getActivity().getSupportFragmentManager(), "askUpgradeDialog");
                            return;
                        }


                        eventBundle.putInt("item_id", 27);
                        hostActivityInterface.eventLog("import_csv_file", eventBundle);
                        // Import uses the same permission flow and the same event item_id as
                        // export, but ends in a navigation call instead of a dialog.
                        performWithPermissions(FileAction.IMPORT_CSV_FILE);
                        break;
                    case 574:
                        hostActivityInterface.gotoFragment(115,
                            null);
                        break;
                    case 575:
                        hostActivityInterface.gotoFragment(12,
                            new Bundle());
                        eventBundle.putInt("item_id", 24);
                        hostActivityInterface.eventLog("view_budget_charts", eventBundle);
                        break;
                    case 576:
                        // The confirm dialog receives string resource ids, not strings, together
                        // with the action codes to report back.
                        confirm.putInt("title", R.string.delete_budget_title);
                        confirm.putInt("message", R.string.delete_budget_body);
                        confirm.putInt("ok", R.string.deleted);
                        confirm.putInt("no", R.string.cancel_text);
                        // 105 matches the delete case in dialogResponse, which is where the budget
                        // is actually deleted.
                        confirm.putInt("ok_action", 105);
                        confirm.putInt("no_action", 106);

                        ConfirmFragment listener = ConfirmFragment.newInstance(confirm);
                        listener.show(getActivity().getSupportFragmentManager(), "ConfirmDeleteBudget");

                        eventBundle.putInt("item_id", 30);
                        hostActivityInterface.eventLog("delete_budget", eventBundle);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Handles results reported back from dialogs by action code: 83 stores the chosen key as the
     * selected budget and reloads, 114 and 144 just reload, and 105 deletes the synced budget
     * behind a spinner. Unknown codes are ignored.
     */
    @Override
    public void dialogResponse(Bundle args) {
        int action = args.getInt("action");
        Bundle eventBundle = new Bundle();

        switch (action) {
            case 83:
                // The key is stored before refresh, but refresh's setRecentBudget stores its own
                // choice again as the selected budget before syncing.
                myPreferences.setSelectedBudget(args.getString("key"));
                hostActivityInterface.notifyDrawer();
                refresh();
                eventBundle.putInt("item_id", 24);
                hostActivityInterface.eventLog("switched_budget", eventBundle);
                break;
            case 114:
                Log.v("GID_HERE", "Change budget");
                refresh();

                eventBundle.putInt("item_id", 1);
                hostActivityInterface.eventLog("switch_budget", eventBundle);
                break;
            case 105:
                //Delete budget
                final ProgressDialog progressD = new ProgressDialog(getAppActivity());
                progressD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressD.setCancelable(false);
                progressD.setMessage(getString(R.string.storage_option_wait));
                progressD.show();

                final String gid = mSyncBudgetObject.getBudget().gid;
                // Only the spinner is handled here; the list reacts to the removal through the
                // sync listener's change callback.
                mSyncBudgetObject.delete(new DeleteCallback() {

                    @Override
                    public void onDeleted() {

                        progressD.dismiss();
                    }
                });
                eventBundle.putInt("item_id", 24);
                hostActivityInterface.eventLog("budget_deleted", eventBundle);
                break;
            case 144:
                Log.v("DEEP_LINK", "Reload budget");
                refresh();

                break;
            default:
        }
    }

    @Override
    public String getTagText() {
        return mTag;
    }

    /**
     * Finishes setup once the view exists: clears the title and option buttons, wires the offline
     * and create-budget buttons, attaches the empty adapter to the list, and may ask for feedback
     * from a user who has had an account for at least two weeks.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logThis("onViewCreated()");
        setHasOptionsMenu(true);

        // Title and options start in a loading state; refresh replaces them once a budget is
        // rendered or none is found.
        hostActivityInterface.setOptionButtons(new int[]{});
        hostActivityInterface.setTitleForFragment(getStr(R.string.loading_string), false);
        // The same application instance that getGlobalApplication() returns elsewhere; the export
        // cache and the last-three list both live on it.
        mIsaveMoneyApplication = (ISaveMoneyApplication) getActivity().getApplicationContext();
        emptyRecyclerView = (LinearLayout) view.findViewById(R.id.empty_recyclerView);
        listBudgetsWrapper = (LinearLayout) view.findViewById(R.id.listBudgetsWrapper);

        mCloseOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOfflineMode.setVisibility(View.GONE);
            }
        });
        mTroubleshoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DNS lookup runs on a worker thread, as Android refuses network use on the
                // main thread, and the answer is shown back on it.
                new Thread(() -> {
                // Inside this lambda, view is the clicked troubleshoot button, not the fragment's
                // root view; posting to it brings the result back to the main thread.
                boolean available = isInternetAvailable();
                view.post(() -> {
                // Without a connection the dialog only informs, and its OK does nothing; with one,
                // OK finishes the host activity.
                if (!available) {
                    Bundle args = new Bundle();
                    args.putString("title", getString(R.string.offline_troubleshoot));
                    args.putString("body", getString(R.string.offline_internet_not_available));
                    args.putString("positive", getString(R.string.offline_ok));
                    DLConfirmDialog mDialog = DLConfirmDialog.newInstance(args);
                    mDialog.setPositiveButtonListener(new SelectionListener() {
                        public void onSelected(boolean yes) {

                        }
                    });
                    mDialog.show(getActivity().getSupportFragmentManager(), "DLConfirmDialog");

                } else {
                    Bundle args = new Bundle();
                    args.putString("title", getString(R.string.offline_troubleshoot));
                    args.putString("body", getString(R.string.offline_internet_available));
                    args.putString("positive", getString(R.string.offline_ok));
                    DLConfirmDialog mDialog = DLConfirmDialog.newInstance(args);
                    mDialog.setPositiveButtonListener(new SelectionListener() {
                        // Finishes the whole host activity, not just this fragment.
                        public void onSelected(boolean yes) {
                            getAppActivity().finish();
                        }
                    });
                    mDialog.show(getActivity().getSupportFragmentManager(), "DLConfirmDialog");
                }
                });
                }).start();
            }
        });

        mCreateBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent modifyIntent = new Intent(getActivity(), NewBudgetActivity.class);
                // 9055 is the request code that onActivityResult checks to reload after the
                // new-budget screen returns.
                startActivityForResult(modifyIntent, 9055);

                hostActivityInterface.eventLog("first_budget", new Bundle());
            }
        });
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                hostActivityInterface.setDrawerState(true);
            }
        };

        // Opens the drawer state on a short delay after the current main-thread work, once the
        // views above are in place.
        handler.postDelayed(r, 2);
        mAdapter = new BudgetAdapter(new ArrayList<BudgetElement>(),
            getGlobalApplication());
        // mAdapter must exist before init, because init attaches it to the RecyclerView and its
        // swipe callbacks read it.
        init(mBudgetListView, new ArrayList<BudgetElement>());
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getMetadata() != null) {
                Calendar rightNow = Calendar.getInstance();
                // Milliseconds since account creation divided by 86,400,000 gives whole days.
                // Example: 15.5 days is 1,339,200,000 ms, which divides to 15, which meets the
                // 14-day threshold.
                int daySinceSignUp = (int) ((rightNow.getTimeInMillis() -
                    currentUser.getMetadata().getCreationTimestamp()) / (1000 * 60 * 60 * 24));

                int dayLastSignIn = (int) ((rightNow.getTimeInMillis() -
                    currentUser.getMetadata().getLastSignInTimestamp()) / (1000 * 60 * 60));


                // Feedback is asked only once the account is at least 14 days old, the other
                // measure exceeds 1, and the feedback preference is not already set;
                // askForFeedBack then applies its own postpone check.
                if (daySinceSignUp >= 14 && dayLastSignIn > 1) {
                    if (!myPreferences.getPrefAskedFeedback()) {
                        askForFeedBack();
                        hostActivityInterface.eventLog("collect_user_feedback", new Bundle());
                    }
                }
            }

        }

    }

    /**
     * Starts both listeners each time the fragment becomes visible. Hiding the offline and empty
     * views first means only the coming refresh decides which view shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        mOfflineMode.setVisibility(View.GONE);
        emptyRecyclerView.setVisibility(View.GONE);
        listenToNewAvailableBudget();

        refresh();
    }

    /**
     * Closes both listeners opened in onStart; the registration is null only if onStart never ran.
     */
    @Override
    public void onStop() {
        super.onStop();
        logThis("onStop()");
        if (mSyncBudgetObject != null) {
            mSyncBudgetObject.stopListening();
        }

        if(listenerBudgetAvailable!=null) {
            listenerBudgetAvailable.remove();
        }
    }

    /**
     * Rebuilds the global category cache from scratch: init() first, then each category is added
     * in list order.
     */
    public void getCategory(ArrayList<CategoryItem> allCategory) {
        hostActivityInterface.getGlobalContext().mCBCategory.init();
        for (CategoryItem category : allCategory) {
            hostActivityInterface.getGlobalContext().mCBCategory.addCategory(category.getCategory());
        }
    }

    /**
     * Stops any running sync, resolves which budget to open, then starts syncing it. Each sync
     * change either shows the empty state, handles a removed budget, or renders the list and
     * updates the shared state.
     */
    @Override
    public void refresh() {
        logThis("refresh()");
        // Stopping first keeps the previous budget's listener from sending changes into the newly
        // rendered list.
        mSyncBudgetObject.stopListening();
        // setRecentBudget stores the chosen gid as the selected budget before calling back; the
        // gid itself is not passed to startSync.
        setRecentBudget(new StringReadListener() {
            @Override
            public void onRead(String gid) {
                logThis("GID_HERE::ReadUserBudgets- Load new budget: " + gid);
                // Both null and "" mean no budget: null can come from a cached entry without a
                // gid, and "" from an empty repository result.
                if (gid == null || gid.equals("")) {
                    displayNoBudgetFound();
                } else {
                    // Cleared here so that the first change of this new sync sets the title.
                    titleDisplayed = false;
                    final ISaveMoneyApplication iSaveMoneyApplication = (ISaveMoneyApplication)
                        getGlobalApplication();
                    mSyncBudgetObject.startSync(new BudgetChangesListener() {
                        @Override
                        public void onChanges(ArrayList<BudgetElement> changes, Budget mBu, boolean isFromCache) {
                            logThis("ReadUserBudgets- " + (mBu != null ? mBu.gid + " - " + mBu.status : null));
                            // A null budget in a change, like an empty gid, shows the empty state
                            // rather than an error.
                            if (mBu == null) {
                                displayNoBudgetFound();
                            } else if (mBu.status == -1) {
                                logThis("ReadUserBudgets- Budget removed");
                                // A status of -1 marks the budget as removed; budgetDeleted prunes
                                // it from the recent list and calls refresh, which opens the next
                                // budget.
                                budgetDeleted(mBu.gid);
                            } else {
                                Log.d("ReadUserBudgets", "Render budget: " + mBu.gid);
                                // Title and the share option button are set once per sync; later
                                // changes only redraw the list.
                                if (!titleDisplayed) {
                                    hostActivityInterface.setTitleForFragment(
                                        DateFormatterClass.titleBudget(mBu, getGlobalApplication()), true);
                                    hostActivityInterface.setOptionButtons(new int[]{18});
                                    titleDisplayed = true;
                                }

                                renderFullBudget(changes, mBu);
                                getCategory(mSyncBudgetObject.getTotalCategories());

                                // After each render, the application's current budget and the
                                // stored selection are updated to the sync object's gid.
                                iSaveMoneyApplication.setCurrentBudget(mSyncBudgetObject);
                                myPreferences.setSelectedBudget(mSyncBudgetObject.gid);
                            }
                        }


                    });
                }
            }

        });
    }

    /**
     * Stores the budget for the action sheet and share menu, then swaps the list in; clearing the
     * splash background is what reveals the content.
     */
    private void renderFullBudget(ArrayList<BudgetElement> changes, Budget mBu) {
        mCurrentBudget = mBu;
        budgetActionBar.setVisibility(View.VISIBLE);


        mAdapter.reset(changes);
        listBudgetsWrapper.setVisibility(View.VISIBLE);
        emptyRecyclerView.setVisibility(View.GONE);
        splashImage.setBackground(null);
    }


    /**
     * Drops the removed gid from the application's last-three list and reloads. Example: recent
     * [A, B, C] with A removed becomes [B, C], and refresh opens B. Entries with a null gid are
     * dropped too.
     */
    private void budgetDeleted(String gid) {

        Toast.makeText(getContext(), getStr(R.string.budget_removed), Toast.LENGTH_LONG).show();
        ArrayList<UserBudget> previousLast3 = mIsaveMoneyApplication.getLastThreeBudgets();

        ArrayList<UserBudget> refreshLast3 = new ArrayList<>();
        // With an empty list nothing is stored back, so refresh falls through to fetching budgets
        // from the repository.
        if (previousLast3.size() > 0) {
            for (UserBudget budget : previousLast3) {
                logThis("ReadUserBudgets- " + budget.budgetGid + " =? " + budget.budgetGid);
                if (budget.budgetGid != null && !budget.budgetGid.equals(gid)) {
                    refreshLast3.add(budget);
                }
            }


            mIsaveMoneyApplication.setLastThreeBudgets(refreshLast3);
        }

        // This refresh stops the current sync before starting the next one.
        refresh();

    }

    /**
     * Resolves one budget gid and hands it to the listener. The application's cached last-three
     * list is used first, taking its first entry. If that list is empty, the user's budgets are
     * fetched, sorted by last use and cached. A null gid is stored as "" in preferences but passed
     * to the listener as it is.
     */
    private void setRecentBudget(final StringReadListener myReadListener) {
        String mSelectBudget = "";
        final ISaveMoneyApplication iSaveMoneyApplication = (ISaveMoneyApplication)
            getGlobalApplication();


        ArrayList<UserBudget> last_3 = iSaveMoneyApplication.getLastThreeBudgets();

        Log.v("ReadUserBudgets", "Load last three count " + last_3.size());
        // The cached path calls back synchronously; the repository path calls back later from the
        // read callback.
        if (last_3.size() > 0) {

            mSelectBudget = last_3.get(0).budgetGid;
            // Preferences never receive null; a missing gid is saved as an empty selection.
            myPreferences.setSelectedBudget(mSelectBudget != null ? mSelectBudget : "");
            myReadListener.onRead(mSelectBudget);
            hostActivityInterface.notifyDrawer();
        } else {

            Log.v("ReadUserBudgets", "Load last three ");
            BudgetRepository myRepo = new BudgetRepository(mDatabase);
            final ProgressDialog progressDialogDel = new ProgressDialog(getGlobalApplication());
            // Nothing is called back on error, so the list keeps its current state.
            myRepo.getUserBudgets(myPreferences.getUserIdentifier(), new ListReadCallback<UserBudget>() {
                @Override
                public void onRead(ArrayList<UserBudget> myList) {
                    if (myList.size() > 0) {
                        // Sorts newest first by last_used. Example: values 100, 300, 200 become
                        // 300, 200, 100, so index 0 is the most recently used budget.
                        Collections.sort(myList, new Comparator<UserBudget>() {
                            @Override
                            public int compare(UserBudget t1, UserBudget t0) {
                                return (t0.last_used == t1.last_used ? 0 : t0.last_used > t1.
                                    last_used ? 1 : -1);
                            }
                        });

                        // The whole sorted list is cached, not only three entries, so later
                        // refreshes take the cached path.
                        iSaveMoneyApplication.setLastThreeBudgets(myList);
                        String mSelectBudget = myList.get(0).budgetGid;
                        Log.v("ReadUserBudgets", "Open budget " + mSelectBudget);
                        myPreferences.setSelectedBudget(mSelectBudget != null ? mSelectBudget : "");
                        myReadListener.onRead(mSelectBudget);
                        hostActivityInterface.setOptionButtons(new int[]{18});
                        hostActivityInterface.notifyDrawer();

                    } else {
                        Log.v("ReadUserBudgets", "No budget found for current login user" +
                            myPreferences.getUserIdentifier());

                        // An empty result clears the selection and calls back with "", which
                        // refresh turns into the empty-state view.
                        myPreferences.setSelectedBudget("");
                        myReadListener.onRead("");
                        hostActivityInterface.notifyDrawer();
                    }
                }

                @Override
                public void onError(DataError errorCode) {

                }
            });
        }
    }

    /**
     * Shows the empty state: a no-budget title, no option buttons, the list hidden and the empty
     * view shown.
     */
    private void displayNoBudgetFound() {
        hostActivityInterface.setTitleForFragment(getStr(R.string.no_budget_found), false);
        hostActivityInterface.setOptionButtons(new int[]{});
        listBudgetsWrapper.setVisibility(View.GONE);
        emptyRecyclerView.setVisibility(View.VISIBLE);
        splashImage.setBackground(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logThis("onActivityResult()");
        logThis("requestCode/resultCode" + requestCode + " " + resultCode);
        // Any result from the new-budget screen, cancelled or not, triggers a reload.
        if (requestCode == 9055) {
            refresh();
        }
    }

    /**
     * Creates the split install manager when the fragment is created, before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logThis("onCreate");
        manager = SplitInstallManagerFactory.create(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called without a null check, so the sync object from onCreateView must exist before the
        // fragment pauses.
        mSyncBudgetObject.stopListener();
        logThis("onPause()");
    }

    /**
     * Returns false, so this fragment never consumes the back press.
     */
    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed");
        return false;
    }

    /**
     * The add-person item either sends a signed-out user to sign in or opens sharing for the
     * current budget; other items go to the superclass. done is false only when the item was
     * handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_person_add:
                // An empty stored email counts as signed out; getUserEmail must not return null
                // here.
                if (myPreferences.getUserEmail().equals("")) {

                    Intent intent = new Intent(getActivity(), SignInToContinueActivity.class);
                    startActivity(intent);
                } else {
                    Bundle args = new Bundle();
                    args.putString("budget_gid", mCurrentBudget.gid);
                    args.putString("budget_owner", mCurrentBudget.owner);
                    args.putString("budget_name",
                        DateFormatterClass.titleBudget(mCurrentBudget, getGlobalApplication()));
                    hostActivityInterface.gotoFragment(142, args);
                }
                // Marks the item as handled so the method returns true without calling the
                // superclass.
                done = false;
                break;
            default:
                done = true;
                break;
        }
        if (!done) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses a DNS lookup as a connectivity test; it blocks, which is why the troubleshoot handler
     * calls it off the main thread. A failed lookup throws and the method returns false.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");

            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }
    }


    // / -------------- LISTENER ------------------------------ ///

    private void deleteElement(final BudgetElement budgetElement, final SwipeToDismissTouchListener<RecyclerViewAdapter>
        touchListener) {
        // Type 27 rows are deleted as incomes and types 28 and 32 as categories; for any other
        // type nothing is deleted, but the pending dismiss is still completed.
        if (budgetElement.type == 27) {
            mSyncBudgetObject.deleteIncome(budgetElement.gid);
        } else if (budgetElement.type == 32 ||
            budgetElement.type == 28) {
            mSyncBudgetObject.deleteCategory(budgetElement.gid);
        }
        // Completes the swipe removal of the pending row; it runs after the delete call has been
        // issued.
        touchListener.processPendingDismisses();
    }

    /**
     * Sets up the list with the shared adapter and the swipe-to-dismiss machinery. The swipe only
     * reveals delete and undo; the deletion itself happens in the click handler.
     */
    private void init(RecyclerView recyclerView, ArrayList<BudgetElement> budgets) {
        logThis("init()");
        // The swipe touch listener, the scroll listener and the item click listener share one
        // SwipeToDismissTouchListener, so undo and dismiss act on the same pending row.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        // onDismiss is empty, so a completed swipe changes no data; data changes come from
        // deleteElement.
        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
            new SwipeToDismissTouchListener<RecyclerViewAdapter>(
                new RecyclerViewAdapter(recyclerView), new
                SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {
                    }

                    @Override
                    public boolean canDismiss(int position) {
                        // Positions outside the adapter, such as -1 during layout changes, cannot
                        // be dismissed.
                        if (position >= 0 && position < mAdapter.getItemCount()) {
                            BudgetElement budgetElement = mAdapter.getBudgetElement(position);
                            // Rows flagged noAction can never be swiped.
                            if (budgetElement.noAction) {
                                return false;
                            } else return true;
                        }

                        return false;
                    }
                }
            );
        recyclerView.setOnTouchListener(touchListener);
        // The scroll listener lets the touch listener react while the list scrolls.
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        // One click listener serves every row and dispatches on the id of the tapped child view; a
        // tap on the row itself falls to the last branch.
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(),
            new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if (position >= 0 && position < mAdapter.getItemCount()) {
                        // Tapping delete or undo marks both swipe tutorials as learned, both
                        // locally and in the remote preferences store.
                        if (v.getId() == R.id.txt_delete) {
                            myPreferences.setLearnedWipeCategory(true);
                            myPreferences.setLearnedWipeIncome(true);
                            PreferencesRepository myRepo = new PreferencesRepository(mDatabase);
                            myRepo.updateThisPref(myPreferences.getUserIdentifier(), "prefLearnedSwipeCategory",
                                true);
                            myRepo.updateThisPref(myPreferences.getUserIdentifier(), "prefLearnedSwipeIncome",
                                true);

                            final BudgetElement budgetElement = mAdapter.getBudgetElement(position);
                            logThis("Delete: " + budgetElement.gid + " / " + budgetElement.getTitle());

                            // A row without a gid cannot be deleted; a toast explains and no
                            // delete call is made.
                            if (budgetElement.gid == null) {
                                Toast.makeText(getContext(), getStr(R.string.cant_delete),
                                    Toast.LENGTH_LONG).show();
                            } else if (budgetElement.getTitle() == null) {
                                // Untitled rows are deleted at once, with no confirmation dialog.
                                deleteElement(budgetElement, touchListener);

                            } else {
                                // The title inserts the row's name into the [name] placeholder;
                                // the body text is chosen by type, categories for 28 or 32 and
                                // incomes otherwise.
                                AlertDialog deleteElement = new AlertDialog.Builder(getActivity())
                                    .setTitle(getStr(R.string.delete_transaction).replace("[name]",
                                        budgetElement.getTitle()))
                                    .setMessage(budgetElement.getType() == 32 ||
                                        budgetElement.getType() == 28 ?
                                        getStr(R.string.delete_category_body) : getStr(R.string.delete_income_body))
                                    .setPositiveButton(getStr(R.string.delete_transaction_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteElement(budgetElement, touchListener);
                                        }
                                    })
                                    .setNegativeButton(getStr(R.string.delete_transaction_no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining restores the swiped row, so the list
                                            // matches the unchanged data.
                                            touchListener.undoPendingDismiss();
                                        }
                                    })
                                    .create();
                                deleteElement.show();
                            }
                        } else if (v.getId() == R.id.txt_undo) {
                            myPreferences.setLearnedWipeCategory(true);
                            myPreferences.setLearnedWipeIncome(true);
                            PreferencesRepository myRepo = new PreferencesRepository(mDatabase);
                            myRepo.updateThisPref(myPreferences.getUserIdentifier(), "prefLearnedSwipeCategory",
                                true);
                            myRepo.updateThisPref(myPreferences.getUserIdentifier(), "prefLearnedSwipeIncome",
                                true);

                            // Restores the row that was swiped away; nothing was deleted.
                            touchListener.undoPendingDismiss();
                        } else if (v.getId() == R.id.add_expense) {
                            // The row's add button opens the same form as the bar's add-expense
                            // button, but it also passes this row's gid as the category.
                            BudgetElement budgetElement = mAdapter.getBudgetElement(position);

                            Bundle bundle = new Bundle();
                            bundle.putString("category", budgetElement.gid);
                            bundle.putString("budgetGid", mSyncBudgetObject.getBudget().gid);
                            hostActivityInterface.gotoFragment(3,
                                bundle);

                        } else if (v.getId() == R.id.state_indicator) {
                            // Indicator taps on types 30 and 29 open the expense and income
                            // indicators; other types do nothing.
                            BudgetElement budgetElement = mAdapter.getBudgetElement(position);
                            if (budgetElement.type == 30) {
                                mSyncBudgetObject.setOpenExpenseIndicator();
                            }
                            if (budgetElement.type == 29) {
                                mSyncBudgetObject.setOpenIncomeIndicator();
                            }
                        } else {
                            BudgetElement budgetElement = mAdapter.getBudgetElement(position);


                            // Row taps open a form by type, 28 or 32 on one screen and 27 on
                            // another, each given the row's gid; other types do nothing.
                            if (budgetElement.type == 28 ||
                                budgetElement.type == 32) {
                                Bundle bundle = new Bundle();
                                bundle.putString("gid", budgetElement.gid);
                                hostActivityInterface.gotoFragment(17,
                                    bundle);
                            }

                            if (budgetElement.type == 27) {
                                Bundle bundle = new Bundle();
                                bundle.putString("gid", budgetElement.gid);
                                hostActivityInterface.gotoFragment(4, bundle);
                            }

                        }
                    }
                }
            })
        );
    }

    /**
     * Attaches a Firestore listener for budgets newly available to this user and shows the banner
     * while at least one is open. The registration is kept for onStop to remove.
     */
    public void listenToNewAvailableBudget() {
        BudgetRepository myRepo = new BudgetRepository(mDatabase);
        // Starting from an empty map lets the listener's first results rebuild the set, with
        // nothing left over from an earlier start.
        newAvailableBudgets = new HashMap<>();
        listenerBudgetAvailable = myRepo.getUserNewAvailableBudgets(myPreferences.getUserIdentifier(), new ReadCallback<UserBudget>() {
            @Override
            public void onRead(UserBudget budget) {

                // A status of -1 withdraws an offer and removes it from the map, which does
                // nothing if it was absent; any other status adds or updates the offer under its
                // gid.
                if(budget.status==-1) {
                    if(newAvailableBudgets.containsKey((budget.gid))) {
                        newAvailableBudgets.remove(budget.gid);
                    }
                }else {
                    newAvailableBudgets.put(budget.gid, budget);
                }
                // Example: budget A arrives, the map size is 1 and the banner shows; A then comes
                // back with status -1, the size is 0 and the banner is hidden.
                budgetAvailable.setVisibility((newAvailableBudgets.size()>0)?View.VISIBLE:View.GONE);

            }

            @Override
            public void onError(DataError errorCode) {

            }
        });

    }
}
