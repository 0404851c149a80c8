/*
 * Shows the signed-in user's stored profile read-only and offers an edit action that opens
 * UserProfileEditFragment. onCreateView binds the label and value views and sets the label texts.
 * onViewCreated sets the title and option buttons, then reads the user document keyed by the
 * identifier in MyPreferences and fills the values when it arrives. The current user's sign-in
 * providers are also logged.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnDocRead;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.FirebaseFirestore;

public class UserProfileFragment extends BaseFragment {
    private MyPreferences preferences;
    FirebaseFirestore firestore;
    private View rootView;

    TextView lastNameLabel;
    TextView firstNameLabel;
    TextView emailLabel;



    TextView firstNameText;
    TextView lastNameText;
    TextView emailText;

    TextView countryText, phoneText;

    private String formCode = "ism061";
    private String logTag = "UserProfileFragment";

    public static UserProfileFragment newInstance() {
        return new UserProfileFragment();
    }

    @Override
    public String getTagText() {
        return logTag;
    }

    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        firestore = FirebaseFirestore.getInstance();


        preferences = new MyPreferences(getContext());

        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        firstNameText = rootView.findViewById(R.id.textFirstName);

        lastNameText = rootView.findViewById(R.id.textLastName);
        emailText = rootView.findViewById(R.id.textEmail);

        firstNameLabel = rootView.findViewById(R.id.labelFirstName);
        lastNameLabel = rootView.findViewById(R.id.labelLastName);
        emailLabel = rootView.findViewById(R.id.labelEmail);

        countryText = rootView.findViewById(R.id.Sp_Country);
        phoneText = rootView.findViewById(R.id.Et_Phone);

        firstNameLabel.setText(R.string.user_profile_firstname);
        lastNameLabel.setText(R.string.user_profile_lastname);
        emailLabel.setText(R.string.user_profile_email);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Adds a fresh edit fragment through the host; that fragment pops itself back here after a
        // successful save.
        if (id == R.id.action_edit) {
            hostActivityInterface.addFragment(UserProfileEditFragment.newInstance(), false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        hostActivityInterface.setTitleForFragment(getStr(R.string.profile_title), false);
        hostActivityInterface.setOptionButtons(new int[]{8});

        FbUser fbUser = new FbUser(firestore);
        // Asynchronous: the values stay as inflated until the read returns, and a null document
        // leaves them unchanged. The country is set only when one is stored, so a missing country
        // keeps whatever text the layout shows.
        fbUser.get(preferences.getUserIdentifier(), new OnDocRead<User>() {
            @Override
            public void onRead(User data) {
                if (data != null) {
                    firstNameText.setText(data.first_name);
                    lastNameText.setText(data.last_name);
                    emailText.setText(data.email);
                    phoneText.setText(data.getPhone());
                    if (data.getCountry() != null) countryText.setText(data.getCountry());
                }
            }

            @Override
            public void onError(ISAError error) {

            }
        });

        // Logs each linked sign-in provider and prints a line for Facebook. getCurrentUser is
        // dereferenced directly, so this screen expects a signed-in user.
        for (UserInfo profile : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
            logThis("user.getProviderId():");
            logThis(profile.getProviderId());
            if (profile.getProviderId().equals("facebook.com")) {
                System.out.println("User is signed in with Facebook");
            }
        }
    }

}
