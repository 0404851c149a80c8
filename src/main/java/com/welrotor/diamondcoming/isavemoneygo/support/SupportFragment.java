/*
 * Wires the About screen's rows to where they lead; it keeps no state beyond its root view.
 * onViewCreated clears the host's option buttons, sets the title, and gives each row a click
 * listener. Each listener either starts an activity or shows a dialog through the child fragment
 * manager. openPage builds the intent for the two legal pages, so the terms and privacy rows
 * differ only in their address and title.
 */
package com.welrotor.diamondcoming.isavemoneygo.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrivel.helpcenter.HelpCenterActivity;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.AskFeedBackDialog;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.AskToShareDialog;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.terms.TermsAndConditionActivity;

/**
 * Support screen (drawer code 339, "About"): opens the help center, the feedback and rating
 * dialog, the share prompt, and the terms and privacy pages.
 */
public class SupportFragment extends BaseFragment {

    private View rootView;
    private String tagText = "SupportFragment";

    /**
     * The Bundle is empty; it is set so the fragment always has arguments.
     */
    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTagText() {
        return this.tagText;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_support, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No toolbar option buttons on this screen.
        hostActivityInterface.setOptionButtons(new int[]{});
        hostActivityInterface.setTitleForFragment(getString(R.string.action_about), false);

        rootView.findViewById(R.id.support_help_center).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), HelpCenterActivity.class)));
        rootView.findViewById(R.id.support_feedback).setOnClickListener(v ->
                AskFeedBackDialog.newInstance(null).show(getChildFragmentManager(), "AskFeedBack"));
        rootView.findViewById(R.id.support_share).setOnClickListener(v ->
                AskToShareDialog.newInstance(null).show(getChildFragmentManager(), "AskToShare"));
        rootView.findViewById(R.id.support_terms).setOnClickListener(v ->
                openPage("https://legal.example/terms-and-conditions.html", getString(R.string.terms_and_conditions)));
        rootView.findViewById(R.id.support_privacy).setOnClickListener(v ->
                openPage("https://legal.example/privacy-policy.html", getString(R.string.privacy_policy)));
    }

    /**
     * Same pages and extras as the sign-up screen's terms and privacy links.
     */
    private void openPage(String url, String title) {
        // The extras' keys are TermsAndConditionActivity's own constants, so the page reads the
        // address and title under the names it expects.
        Intent intent = new Intent(getActivity(), TermsAndConditionActivity.class);
        intent.putExtra(TermsAndConditionActivity.URL, url);
        intent.putExtra(TermsAndConditionActivity.TITLE, title);
        startActivity(intent);
    }
}
