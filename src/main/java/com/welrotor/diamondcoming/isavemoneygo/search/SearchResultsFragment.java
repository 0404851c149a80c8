/*
 * Runs a transaction search for the keyword in the fragment's arguments and lists the matches.
 * onViewCreated reads SEARCH_RESULTS_KEYWORD and wires the header and search-box taps, and then
 * performSearch shows the spinner and starts TransactionSearchCall. The callback either shows a
 * toast and hides the spinner, or passes the results to showResults, which installs a new
 * SearchResultAdapter and shows or hides the empty-state text. Tapping a result loads the full
 * income or expense through FbIncome or FbExpense and has the host activity open it with a Gson
 * JSON copy in a Bundle. Views are found through an id cache that is cleared when the view is
 * destroyed.
 */
package com.welrotor.diamondcoming.isavemoneygo.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.AccDetailsFragmentKt;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.EntryType;
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.OnSearchCompleted;
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.SearchItem;
import com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions.TransactionSearchCall;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import app.log.TaggedLogger;
import app.log.analytics.AnalyticsEvents;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public final class SearchResultsFragment extends BaseFragment {

    private  FirebaseFirestore mDatabase;
    private  TaggedLogger appLog = new TaggedLogger("SearchResultsFragment");
    private final String tag = "SearchResultsFragment";
    /**
     * Maps view ids to found views. It is created lazily by _$_findCachedViewById and emptied in
     * onDestroyView, so views from a destroyed layout are not handed out again.
     */
    private  HashMap cachedViews;
    private Context mContext;

    private View rootView;
    @NotNull
    public static final SearchResultsFragment.Companion Companion = new SearchResultsFragment.Companion((DefaultConstructorMarker)null);

    @NotNull
    @Override
    public String getTagText() {
        return this.tag;
    }
    public final FirebaseFirestore getMDatabase() {
        return this.mDatabase;
    }

    public final TaggedLogger getAppLog() {
        return this.appLog;
    }

    /**
     * The no-result text is shown only for a non-null empty list. A null list, or one with
     * entries, hides it. The checkNotNull calls throw if noResultTv cannot be found, for example
     * once the view is gone.
     */
    private void toggleNoResultView(ArrayList<SearchItem> searchItems) {
        if((searchItems != null) && (searchItems.isEmpty())){
            TextView noResult = (TextView) _$_findCachedViewById(R.id.noResultTv);
            Intrinsics.checkNotNullExpressionValue(noResult, "noResultTv");
            AccDetailsFragmentKt.visible((View)noResult);
        }else{
            TextView noResult = (TextView) _$_findCachedViewById(R.id.noResultTv);
            Intrinsics.checkNotNullExpressionValue(noResult, "noResultTv");
            AccDetailsFragmentKt.gone((View) noResult);
        }
    }

    /**
     * Copies the keyword into the search box and shows the spinner before the search starts. The
     * spinner is hidden later, in error or, on success, inside showResults.
     */
    private void performSearch(String keyword) {
        TextView searchView = (TextView) _$_findCachedViewById(R.id.searchItem);
        Intrinsics.checkNotNullExpressionValue(searchView, "searchItem");
        searchView.setText(keyword);
        ProgressBar pg = (ProgressBar) _$_findCachedViewById(R.id.progressDialog);
        if(pg != null) {
            setLoading((View) pg, true);
        }

        TransactionSearchCall searchCall = new TransactionSearchCall();
        // The results arrive through this callback and not as a return value, so everything after
        // a search happens inside error or searchResult.
        searchCall.doSearch(keyword, (OnSearchCompleted)(new OnSearchCompleted() {
            @Override
            public void error(int code) {
                // The toast is skipped once the fragment is no longer attached.
                Context it = getContext();
                if(it != null ){

                    String string = getString(R.string.no_data_found);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.no_data_found)");
                    toast(it, string);
                }

                getAppLog().info("No Data found " + code);
                // If the view has been destroyed, the cache is empty and getView is null, so the
                // lookup returns null and the spinner update is skipped.
                ProgressBar pg = (ProgressBar) _$_findCachedViewById(R.id.progressDialog);
                if(pg != null) {
                    setLoading((View) pg, false);
                }
            }

            @Override
            public void searchResult(@NotNull ArrayList<SearchItem> results) {
                Intrinsics.checkNotNullParameter(results, "results");
                getAppLog().info("Data found with size " + results.size());
                showResults(results);
            }
        }));

    }

    /**
     * Both taps finish the host activity. Only the search-box tap sets RESULT_OK first, and the
     * header tap sets no result.
     */
    public final void listeners(){
        RelativeLayout headerView = (RelativeLayout) _$_findCachedViewById(R.id.header);
        headerView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                requireActivity().finish();
            }
        }));


        TextView searchView = (TextView) _$_findCachedViewById(R.id.searchItem);
        searchView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                requireActivity().setResult(Activity.RESULT_OK);
                requireActivity().finish();
            }
        }));
    }

    private  void showResults(ArrayList<SearchItem> items) {
        // Results can arrive after the view is destroyed or the fragment is detached. Returning
        // early avoids touching views and avoids requireContext, which would throw then.
        if (getView() == null || getContext() == null) {
            return;
        }
        LinearLayoutManager layout = new LinearLayoutManager(requireContext());
        RecyclerView item = (RecyclerView) _$_findCachedViewById(R.id.rvSearch);
        if(item != null ){
            item.setLayoutManager((RecyclerView.LayoutManager)layout);
        }
        RecyclerView it = (RecyclerView) _$_findCachedViewById(R.id.rvSearch);
        if(it != null ){
            // A new adapter is built for each result set instead of refreshing an existing one.
            SearchResultAdapter adapter = new SearchResultAdapter(this, items);
            it.setAdapter((RecyclerView.Adapter)adapter);
        }
        ProgressBar pg = (ProgressBar) _$_findCachedViewById(R.id.progressDialog);
        if(pg != null) {
            setLoading((View) pg, false);
        }

        toggleNoResultView(items);
    }

    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        closeKeyboard();
        return true;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.activity_search_results, container, false);
        this.setHasOptionsMenu(true);
        return this.rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.hostActivityInterface.setTitleForFragment(this.getStr(R.string.search), true);
        // mDatabase is set only here, so onItemClicked depends on onViewCreated having run before
        // a result can be tapped.
        this.mDatabase = FirebaseFirestore.getInstance();

        String keyword = null;
        Bundle bns = this.getArguments();
        if (bns != null) {
            keyword = bns.getString("SEARCH_RESULTS_KEYWORD");
        }

        this.listeners();

        // With no keyword argument nothing is searched and nothing is logged, so the list stays
        // empty and the no-result text is not toggled.
        if(keyword != null) {
            performSearch(keyword);

            Context it = getContext();
            if(it != null){
                Intrinsics.checkNotNullExpressionValue(it, "it");
                AnalyticsEvents.logSearch(it, keyword);
            }

        }

    }

    public final void toast(@NotNull Context context, @NotNull String message) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public  void onAttach( Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden spinner takes no layout space.
     */
    public final void setLoading( View view, boolean isLoading) {
        Intrinsics.checkNotNullParameter(view, "view");
        view.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the exit event in onStop, so each visible period of the screen is logged as
        // a view and an exit.
        AnalyticsEvents.logScreenView("SearchResultsFragment", this.tag, this.requireContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.logScreenExit("SearchResultsFragment", this.tag, this.requireContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }

    }

    /**
     * Looks in the cache first and falls back to findViewById on the current root. It returns null
     * when the fragment has no view. A null result is stored too, but a stored null counts as a
     * miss and is looked up again next time. For example, the first rvSearch lookup searches the
     * layout, and later calls return the cached RecyclerView until onDestroyView clears the map.
     */
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View view = (View)this.cachedViews.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return view;
    }

    public final Context getMContext() {
        return this.mContext;
    }

    public final void setMDatabase(FirebaseFirestore mDatabase) {
        this.mDatabase = mDatabase;
    }

    public final void setAppLog(TaggedLogger appLog) {
        this.appLog = appLog;
    }

    public final View getRootView() {
        return this.rootView;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }

    public final void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Picks the loader by entry type. INCOME goes to FbIncome. Anything else, including a null
     * item or a null type, goes to FbExpense.
     */
    public  final void onItemClicked(SearchItem searchItem) {
        Integer entryType = null;
        if(searchItem != null ) {
            entryType = searchItem.getEntryType();
        }
        // an income entry opens as an income, anything else is opened as an expense
        if(entryType != null && entryType.intValue() == EntryType.INCOME){
            // searchItem cannot be null here, because entryType is only set from a non-null item.
            appLog.info("Income clicked  " + searchItem.getGid());
            FbIncome fbIncome = new FbIncome(this.mDatabase);
            fbIncome.get(searchItem.getGid(), new OnEntryRead<Income>() {
                @Override
                public void onRead(@NotNull Income income) {
                    Intrinsics.checkNotNullParameter(income, "income");
                    Bundle bns = new Bundle();
                    Gson gSon = new Gson();
                    String json = gSon.toJson(income);
                    bns.putString("income", json);
                    // The income goes to the host as a Gson JSON string under the key "income",
                    // with 4 as the gotoFragment argument.
                    hostActivityInterface.gotoFragment(4, bns);
                }

                @Override
                public void onDelete( Income income) {

                }

                @Override
                public void onError( @NotNull ISAError error) {
                    Intrinsics.checkNotNullParameter(error, "error");
                }
            });
        }else {
            appLog.info("Expense clicked  " + (searchItem != null ? searchItem.getGid() : null));
            FbExpense fbExpense = new FbExpense(this.mDatabase);
            // A null item leads to an expense lookup with a null gid.
            fbExpense.get(searchItem !=null ? searchItem.getGid() : null, new OnEntryRead<Expense>() {
                @Override
                public void onRead(@NotNull Expense expense) {
                    Intrinsics.checkNotNullParameter(expense, "expense");
                    Bundle bns = new Bundle();
                    Gson gson = new Gson();
                    String s = gson.toJson(expense);
                    bns.putString("expense", s);
                    // budget_gid is also put in separately, next to the JSON copy of the expense,
                    // under "budgetGid".
                    bns.putString("budgetGid", expense.budget_gid);
                    hostActivityInterface.gotoFragment(3, bns);
                }

                @Override
                public void onDelete( Expense expense) {

                }

                @Override
                public void onError( @NotNull ISAError error) {
                    Intrinsics.checkNotNullParameter(error, "error");
                }
            });
        }

    }

    public  static final class Companion {
        @NotNull
        public final SearchResultsFragment newInstance(@Nullable Bundle args) {
            // The arguments are stored unchanged. A search runs only if they hold a
            // SEARCH_RESULTS_KEYWORD string.
            SearchResultsFragment fragment = new SearchResultsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        private Companion() {
        }

        /**
         * Only delegates to the private constructor. The static Companion field is built through
         * this constructor.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
