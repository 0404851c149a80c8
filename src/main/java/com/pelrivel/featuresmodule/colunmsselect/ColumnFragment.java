/*
 * Shows the values of one file column as a scrolling list. The pager creates it through
 * newInstance with a zero-based column index. Each time the view is built, onCreateView asks the
 * host activity for that column's values through OnColumnInteractionListener. The listener is set
 * in onAttach and cleared in onDetach, so it can only be used while the fragment is attached.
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

import com.pelrivel.featuresmodule.LayoutIds;
import com.pelrivel.featuresmodule.ResourceIds;
import com.pelrivel.featuresmodule.ViewIds;
import com.pelrivel.featuresmodule.colunmsselect.model.ColumnItem;
import com.pelrivel.featuresmodule.importer.CsvParseUtils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnColumnInteractionListener}
 * interface.
 */
public class ColumnFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the column index.
     */
    private static final String ARG_COLUMN_INDEX = "column-count";
    /**
     * Stays 1 only when no arguments were set; newInstance always sets them.
     */
    private int columnIndex = 1;

    private OnColumnInteractionListener listener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the  fragment (e.g. upon screen orientation changes).
     */
    public ColumnFragment() {
    }

    public static ColumnFragment newInstance(int columnIndex) {
        ColumnFragment fragment = new ColumnFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_INDEX, columnIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface; any other host fails at once with a
        // RuntimeException.
        if (context instanceof ColumnFragment.OnColumnInteractionListener) {
            listener = (ColumnFragment.OnColumnInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnIndex = getArguments().getInt(ARG_COLUMN_INDEX);

            String pageTitle = getString(ResourceIds.columnNumberLabel)
                    .replace("[number]", "" + columnIndex);
            // Relies on onAttach having already set listener; the title uses the raw index from
            // the arguments without adding one.
            listener.showPageTitle(pageTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentColumnList, container, false);
        RecyclerView recyclerView = view.findViewById(ViewIds.columnList);

        // Set the adapter
        if (recyclerView instanceof RecyclerView) {
            CsvParseUtils.log("Displaying page::: " + columnIndex);
            Context context = view.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Loads the column synchronously on the main thread each time the view is created, so
            // the file is reread for every page view built.
            recyclerView.setAdapter(new ColumnsAdapter(listener.loadColumnValues(columnIndex), listener));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment does not keep it.
        listener = null;
    }


    /**
     * Implemented by the host activity: loadColumnValues supplies the rows of one column, while
     * the other two are notification callbacks.
     */
    public interface OnColumnInteractionListener {
        ArrayList<ColumnItem> loadColumnValues(int columnNumber);
        void showPageTitle(String columnNumber);
        void onColumnSelected(ColumnItem item);
    }
}
