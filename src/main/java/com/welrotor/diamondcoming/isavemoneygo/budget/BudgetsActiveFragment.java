/*
 * Shows the signed-in user's budgets in a swipeable list backed by Firestore. onCreate gets
 * Firestore and preferences, onCreateView binds the views, and onViewCreated builds an empty
 * MonthlyBudgetAdapter and installs the swipe and click listeners. onViewCreated must run before
 * refresh, which needs the adapter. On each onStart, refresh empties the adapter and subscribes to
 * the user's budget entries, and onStop removes that subscription. For each entry, refresh looks
 * up the budget document, copies its title and owner into the entry and adds it to the list. Two
 * radio buttons switch the adapter between active (1) and archived (2) budgets. Row actions go to
 * BudgetItemClickListener, which works on this fragment's package-visible fields.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.MonthlyBudgetAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OneDocRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import app.log.TaggedLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class BudgetsActiveFragment extends BaseFragment {

    /**
     * Fields without private are read and changed by BudgetItemClickListener in this package;
     * adapter is replaced each time setupRecyclerView runs.
     */
    FirebaseFirestore firestore;
    MyPreferences preferences;
    RecyclerView budgetsList;
    ViewGroup emptyContainer;
    MonthlyBudgetAdapter adapter;
    RadioButton activeOnlyRadio;
    RadioButton archiveOnlyRadio;
    private View rootView;
    private RelativeLayout emptyLayout;
    /**
     * Holds the subscription from the latest refresh; onStop removes it so Firestore stops sending
     * updates, and the next refresh overwrites it.
     */
    ListenerRegistration budgetListener;
    private String tag = "BudgetsActiveFragment";
    private String screenId = "ism005";
    /**
     * 1 shows active budgets and 2 archived ones, the same values BudgetItemClickListener writes
     * with updateActive.
     */
    int activeType = 1;
    /**
     * Budget documents read during refresh, keyed by gid; a later read of the same gid replaces
     * the earlier entry.
     */
    private HashMap<String, Budget> budgetsByGid = new HashMap<>();
    TaggedLogger logger = new TaggedLogger("BudgetsActiveFragment");

    public static BudgetsActiveFragment newInstance() {
        BudgetsActiveFragment fragment = new BudgetsActiveFragment();
        return fragment;
    }

    /**
     * Sets up a {@link RecyclerView} and enables swipe to dismiss
     */
    private void setupRecyclerView(RecyclerView recyclerView,  ArrayList<UserOwnBudget> datas) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter wraps the list passed in; the cast requires the application object to be an
        // ISaveMoneyApplication, or it throws ClassCastException.
        this.adapter = new MonthlyBudgetAdapter(datas, getContext(), firestore, (ISaveMoneyApplication) getGlobalApplication());
        recyclerView.setAdapter(this.adapter);

        // Create an instance of SwipeToDismissTouchListener for the RecyclerView
        SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(recyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row may be swiped, whatever its owner; ownership is
                                // checked only when a revealed button is tapped.
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {

                            }
                        });
        // Registered as both touch and scroll listener, so the swipe logic also sees list
        // scrolling.
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        // Taps reach BudgetItemClickListener through SwipeableItemClickListener; the click
        // listener tells the buttons apart by the id of the view it receives.
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(),
                new BudgetItemClickListener(this, touchListener) ));
    }



    @Override
    public String getTagText() {
        return tag;
    }

    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // This title is set again by updateEmptyState once it is known whether the list has items.
        hostActivityInterface.setTitleForFragment(getStr(R.string.title_activity_budgets), false);
        hostActivityInterface.setOptionButtons(new int[0]);
        firestore = FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_budgets_active_light, container, false);
        budgetsList = (RecyclerView) rootView.findViewById(R.id.budgets_list);
        emptyContainer = (ViewGroup) rootView.findViewById(R.id.empty_recyclerView);
        activeOnlyRadio = (RadioButton) rootView.findViewById(R.id.active_only);
        archiveOnlyRadio = (RadioButton) rootView.findViewById(R.id.archive_only);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_recyclerView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so returning to the screen rebuilds the list from scratch; the
        // adapter exists by now because onViewCreated runs before onStart.
        refresh();
    }



    @Override
    public void onStop() {
        super.onStop();
        // Null until the first refresh has run.
        if (budgetListener != null) {
            budgetListener.remove();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list starts empty and is filled by refresh.
        ArrayList<UserOwnBudget> userBudgetList = new ArrayList<>();
        setupRecyclerView(budgetsList, userBudgetList);
        archiveOnlyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radio = (RadioButton) view;
                // Acts only when the click leaves the radio checked; the state is stored in
                // activeType and passed to the adapter without reloading from Firestore.
                if (radio.isChecked()) {
                    activeType = 2;
                    adapter.changeActiveType(activeType);
                }
            }
        });
        activeOnlyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radio = (RadioButton) view;
                if (radio.isChecked()) {
                    activeType = 1;
                    adapter.changeActiveType(activeType);
                }
            }
        });
    }

    @Override
    public void refresh() {
        logThis("Load budgetList: " + preferences.getUserIdentifier());
        final FbBudget fbBudget = new FbBudget(firestore);
        // Clearing first stops rows from the previous subscription being kept alongside those the
        // new subscription delivers.
        adapter.reset(new ArrayList<UserOwnBudget>());
        // With the adapter empty, this shows the empty state and the no-budget title until the
        // first item arrives.
        updateEmptyState();
        // Each entry from the user's budget list triggers a second lookup of its budget document
        // by budgetGid, and the entry is shown only when that lookup returns.
        budgetListener = fbBudget.getUserBudgetsSync(preferences.getUserIdentifier(), new OnEntryRead<UserOwnBudget>() {
            @Override
            public void onRead(final UserOwnBudget userOwnBudget) {
                fbBudget.getByGid(userOwnBudget.budgetGid, new OneDocRead<Budget>() {
                    @Override
                    public void onRead(Budget readBudget) {
                        // A missing budget document leaves the entry out of the list.
                        if (readBudget == null) return;
                        logger.debug("budget: " + readBudget.toMap().toString());
                        budgetsByGid.put(readBudget.gid, readBudget);
                        logger.infoWithArg("TraceRead", readBudget.toMap().toString());
                        // updatedItem is the same object as userOwnBudget, so setting title and
                        // owner changes the item added below; owner is what
                        // BudgetItemClickListener compares with the user id before archive or
                        // delete.
                        UserOwnBudget updatedItem = userOwnBudget;
                        updatedItem.budgetTitle = readBudget.comment;
                        updatedItem.owner = readBudget.owner;
                        adapter.addItem(userOwnBudget);
                        // Re-run after each addition so the empty view hides as soon as the first
                        // budget appears.
                        updateEmptyState();
                    }
                });

            }

            @Override
            public void onError(ISAError error) {
                // Load errors are only logged, and the list stays as it is.
                logger.error("ErrorLoadBudget " + error.message);
            }

            @Override
            public void onDelete(UserOwnBudget userOwnBudget) {

            }
        });
    }

    private void updateEmptyState() {
        // For example, right after reset getItemCount is 0, so the empty layout and no-budget
        // title show; after the first addItem it is 1, and the list and normal title come back.
        if (adapter.getItemCount() > 0 ) {
            emptyContainer.setVisibility(View.GONE);
            budgetsList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            hostActivityInterface.setTitleForFragment(getStr(R.string.title_activity_budgets), false);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.VISIBLE);
            budgetsList.setVisibility(View.GONE);
            hostActivityInterface.setTitleForFragment(getStr(R.string.no_budget_found), false);
        }
    }
}
