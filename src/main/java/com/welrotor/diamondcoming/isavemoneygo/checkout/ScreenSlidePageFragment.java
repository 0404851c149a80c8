/*
 * Shows one page of a slide carousel: a title, a body text, an optional image, and a background
 * colour chosen by the page's position. onCreateView inflates the page, binds its views, and reads
 * "title", "body", "image" and "position" from the arguments into fields. It then computes the
 * colour and paints the root view with it. onViewCreated runs afterwards and puts the stored
 * title, body and image into the views. The fields carry the argument values between the two
 * callbacks.
 */
package com.welrotor.diamondcoming.isavemoneygo.checkout;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class ScreenSlidePageFragment extends Fragment {

    static final String mTag = "ScreenSlidePageFragment";


    private String mID = "ism050";

    ImageView mImageShow;

    TextView textBody;
    TextView textTitle;

    String mTitle = "";
    String mContent = "";
    int mImage;
    int mPosition = 0;

    int backgroundColor;

    private void logThis(String msg) {
        Log.v(mTag, msg);
    }


    /**
     * Factory method for this fragment class. Constructs a new fragment with the given arguments.
     */
    public static ScreenSlidePageFragment newInstance(Bundle arguments) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Writes the result into backgroundColor instead of returning it, so it must run after
     * mPosition has been read. Positions 0 to 3 map to backcolor_1 to backcolor_4, and any other
     * position, such as 4 or -1, gets backcolor_1. From API 23 the theme-aware getColor overload
     * is used with no theme, and older versions use the single-argument overload.
     */
    public void getBackgroundColor(Resources resources) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (mPosition == 0) {
                backgroundColor = resources.getColor(R.color.backcolor_1, null);
            } else if (mPosition == 1) {
                backgroundColor = resources.getColor(R.color.backcolor_2, null);
            } else if (mPosition == 2) {
                backgroundColor = resources.getColor(R.color.backcolor_3, null);
            } else if (mPosition == 3) {
                backgroundColor = resources.getColor(R.color.backcolor_4, null);
            } else {
                backgroundColor = resources.getColor(R.color.backcolor_1, null);
            }
        } else {

            if (mPosition == 0) {
                backgroundColor = resources.getColor(R.color.backcolor_1);
            } else if (mPosition == 1) {
                backgroundColor = resources.getColor(R.color.backcolor_2);
            } else if (mPosition == 2) {
                backgroundColor = resources.getColor(R.color.backcolor_3);
            } else if (mPosition == 3) {
                backgroundColor = resources.getColor(R.color.backcolor_4);
            } else {
                backgroundColor = resources.getColor(R.color.backcolor_1);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);

        textTitle = rootView.findViewById(R.id.title);
        textBody = rootView.findViewById(R.id.body);
        mImageShow = rootView.findViewById(R.id.image_show);

        // Without arguments, the defaults give an empty title and body, image 0 and position 0, so
        // the page still gets the first background colour.
        if (getArguments() != null) {
            mTitle = getArguments().getString("title","");
            mContent = getArguments().getString("body","");
            mImage = getArguments().getInt("image",0);
            mPosition = getArguments().getInt("position",0);
        }

        // This must come after the arguments are read; otherwise mPosition would still be 0 and
        // every page would get backcolor_1.
        getBackgroundColor(getResources());
        rootView.setBackgroundColor(backgroundColor);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logThis(mTitle);
        logThis(mContent);

        textTitle.setText(mTitle);
        textBody.setText(mContent);

        // Android never issues 0 as a resource id, so 0 here means no image, and the ImageView
        // keeps whatever the layout set.
        if (mImage!=0) {
            mImageShow.setImageResource(mImage);
        }

    }

}
