/*
 * Searches help topics by title as the user types, filtering the Subsection lists of every Section
 * from HelpViewModel. The view model's LiveData fills allItems in the background, and
 * onQueryChanged, called from outside, switches between a typing hint and the results list and
 * runs the filter. New section data does not re-run a search; results change only on the next
 * onQueryChanged call.
 */
package com.pelrivel.helpcenter.fragments;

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

import com.pelrivel.helpcenter.HelpIds;
import com.pelrivel.helpcenter.HelpLayouts;
import com.pelrivel.helpcenter.adapter.TopicAdapter;
import com.pelrivel.helpcenter.model.Section;
import com.pelrivel.helpcenter.model.Subsection;
import com.pelrivel.helpcenter.viewmodel.HelpViewModel;

import java.util.ArrayList;
import java.util.List;

public class Fr_Search extends Fragment {

    private Context context;
    private TextView typeHintView;
    private RecyclerView resultsView;
    private TextView emptyResultView;

    /**
     * Copy of the latest section list from the view model, read by runSearch.
     */
    private ArrayList<Section> allItems = new ArrayList<>();
    /**
     * The list handed to the adapter; it is cleared and refilled on each search rather than
     * replaced.
     */
    private ArrayList<Subsection> results = new ArrayList<>();

    private TopicAdapter adapter;
    private HelpViewModel viewModel;

    public Fr_Search() {
    }



    /**
     * Matches are case-insensitive substrings in the title, so "wi" matches "WiFi setup". The
     * result keeps section order and then topic order, and is empty for a null or empty section
     * list.
     */
    private ArrayList<Subsection> filterItems(ArrayList<Section> items, String query){
        ArrayList<Subsection> filteredList = new ArrayList<>();

        if (items!=null && items.size()>0){

            for (Section section :items) {
                if (section!=null && section.getSubsections()!=null) {
                    // Sections without a subsection list are skipped.
                    for (Subsection item : section.getSubsections()) {
                        Log.v("SearchLog", "Search: " + item.getTitle());

                        if (item!=null && item.getTitle()!=null && item.getTitle().toLowerCase().contains(query.toLowerCase())){
                            filteredList.add(item);
                        }
                    }
                }
            }
        }

        return filteredList;
    }

    private void runSearch(String query){
        Log.d("Fr_Search", "START SEARCH for "+allItems.size());
        Log.d("Fr_Search", "START SEARCH for "+query);

        results.clear();

        // Looks only at the first section's topics, and does nothing if no sections have arrived yet.
        // Results refresh only when that first section has topics.
        if (!allItems.isEmpty() && allItems.get(0).getSubsections()!=null) {

            ArrayList<Subsection> rezults = filterItems(allItems, query);
            // The "no results" text appears only for a non-empty query that matched nothing; an
            // empty query hides it.
            if (rezults.size()==0 && !query.isEmpty()){
                emptyResultView.setVisibility(View.VISIBLE);
            }else{
                emptyResultView.setVisibility(View.GONE);
            }
            results.addAll(rezults);

            adapter.setTopics(results);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Uses views set in onViewCreated, so it must only be called once this fragment's view exists.
     */
    public void onQueryChanged(String query){
            // An empty query shows the hint and hides the list, but leaves the last results in the
            // adapter.
            if (query.isEmpty()){
                typeHintView.setVisibility(View.VISIBLE);
                resultsView.setVisibility(View.GONE);
            }else{
                typeHintView.setVisibility(View.GONE);
                runSearch(query);
                resultsView.setVisibility(View.VISIBLE);
            }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(HelpLayouts.fr_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeHintView = view.findViewById(HelpIds.txt_type_somethink);
        resultsView = view.findViewById(HelpIds.re_search);
        emptyResultView = view.findViewById(HelpIds.txt_no_rezult);

        resultsView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TopicAdapter(context);
        resultsView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(HelpViewModel.class);
        // Tied to the view's lifecycle, so updates stop when the view is destroyed and a new
        // observer is added when it is recreated.
        viewModel.getAllSections().observe(getViewLifecycleOwner(), new Observer<List<Section>>() {
            @Override
            public void onChanged(@Nullable final List<Section> items) {
                if (items!=null) {
                    // Each emission replaces the list contents.
                    allItems.clear();
                    allItems.addAll(items);
                }
            }
        });

    }

}
