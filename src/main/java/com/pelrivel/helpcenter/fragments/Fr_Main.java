/*
 * Shows the help center's section list in a RecyclerView and keeps it in step with the section
 * LiveData from HelpViewModel. The view and adapter are built in onViewCreated, and each resume
 * attaches an observer that passes new section lists to the adapter. The host must be a
 * HelpCenterActivity, because its action bar title is set here.
 */
package com.pelrivel.helpcenter.fragments;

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
import com.pelrivel.helpcenter.HelpIds;
import com.pelrivel.helpcenter.HelpLayouts;
import com.pelrivel.helpcenter.HelpStrings;
import com.pelrivel.helpcenter.adapter.SectionAdapter;
import com.pelrivel.helpcenter.model.Section;
import com.pelrivel.helpcenter.viewmodel.HelpViewModel;

import java.util.ArrayList;
import java.util.List;

public class Fr_Main extends Fragment {

    private RecyclerView recyclerView;
    private Context context;
    /**
     * Empty at first; sections arrive later through the adapter's setSections, not through this
     * list.
     */
    private ArrayList<Section> items = new ArrayList<>();

    /**
     * Created in onViewCreated, which runs before onResume, so the observer can use it.
     */
    private SectionAdapter adapter;
    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so a resume gets back the
     * same instance.
     */
    private HelpViewModel viewModel;

    public Fr_Main() {
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(HelpLayouts.fragment_main, container, false);


        return view;
    }




    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so earlier observers are removed before one is added. Each one
        // stays tied to the lifecycle of this fragment's view.
        viewModel = new ViewModelProvider(this).get(HelpViewModel.class);
        viewModel.getAllSections().removeObservers(getViewLifecycleOwner());
        viewModel.getAllSections().observe(getViewLifecycleOwner(), new Observer<List<Section>>() {
            @Override
            public void onChanged(@Nullable final List<Section> items) {

                Log.d("Fr_Main", "items size>>>" + items.size());

                adapter.setSections(items);
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fails with a ClassCastException if the fragment is attached to any other kind of
        // activity.
        HelpCenterActivity activity = (HelpCenterActivity) context;
        activity.getSupportActionBar().setTitle(context.getResources().getString(HelpStrings.app_name));

        recyclerView = view.findViewById(HelpIds.re_main);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen row views so they need not be rebound when scrolled back into
        // view.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new SectionAdapter(context, items);

        recyclerView.setAdapter(adapter);

    }

}
