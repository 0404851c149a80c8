/*
 * Shows one page of CSV column choices as a list, with the page number passed in at creation. The
 * host activity must implement ColumnItemsListener: it supplies the column items for the page,
 * sets the screen title, and receives taps through the adapter. onAttach stores the host before
 * onCreate and onCreateView use it, and onDetach clears it.
 */
package com.pelrivel.featuresmodule.colunmsselect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.featuresmodule.FeatureIds;
import com.pelrivel.featuresmodule.FeatureLayouts;
import com.pelrivel.featuresmodule.FeatureStrings;
import com.pelrivel.featuresmodule.colunmsselect.model.ColumnItem;
import com.pelrivel.featuresmodule.importer.CsvParseUtils;

import java.util.ArrayList;

public class CsvColunmItemsFragment extends Fragment {

    /**
     * Defaults to 1 when the fragment has no arguments.
     */
    private int columnCount = 1;
    private ColumnItemsListener listener;

    /**
     * Inherits the column tap callbacks the adapter calls, and adds the title and data calls this
     * fragment makes itself.
     */
    public interface ColumnItemsListener extends ColumnFragment.OnColumnInteractionListener {
        void onColumnSelected(ColumnItem item);
        ArrayList<ColumnItem> getColumns(int colIndex);
        void setTitle(String title);
    }

    public CsvColunmItemsFragment() {
    }
    public static CsvColunmItemsFragment newInstance(int columnCount) {
        CsvColunmItemsFragment fragment = new CsvColunmItemsFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host lacks the interface, so later calls to listener can
        // assume it is set.
        if (context instanceof CsvColunmItemsFragment.ColumnItemsListener) {
            listener = (CsvColunmItemsFragment.ColumnItemsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            // The "[number]" token in the title string becomes the page number, so page 3 shows
            // the text with "3" in place of the token.
            listener.setTitle(getString(FeatureStrings.colunm_number).replace("[number]",""+columnCount));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(FeatureLayouts.fragment_feat_item_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(FeatureIds.list);
        // The list is only set up if the inflated layout has the list id; otherwise the view comes
        // back empty.
        if (recyclerView != null) {

            CsvParseUtils.log("Displaying page::: "+columnCount);
            Context context = view.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The host is asked for this page's columns each time the view is created, and is also
            // passed in as the adapter's click target.
            recyclerView.setAdapter(new ColumnsAdapter(listener.getColumns(columnCount), listener));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
