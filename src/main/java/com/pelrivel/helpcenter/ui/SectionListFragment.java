/*
 * Lists all help sections in a RecyclerView that is driven by the HelpViewModel section LiveData.
 * onViewCreated sets the action-bar title and builds the adapter, and onResume then subscribes to
 * the section list and hands each emission to that adapter. Because onViewCreated runs before
 * onResume, the adapter already exists by the time the observer can fire.
 */
package com.pelrivel.helpcenter.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.HelpCenterActivity;
import com.pelrivel.helpcenter.IdRes;
import com.pelrivel.helpcenter.LayoutRes;
import com.pelrivel.helpcenter.ThemeRes;
import com.pelrivel.helpcenter.adapter.SectionAdapter;
import com.pelrivel.helpcenter.viewmodel.HelpViewModel;
import com.pelrivel.helpcenter.model.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionListFragment extends Fragment {

    private Context context;
    private RecyclerView sectionsView;
    private SectionAdapter sectionAdapter;
    /**
     * Passed to the adapter as its initial, empty data, while later lists reach the adapter
     * through setSections.
     */
    private ArrayList<Section> sections = new ArrayList<>();
    private HelpViewModel viewModel;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_section_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any earlier observer is removed before a new one is registered on the view's lifecycle,
        // so only one observer updates the adapter.
        viewModel = new ViewModelProvider(this).get(HelpViewModel.class);
        viewModel.getAllSections().removeObservers(getViewLifecycleOwner());
        viewModel.getAllSections().observe(getViewLifecycleOwner(), new Observer<List<Section>>() {
            @Override
            public void onChanged(List<Section> sections) {
                Log.d("Fr_Main", "items size>>>"+sections.size());
                sectionAdapter.setSections(sections);
                sectionAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // After the base call, the title is set by casting context to HelpCenterActivity, so this
        // fragment must be hosted by that activity with a support action bar present.
        super.onViewCreated(view, savedInstanceState);

        ((HelpCenterActivity)context).getSupportActionBar().setTitle(context.getResources().getString(ThemeRes.helpSectionListTitle));

        sectionsView = view.findViewById(IdRes.sections_list);
        // A fixed size tells the RecyclerView that changes to the adapter's contents do not change
        // its own dimensions, so it can skip laying itself out again.
        sectionsView.setHasFixedSize(true);
        //set number of items to keep in cache
        sectionsView.setItemViewCacheSize(20);
        sectionsView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with the empty sections field and shows nothing until the observer
        // registered in onResume delivers a list.
        sectionAdapter = new SectionAdapter(context, sections);
        sectionsView.setAdapter(sectionAdapter);

    }
}
