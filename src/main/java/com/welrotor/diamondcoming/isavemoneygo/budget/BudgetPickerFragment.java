/*
 * Lists the user's budgets whose active flag is 1, live from Firestore, and lets the user pick one
 * as the selected budget. onResume starts a listener through FbBudget that fills a map keyed by
 * gid. Each add or delete rebuilds a list sorted newest start date first, hands it to the adapter,
 * and toggles the empty view and the title. onStop removes the listener, so updates flow only
 * while the screen is started. Tapping a row stores the choice and the recent-budgets list in
 * MyPreferences, records the last-opened time, notifies the drawer and returns to the previous
 * screen.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.TaggedLogger;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.BudgetPickerAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class BudgetPickerFragment extends BaseFragment {
    private View rootView;
    public static BudgetPickerFragment newInstance() {
        return new BudgetPickerFragment();
    }

    private String ismCode = "ism101";
    private RelativeLayout emptyView;
    private RecyclerView budgetList;
    private String logTag = "BudgetPickerFragment";
    private MyPreferences preferences;
    FirebaseFirestore firestore;
    TaggedLogger logger = new TaggedLogger(logTag);
    ListenerRegistration budgetListener;
    BudgetPickerAdapter budgetAdapter;
    /**
     * Holds the current budgets keyed by gid, so a repeated read of one budget replaces its entry
     * instead of duplicating it, and a delete is a direct lookup.
     */
    HashMap<String, UserOwnBudget> budgetsById = new HashMap<>();

    @Override
    public String getTagText() {
        return logTag;
    }

    /**
     * Only logs; the Firestore listener is released in onStop, not here.
     */
    @Override
    public boolean onBackPressed() {
        logThis("Budget Picker Fragment onBackPressed()");

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Firestore and preferences are set up here, so both exist before onResume calls
        // loadBudgets.
        firestore = FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getContext());
        rootView = inflater.inflate(R.layout.fragment_budget_picker, container, false);
        budgetList = rootView.findViewById(R.id.list_budgets);
        emptyView = rootView.findViewById(R.id.empty_recyclerView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        hostActivityInterface.setTitleForFragment(getStr(R.string.budget_picker), false);
        hostActivityInterface.setOptionButtons(new int[0]);
        // Starts with an empty adapter; rows arrive once loadBudgets runs in onResume.
        ArrayList<UserOwnBudget> budgetArrayList = new ArrayList<>();
        setupRecyclerView(budgetList, budgetArrayList);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here pairs with the removal in onStop, so the screen subscribes again each time
        // it returns.
        loadBudgets();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops Firestore callbacks while the screen is stopped, so refreshBudgetList doesn't
        // update the adapter of a hidden screen.
        if (budgetListener != null)
            budgetListener.remove();
    }

    /**
     * Decides from the adapter's current row count, so it belongs after budgetAdapter.reset. The
     * title switches to the no-budget text when the list is empty.
     */
    void updateEmptyState() {

        if (budgetAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            hostActivityInterface.setTitleForFragment(getStr(R.string.budget_picker), false);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            hostActivityInterface.setTitleForFragment(getStr(R.string.no_budget_found), false);
        }
    }

    /**
     * distractions is the initial row list handed to the adapter.
     */
    private void setupRecyclerView(RecyclerView recyclerView, ArrayList<UserOwnBudget> distractions) {
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        budgetAdapter = new BudgetPickerAdapter(distractions, getContext());
        recyclerView.setAdapter(budgetAdapter);

        SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(recyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            // Returns false for every position, so no row is offered for dismissal
                            // and onDismiss stays empty.
                            @Override
                            public boolean canDismiss(int position) {
                                return false;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {

                            }
                        });

        recyclerView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during list scrolling,
        // we don't look for swipes.
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        // Row taps go through SwipeableItemClickListener, which reports the tapped adapter
        // position.
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Two ids are used: gid is the map key and marks the last-opened entry,
                        // while budgetGid becomes the selected budget.
                        UserOwnBudget budget = budgetAdapter.get(position);
                        FbBudget fbBudget = new FbBudget(firestore);
                        fbBudget.updateLastOpened(budget.gid);
                        Log.v(logTag, "Open budget:"+budget.gid);
                        preferences.setSelectedBudget(budget.budgetGid);
                        // RecentBudgetsManager builds the new recent list from the stored value
                        // plus this budget, and the result is written back.
                        preferences.setRecentBudget(RecentBudgetsManager.Companion.appendBudget(budget, preferences.getRecentBudget(), getContext()));
                        // The drawer is notified before popping back to the previous screen.
                        hostActivityInterface.notifyDrawer();
                        hostActivityInterface.popBackStack();
                    }
                }));
    }

    /**
     * Rebuilds from scratch on each call. The map is emptied and any earlier listener removed
     * before a new one is registered, so two listeners never feed the same map.
     */
    private void loadBudgets() {
        FbBudget fbBudget = new FbBudget(firestore);
        // Runs before new data arrives, using whatever the adapter still holds from a previous
        // load.
        updateEmptyState();
        budgetsById = new HashMap<>();
        if (budgetListener != null)
            budgetListener.remove();
        budgetListener = fbBudget.getUserBudgetsSync(preferences.getUserIdentifier(), new OnEntryRead<UserOwnBudget>() {
            @Override
            public void onRead(UserOwnBudget budget) {
                // Budgets whose active flag is not 1 are skipped, e.g. a read with active 0 never
                // enters the map.
                if (budget.active == 1) {
                    budgetsById.put(budget.gid, budget);
                    refreshBudgetList();
                }

            }

            @Override
            public void onError(ISAError isaError) {

            }

            @Override
            public void onDelete(UserOwnBudget userOwnBudget) {
                // Deletes of budgets not in the map, such as inactive ones, cause no refresh.
                if (budgetsById.containsKey(userOwnBudget.gid)) {
                    budgetsById.remove(userOwnBudget.gid);
                    refreshBudgetList();
                }

            }
        });
    }

    /**
     * Copies the map values into a fresh list on each change, so the order comes only from the
     * sort below.
     */
    void refreshBudgetList() {
        ArrayList<UserOwnBudget> budgets = new ArrayList<>();
        for (Map.Entry<String, UserOwnBudget> mapElement : budgetsById.entrySet()) {
            budgets.add(mapElement.getValue());
        }

        // Newest start date first
        Collections.sort(budgets, new Comparator<UserOwnBudget>() {
            @Override
            public int compare(UserOwnBudget b1, UserOwnBudget b2) {
                // The arguments are swapped for descending order. For start dates 100 (b1) and 200
                // (b2), Double.compare(200, 100) is positive, so 200 is placed first.
                return Double.compare(b2.start_date, b1.start_date);
            }
        });

        budgetAdapter.reset(budgets);

        updateEmptyState();
    }
}
