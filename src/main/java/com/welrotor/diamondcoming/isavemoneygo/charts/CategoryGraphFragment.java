/*
 * Lists the categories of the application's current budget, with their spent totals, in a
 * RecyclerView backed by GraphAdapter. onCreateView sums each category's expense amounts into a
 * GraphItem, tracks the largest and the total spending, and measures the usable screen width.
 * onViewCreated sorts the items and hands them, with those figures, to the adapter. It then shows
 * either the list or an empty view. Two menu actions re-sort the same list in place and reset the
 * adapter with it.
 */
package com.welrotor.diamondcoming.isavemoneygo.charts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.domaines.CategoryObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ExpensesObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.GraphItem;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.GraphAdapter;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.utils.BudgetExpenseComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.BudgetExpenseDescComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.BudgetTitleComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.BudgetTitleDescComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.log.analytics.AnalyticsEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class CategoryGraphFragment extends BaseFragment {
    private String tagText = "CategoryGraphFragment";
    ReportGraphsActivity reportActivity;
    Activity activity;
    private View rootView;

    SyncBudgetObject syncBudget;

    /**
     * Filled once in onCreateView. Sorting reorders this same list in place, and this list is what
     * the adapter receives.
     */
    private ArrayList<GraphItem> graphItems;
    private ArrayList<GraphItem> itemsBackup;

    String[] monthNames;
    /**
     * Sum and maximum of the spending of all categories, passed to the adapter along with the
     * items.
     */
    Double totalSpent;
    Double maxSpent;
    String budgetTitle = "";
    String subtitle = "";

    Context context;
    int screenWidth;
    GraphAdapter adapter;

    protected FirebaseAnalytics mFirebaseAnalytics;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;

    /**
     * Any host other than ReportGraphsActivity throws ClassCastException. onAttach runs first, so
     * the context it stored is replaced here by the activity's global context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Log.v("FragsmentState", getTagText() + " Fragment onCreate");
        activity = getActivity();
        if (!(getActivity() instanceof ReportGraphsActivity)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            reportActivity = (ReportGraphsActivity) getActivity();
            context = reportActivity.getGlobalContext();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Scales by xdpi over DENSITY_DEFAULT (160). With xdpi 320, 32 dp becomes 64 px.
     */
    private int dpToPixels(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        return (int) Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private Context getAppContext() {
        return (Context) this.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        monthNames = getActivity().getResources().getStringArray(R.array.months_array);

        // The budget title is formatted once and also serves as the subtitle.
        ISaveMoneyApplication application = (ISaveMoneyApplication) getGlobalApplication();
        this.syncBudget = application.getCurrentBudget();
        Budget budget = this.syncBudget.getBudget();
        this.budgetTitle = DateFormatterClass.titleBudget(budget, getAppContext());
        this.subtitle = budgetTitle;
        this.graphItems = new ArrayList<>();
        this.itemsBackup = new ArrayList<>();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Fills the metrics from the default display so that widthPixels is the real screen width,
        // then takes off 32 dp of margin. Example: a screen 1080 px wide with xdpi 320 gives 1080
        // − 64 = 1016.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Log.v("TestData", "Dp to pixel : " + dpToPixels(16 * 2));
        this.screenWidth = displaymetrics.widthPixels - dpToPixels(16 * 2);
        getAppContext();
        totalSpent = 0.0;
        maxSpent = 0.0;
        for (Map.Entry<String, CategoryObject> entry : syncBudget.categoryObjectHashMap.entrySet()) {
            CategoryObject category = entry.getValue();

            GraphItem item = new GraphItem();
            item.gid = category.gid;
            item.title = category.title;
            item.InitialValue = category.amount;
            item.type = 28;
            item.spent = (double) 0;


            for (Map.Entry<String, ExpensesObject> entryExpense : category.expensesObjectHashMap.entrySet()) {
                Expense expense = entryExpense.getValue().getExpense();
                item.spent = item.spent + expense.amount;
            }
            // Example: categories with spent 40, 10 and 0 give maxSpent 40 and totalSpent 50.
            // Unlike the pie chart, categories with zero spending stay in the list.
            if (item.spent > maxSpent) {
                maxSpent = item.spent;
            }
            totalSpent += item.spent;
            graphItems.add(item);
        }
        // The layout is inflated only after the items are built; its views are looked up in
        // onViewCreated.
        rootView = inflater.inflate(R.layout.fragment_category_graph, container, false);

        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getAppContext());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recyclerView);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Items are first shown in the order given by BudgetExpenseDescComparator, sorted before
        // the adapter is created.
        graphItems = sortByExpense();

        adapter = new GraphAdapter(graphItems, getAppContext(), maxSpent, totalSpent, screenWidth);
        recyclerView.setAdapter(adapter);
        // With no categories, the empty view replaces the list; the adapter is still set either
        // way.
        if (graphItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    ;

    @Override
    public boolean onBackPressed() {
        Log.v("iSaveMoney", "Category Graph Fragment consuming back button ");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.v("iSaveMoney", "Menu: " + id);
        // action_sort re-sorts by title and action_swap re-sorts by expense. Both return true to
        // mark the item as handled.
        if (id == R.id.action_sort) {
            refreshByTitle();
            return true;
        }
        if (id == R.id.action_swap) {
            refreshByExpense();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static CategoryGraphFragment newInstance(Bundle b) {

        CategoryGraphFragment fragment = new CategoryGraphFragment();
        fragment.setArguments(b);
        return fragment;
    }

    private int titleSortMode = 0;

    private void refreshByTitle() {
        // reset hands the re-sorted list to the existing adapter.
        adapter.reset(sortByTitle());
    }

    private ArrayList<GraphItem> sortByTitle() {
        // The mode is set to 0 just before the test, so BudgetTitleDescComparator is the one used,
        // sorting graphItems in place.
        this.titleSortMode = 0;
        if (this.titleSortMode == 1)
            Collections.sort(graphItems, new BudgetTitleComparator());
        else
            Collections.sort(graphItems, new BudgetTitleDescComparator());
        return this.graphItems;
    }

    private int expenseSortMode = 1;

    private void refreshByExpense() {
        adapter.reset(sortByExpense());
    }

    private ArrayList<GraphItem> sortByExpense() {
        // The mode is set to 0 just before the test, so BudgetExpenseDescComparator sorts
        // graphItems in place, and the same list object is returned.
        this.expenseSortMode = 0;
        if (this.expenseSortMode == 1)
            Collections.sort(graphItems, new BudgetExpenseComparator());
        else
            Collections.sort(graphItems, new BudgetExpenseDescComparator());
        return this.graphItems;
    }

    @Override
    public String getTagText() {
        return this.tagText;
    }

    /**
     * Logs a screen view under the report activity's name and tagText; onStop logs the matching
     * exit.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.logScreenView("ReportGraphsActivity", tagText, requireContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.logScreenExit("ReportGraphsActivity", tagText, requireContext());
    }
}
