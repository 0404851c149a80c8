/*
 * Shows a password reset form: it checks the email field and asks FirebaseAuth to send a reset
 * email, keeping a progress bar visible until that task completes. A boolean "fromProfile" in the
 * arguments picks which return path is shown. With it, the profile wrapper appears and its button
 * finishes the activity; otherwise the sign-in wrapper appears and its button pops the host back
 * stack. onCreateView assigns every view, firebaseAuth and the auth state listener, so onStart and
 * attemptPasswordReset rely on it having run first. The auth state listener is added in onStart
 * and removed in onStop.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.auth.FirebaseAuth;

import app.log.TaggedLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class PasswordForgottenFragment extends BaseFragment {

    ProgressBar progressBar;
    MyPreferences preferences;
    Button signInButton;
    Button forgotPasswordButton;

    LinearLayout signInWrapper;
    LinearLayout profileWrapper;
    Button returnToProfileButton;

    /**
     * Returned by getTagText and also used as the logger tag.
     */
    public static String TAG = "PasswordForgottenFragment";
    private String code = "ism037";
    TaggedLogger log;
    com.google.firebase.database.DatabaseReference databaseReference;
    EditText emailField;

    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    AppCompatImageView backButton;

    /**
     * Set only in onCreateView and stays false when there are no arguments or the key is absent.
     */
    boolean fromProfile = false;

    public PasswordForgottenFragment() {
    }

    /**
     * To show the return-to-profile option, pass a Bundle whose boolean "fromProfile" is true. A
     * null Bundle leaves the sign-in return option.
     */
    public static PasswordForgottenFragment newInstance(Bundle data) {
        PasswordForgottenFragment fragment = new PasswordForgottenFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public String getTagText() {
        return TAG;
    }

    @Override
    public boolean onBackPressed() {
        closeKeyboard();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.preferences = new MyPreferences(getContext());
        if(getArguments() != null)
            this.fromProfile = getArguments().getBoolean("fromProfile", false);

        View view = inflater.inflate(R.layout.fragment_password_forgotten, container, false);

        log = new TaggedLogger(TAG);
        log.debug("onCreate...");

        this.databaseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();

        emailField = (EditText) view.findViewById(R.id.textEmail);
        forgotPasswordButton = (Button) view.findViewById(R.id.passwordForgot);

        signInButton = (Button) view.findViewById(R.id.buttonSignIn);
        signInWrapper = (LinearLayout) view.findViewById(R.id.returnSigninWrapper);
        profileWrapper = (LinearLayout) view.findViewById(R.id.returnProfileWrapper);
        returnToProfileButton = (Button) view.findViewById(R.id.returnToProfile);

        progressBar = (ProgressBar) view.findViewById(R.id.inProgress);
        backButton = (AppCompatImageView) view.findViewById(R.id.ivBackButton);

        // Exactly one of the two return wrappers is visible, so the user sees just one way back.
        if(fromProfile)
        {
            signInWrapper.setVisibility(View.GONE);
            profileWrapper.setVisibility(View.VISIBLE);
        }
        else
        {
            signInWrapper.setVisibility(View.VISIBLE);
            profileWrapper.setVisibility(View.GONE);
        }

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("hostActivityInterface.popBackStack");
                // hostActivityInterface comes from BaseFragment and must be set before this click
                // can work.
                hostActivityInterface.popBackStack();
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptPasswordReset();
            }
        });

        returnToProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the hosting activity instead of popping the back stack.
                getActivity().finish();
            }
        });

        // These must be assigned before onStart, which registers authStateListener on
        // firebaseAuth.
        firebaseAuth = FirebaseAuth.getInstance();
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // The auth state callback only makes the getCurrentUser() call on the instance; it does not
                // touch the UI.
                firebaseAuth.getCurrentUser();
            }
        };
        // The back arrow goes through the activity's own back handling, not onBackPressed in this
        // fragment.
        backButton.setOnClickListener(this::goBack);
        return view;
    }
    private void goBack(View v) {
        // requireActivity throws IllegalStateException if the fragment is no longer attached.
        requireActivity().onBackPressed();
    }
    @Override
    public void invalidateField(EditText field){
        // The field is re-enabled before the error is shown so the user can correct it.
        field.setEnabled(true);
        field.setError(getString(R.string.required));
    }
    @Override
    public void validateField(EditText field){
        field.setError(null);
    }
    /**
     * Same as invalidateField but with the invalid-email message.
     */
    private void showEmailError(EditText field){
        field.setEnabled(true);
        field.setError(getString(R.string.invalid_email));
    }
    /**
     * Validates the email and then sends the reset request. At most one error can be counted, but
     * any error ends the method before a network call is made.
     */
    private void attemptPasswordReset(){
        int errors = 0;

        // The raw text is not trimmed, so "  " passes this length check and then fails the pattern
        // check below.
        if(emailField.getText().toString().length() <= 0){
            invalidateField(emailField);
            errors++;
        }else{
            if(android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()){
                validateField(emailField);
            }else{
                //Invalid Email
                showEmailError(emailField);
                errors++;
            }
        }

        if(errors > 0) {
            Toast.makeText(getContext(), getString(R.string.new_expense_correct_error_please),Toast.LENGTH_LONG).show();
            return;
        }

        // The progress bar is shown only after validation passes, so a rejected email never leaves
        // it spinning.
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        String email = emailField.getText().toString();
        // sendPasswordResetEmail is asynchronous. The callback runs later, possibly after the
        // fragment has been detached.
        firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // getContext is null once the fragment is detached, and then both toasts are
                // skipped, but the progress bar is still hidden.
                Context context = getContext();
                if(context != null && task.isSuccessful())
                {
                    Toast.makeText(context, "Email sent.", Toast.LENGTH_SHORT).show();
                }
                else if(context != null)
                {
                    Toast.makeText(context, "Failed sending email.", Toast.LENGTH_SHORT).show();
                }
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the listener is registered only while the fragment
        // is started.
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(authStateListener != null)
            firebaseAuth.removeAuthStateListener(authStateListener);

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }
}
