/*
 * Edits the stored profile of the signed-in user. onCreateView binds the fields and locks the
 * email. onViewCreated sets the title and options, fills the country spinner, wires the
 * change-password and delete-account buttons, and then reads the user document keyed by the
 * identifier in MyPreferences. When that read returns, the fields are filled and the country is
 * selected. save validates the names and email, copies the edits into the loaded User object,
 * hands it to FbUser.update and pops back. Both the loaded user and the country list are shared
 * state between those steps.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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

import app.log.analytics.AnalyticsEvents;
import app.filter.model.FilterOption;
import app.filter.ui.FilterOptionAdapter;
import app.common.ui.helpers.CountryList;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class UserProfileEditFragment extends BaseFragment {
    private MyPreferences preferences;
    FirebaseFirestore firestore;
    private View rootView;

    /**
     * Set by the asynchronous read in onViewCreated. save writes into this same object, so it
     * expects that read to have returned a document first.
     */
    User user;

    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;

    private Spinner countrySpinner;
    /**
     * Index 0 is a placeholder, so each real country sits one position after its index in
     * CountryList.names.
     */
    ArrayList<FilterOption> countries;
    EditText phoneField;
    Button changePasswordButton;
    Button deleteAccountButton;

    private String formCode = "ism061";
    private String logTag = "UserProfileFragment";

    public static UserProfileEditFragment newInstance() {
        return new UserProfileEditFragment();
    }

    private void showInvalidEmail(EditText editText) {
        editText.setEnabled(true);
        editText.setError(getStr(R.string.invalid_email));
    }
    /**
     * Rebuilds the list on each call. It adds a placeholder with an empty value and the
     * select_text label, then one option per country name, using the name as both value and label.
     * Example: with names [A, B] the spinner holds [select, A, B].
     */
    private void loadCountries() {
        countries = new ArrayList<>();
        countries.add(new FilterOption("", getString(R.string.select_text)));
        for (String tmp : CountryList.names) {
            countries.add(new FilterOption(tmp, tmp));
        }
        FilterOptionAdapter adapter = new FilterOptionAdapter(getContext(), 0, countries);
        countrySpinner.setAdapter(adapter);
    }

    /**
     * Checks first name, last name and email independently, so all three errors can show together.
     * Any error shows a toast and leaves the stored profile untouched. The email is validated even
     * though its field is disabled, but it is not copied into user.
     */
    private void save() {
        int errorCount = 0;
        if (firstNameField.getText().toString().length() <= 0) {
            firstNameField.setError(getString(R.string.required));
            errorCount++;
        } else {
            validateField(firstNameField);
        }
        if (lastNameField.getText().toString().length() <= 0) {
            lastNameField.setError(getString(R.string.required));
            errorCount++;
        } else {
            validateField(lastNameField);
        }
        if (emailField.getText().toString().length() <= 0) {
            invalidateField(emailField);
            errorCount ++;
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            showInvalidEmail(emailField);
            errorCount++;
        } else {
            validateField(emailField);
        }
        if (errorCount > 0) {
            Toast.makeText(getContext(), getStr(R.string.new_expense_correct_error_please), Toast.LENGTH_LONG).show();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("email", emailField.getText().toString());
        bundle.putInt("action", 110);

        // getSelectedItem returns null when the spinner has no items, hence the check before
        // reading the label.
        FilterOption country = (FilterOption) countrySpinner.getSelectedItem();

        FbUser fbUser = new FbUser(firestore);
        // gid comes from the same preferences identifier used to load the document in
        // onViewCreated.
        user.gid = preferences.getUserIdentifier();
        user.first_name = firstNameField.getText().toString();
        user.last_name = lastNameField.getText().toString();
        user.setPhone(phoneField.getText().toString());
        if (country != null) user.setCountry(country.getLabel());
        user.toStringValue();
        // The code does not wait for a result of the update, so the toast and back navigation
        // follow immediately.
        fbUser.update(user);

        Toast.makeText(getContext(), getStr(R.string.profile_save), Toast.LENGTH_LONG).show();
        hostActivityInterface.popBackStack();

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

        rootView = inflater.inflate(R.layout.fragment_user_profile_edit, container, false);

        firstNameField = rootView.findViewById(R.id.textFirstName);

        countrySpinner = rootView.findViewById(R.id.spinnerCountry);
        lastNameField = rootView.findViewById(R.id.textLastName);
        emailField = rootView.findViewById(R.id.textEmail);
        phoneField = rootView.findViewById(R.id.Et_Phone);
        // Email is shown read-only: it is filled from the stored user and cannot be changed on
        // this screen.
        emailField.setEnabled(false);
        changePasswordButton = rootView.findViewById(R.id.tx_Change_Password);
        deleteAccountButton = rootView.findViewById(R.id.tx_Delete_Account);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the save item is handled here; any other item falls through to the base class.
        if (id == R.id.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        hostActivityInterface.setTitleForFragment(getStr(R.string.profile_title), false);
        hostActivityInterface.setOptionButtons(new int[]{1});
        // Must run before the document read below, because that callback looks up the stored
        // country in countries.
        loadCountries();
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login activity on its password page, with fromProfile set to true.
                Intent intent = new Intent(getActivity(), LoginSignupActivity.class);
                intent.putExtra("GOTO_PAGE", "PASSWORD");
                intent.putExtra("fromProfile", true);
                startActivity(intent);
            }
        });
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask for confirmation, then delete the signed-in user
                DeleteAccount confirm = new DeleteAccount(getLayoutInflater());
                confirm.setListener(new OnDialogReturn() {
                    @Override
                    public void onReturn(Bundle bundle) {
                        // Deletes the current user's Firebase Auth account. On success the
                        // deletion is logged to analytics, a toast is shown and the host activity
                        // finishes. On failure only an error toast is shown and the screen stays.
                        Task<Void> user = FirebaseAuth.getInstance().getCurrentUser().delete();
                        user.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    AnalyticsEvents.logDeleteAccount(getContext());
                                    Toast.makeText(getContext(), "Account deleted!", Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                } else {
                                    Toast.makeText(getContext(), "Error: Can't delete account",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
                confirm.show(getChildFragmentManager(), "wipe_all");
            }
        });

        FbUser fbUser = new FbUser(firestore);
        // A null document leaves every field empty and user unset.
        fbUser.get(preferences.getUserIdentifier(), new OnDocRead<User>() {
            @Override
            public void onRead(User data) {
                if (data != null) {
                    user = data;
                    firstNameField.setText(user.first_name);
                    lastNameField.setText(user.last_name);
                    emailField.setText(user.email);
                    phoneField.setText(user.getPhone());
                    if (user.getCountry() != null) {
                        // The spinner moves to the position that FilterOption.indexOf reports for
                        // the stored country label within countries.
                        int position = FilterOption.Companion.indexOf(user.getCountry(), countries);
                        countrySpinner.setSelection(position);
                    }
                }
            }

            @Override
            public void onError(ISAError error) {

            }
        });

        // Logs each sign-in provider linked to the current user and prints a line when one is
        // Facebook. getCurrentUser is dereferenced directly, so a signed-in user is expected here.
        for (UserInfo profile : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
            logThis("user.getProviderId():");
            logThis(profile.getProviderId());
            if (profile.getProviderId().equals("facebook.com")) {
                System.out.println("User is signed in with Facebook");
            }
        }
    }

}
