/*
 * Shows one slide page that lists up to five feature lines, each taken from the fragment's
 * arguments. onCreateView inflates the page, binds five pairs of row container and text view, and
 * copies the argument strings "mContent1" to "mContent5" into fields, using an empty string when a
 * key is missing. onViewCreated runs after it and reads those fields. For each non-empty string,
 * it makes the matching row visible and fills in its text. An empty string leaves its row with
 * whatever visibility the layout gives it, so a page built with only two strings shows only rows
 * one and two.
 */
package com.welrotor.diamondcoming.isavemoneygo.checkout;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class FeaturesSlidePageFragment extends Fragment {
    static final String mTag = "FeaturesSlidePage";

    TextView text_feature_1;
    LinearLayout feature_1;

    TextView text_feature_2;
    LinearLayout feature_2;

    TextView text_feature_3;
    LinearLayout feature_3;

    TextView text_feature_4;
    LinearLayout feature_4;

    TextView text_feature_5;
    LinearLayout feature_5;

    /**
     * Starting every content field as an empty string means the length checks in onViewCreated
     * work even when no arguments bundle was set.
     */
    String mContent1 = "";
    String mContent2 = "";
    String mContent3 = "";
    String mContent4 = "";
    String mContent5 = "";

    private void logThis(String msg) {
        Log.v(mTag, msg);
    }


    /**
     * Factory method for this fragment class. Constructs a new fragment with the given arguments.
     */
    public static FeaturesSlidePageFragment newInstance(Bundle arguments) {
        // Passing the bundle through setArguments rather than a constructor keeps it attached to
        // the fragment when the system re-creates it, so the content keys are still there the next
        // time onCreateView runs.
        FeaturesSlidePageFragment fragment = new FeaturesSlidePageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_features_slide_page, container, false);

        this.feature_1 = rootView.findViewById(R.id.feature_1);
        text_feature_1 = rootView.findViewById(R.id.text_feature_1);

        this.feature_2 = rootView.findViewById(R.id.feature_2);
        text_feature_2 = rootView.findViewById(R.id.text_feature_2);

        this.feature_3 = rootView.findViewById(R.id.feature_3);
        text_feature_3 = rootView.findViewById(R.id.text_feature_3);

        this.feature_4 = rootView.findViewById(R.id.feature_4);
        text_feature_4 = rootView.findViewById(R.id.text_feature_4);

        this.feature_5 = rootView.findViewById(R.id.feature_5);
        text_feature_5 = rootView.findViewById(R.id.text_feature_5);

        // The "" default covers a missing key as well as a missing bundle, so the content fields
        // are never null after this block.
        if (getArguments() != null) {
            mContent1 = getArguments().getString("mContent1","");
            mContent2 = getArguments().getString("mContent2","");
            mContent3 = getArguments().getString("mContent3","");
            mContent4 = getArguments().getString("mContent4","");
            mContent5 = getArguments().getString("mContent5","");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.v("DisplayVal",": "+mContent1);
        // Only a non-empty string reveals its row. For example, mContent1 = "Offline mode" makes
        // feature_1 visible with that text, while mContent1 = "" skips both calls.
        if (mContent1.length()>0) {
            feature_1.setVisibility(View.VISIBLE);
            text_feature_1.setText(mContent1);
        }

        Log.v("DisplayVal",": "+mContent2);
        if (mContent2.length()>0) {
            feature_2.setVisibility(View.VISIBLE);
            text_feature_2.setText(mContent2);
        }

        Log.v("DisplayVal",": "+mContent3);
        if (mContent3.length()>0) {
            feature_3.setVisibility(View.VISIBLE);
            text_feature_3.setText(mContent3);
        }

        Log.v("DisplayVal",": "+mContent4);
        if (mContent4.length()>0) {
            feature_4.setVisibility(View.VISIBLE);
            text_feature_4.setText(mContent4);
        }

        Log.v("DisplayVal",": "+mContent5);
        if (mContent5.length()>0) {
            feature_5.setVisibility(View.VISIBLE);
            text_feature_5.setText(mContent5);
        }

    }

}
