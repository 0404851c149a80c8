/*
 * Shows the help subsections whose titles contain the text of a search query. When the view is
 * created, it wires a RecyclerView to a TopicAdapter and observes the HelpViewModel section list,
 * keeping a local copy in allSections. The host drives searches by calling onQueryChanged, which
 * toggles the hint and results views and, for non-empty text, filters allSections and passes the
 * matches to the adapter. onQueryChanged must come after onViewCreated, because the views it
 * touches are assigned there.
 */
package com.pelrivel.helpcenter.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;
import com.pelrivel.helpcenter.LayoutRes;
import com.pelrivel.helpcenter.adapter.TopicAdapter;
import com.pelrivel.helpcenter.viewmodel.HelpViewModel;
import com.pelrivel.helpcenter.model.Section;
import com.pelrivel.helpcenter.model.Subsection;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment2 extends Fragment {

    private final String tag = "Fr_Search";
    private Context context;
    private HelpViewModel viewModel;

    private ArrayList<Section> allSections = new ArrayList<>();
    /**
     * The same list instance is cleared and refilled on each search and then passed to the
     * adapter.
     */
    private ArrayList<Subsection> searchResults = new ArrayList<>();
    private TopicAdapter resultsAdapter;
    private TextView hintView;
    private TextView noResultsView;
    private RecyclerView resultsView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //init UI
        hintView = view.findViewById(IdRes.search_hint);
        resultsView = view.findViewById(IdRes.search_results);
        noResultsView = view.findViewById(IdRes.no_results);

        resultsView.setLayoutManager(new LinearLayoutManager(context));
        resultsAdapter = new TopicAdapter(context);
        resultsView.setAdapter(resultsAdapter);

        // The ViewModel is scoped to this fragment, and the observer is tied to the view
        // lifecycle, so it stops receiving updates once the view is destroyed.
        viewModel = new ViewModelProvider(this).get(HelpViewModel.class);
        // Each emission replaces the contents of allSections.
        viewModel.getAllSections().observe(getViewLifecycleOwner(), new Observer<List<Section>>() {
            @Override
            public void onChanged(List<Section> sections) {
                allSections.clear();
                if (sections != null)
                    allSections.addAll(sections);
            }
        });

    }

    private void performSearch(String query) {
        Log.d(tag, "START SEARCH for "+allSections.size());
        Log.d(tag, "START SEARCH for "+query);
        searchResults.clear();
        // A search runs only when sections have loaded and the first section has a subsection
        // list. Otherwise the adapter and the no-results view keep their previous state.
        if (!allSections.isEmpty() && allSections.get(0).getSubsections() != null) {
            ArrayList<Subsection> result = findMatchingSubsections(allSections, query);
            // The no-results message appears only for a non-empty query with zero matches, for
            // example a query of "xyz" when no title contains it.
            if (result.size() == 0 && !query.isEmpty()) {
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }
            searchResults.addAll(result);
            resultsAdapter.setTopics(searchResults);
            resultsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Collects, in section order, every subsection of every non-null section whose title contains
     * the query, ignoring case. For the query "pay", the title "Payment methods" matches because
     * both strings are lowercased first. Subsections with a null title are skipped.
     */
    private ArrayList<Subsection> findMatchingSubsections(ArrayList<Section> sections, String query) {
        ArrayList<Subsection> result = new ArrayList<>();
        if (sections != null && sections.size() > 0) {
            for (Section section :
                    sections) {
                if (section != null) {
                    ArrayList<Subsection> subsections = section.getSubsections();
                    for (Subsection subsection :
                            subsections) {
                        Log.v("SearchLog","Search: " + subsection.getTitle());
                        if (subsection.getTitle() != null && subsection.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            result.add(subsection);
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * An empty query shows the hint and hides the results list without searching. Any other text
     * hides the hint, runs the search and then shows the list.
     */
    public void onQueryChanged(String query) {
        if (query.isEmpty()) {
            hintView.setVisibility(View.VISIBLE);
            resultsView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.GONE);
            performSearch(query);
            resultsView.setVisibility(View.VISIBLE);
        }
    }
}
