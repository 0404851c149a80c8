/*
 * Shows one onboarding page: the arguments bundle supplies the title, body, image resource and
 * position, which onCreateView reads and onViewCreated applies to the views.
 */
package com.welrotor.diamondcoming.isavemoneygo.login.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class ScreenSlidePageFragment extends Fragment {

    int position;
    TextView titleView, bodyView;
    ImageView imageView;
    String title = "", body = "";
    int imageResId;

    /**
     * The fragment framework keeps arguments set here, so a recreated page is rebuilt with the
     * same content.
     */
    public static ScreenSlidePageFragment newInstance(Bundle bundle){
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        titleView = (TextView) rootView.findViewById(R.id.title);
        bodyView = (TextView) rootView.findViewById(R.id.body);
        imageView = (ImageView) rootView.findViewById(R.id.image_show);

        // Missing keys fall back to empty text and image 0. With no arguments at all, the fields
        // keep their initial values.
        if(getArguments() != null){
            this.title = getArguments().getString("title", "");
            this.body = getArguments().getString("body", "");
            this.imageResId = getArguments().getInt("image", 0);
            this.position = getArguments().getInt("position", 0);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(title);
        bodyView.setText(body);
        // Zero means no image was given, so the image the layout itself defines stays in place.
        if(imageResId != 0){
            imageView.setImageResource(imageResId);
        }
    }
}
