/*
 * Asks the signed-in Firebase user to re-enter credentials and re-authenticates them.
 * onCreateDialog fills and locks the email from the current user and routes the sign-in button to
 * attemptSignIn. That method validates both fields, shows a loading state and calls
 * reauthenticate; the completion callback reports success to the host through the
 * interactionListener set in BaseForm, and restores the controls whatever the outcome.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class AuthenticationDialog extends BaseForm {
    public static AuthenticationDialog newInstance(Bundle args) {
        AuthenticationDialog fragment = new AuthenticationDialog();
        fragment.setArguments(args);
        return fragment;
    }
    DatabaseReference database;
    AlertDialog.Builder dialogBuilder;
    RelativeLayout rootLayout;
    private FirebaseAuth auth;
    TextInputLayout emailLayout;
    EditText emailField;
    TextInputLayout passwordLayout;
    EditText passwordField;
    Button signInButton, cancelButton;
    TextView signInFailedText, loadingText;

    ViewGroup buttonBlock;

    /**
     * Checks both fields before returning so every error shows at once; the Firebase call starts
     * only when no error was found.
     */
    private void attemptSignIn() {
        // Email adds at most 1 (empty or malformed) and an empty password adds 1, so empty email
        // plus empty password gives 2, and a well-formed email with any password gives 0.
        int errCount = 0;
        signInFailedText.setVisibility(View.GONE);
        if (emailField.getText().toString().length() <= 0) {
            errCount = 1;
            invalidateField(emailLayout);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            errCount = 1;
            invalidateEmail(emailLayout);
        } else
            validateField(emailLayout);
        if (passwordField.getText().toString().length() <= 0) {
            errCount++;
            invalidateField(passwordLayout);
        } else
            validateField(passwordLayout);
        if (errCount > 0)
            return;
        // Hiding the buttons prevents a second submit while the request is pending, and the
        // password field cannot be edited meanwhile.
        buttonBlock.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        passwordField.setEnabled(false);
        FirebaseAuth.getInstance().getCurrentUser()
                .reauthenticate(EmailAuthProvider.getCredential(emailField.getText().toString(), passwordField.getText().toString()))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Failure only reveals the error text; the dialog stays open so the user
                        // can try again.
                        if (!task.isSuccessful()) {
                            signInFailedText.setVisibility(View.VISIBLE);
                        } else {
                            Log.v("AuthenticationDialog", "User re-authenticated.");
                            Bundle bundle = new Bundle();
                            // The host activity receives this bundle, with action 110, through
                            // onFragmentInteraction.
                            bundle.putInt("action", 110);
                            interactionListener.onFragmentInteraction(bundle);
                            // The dialog may already be gone when the asynchronous callback
                            // arrives, hence the null check before cancelling.
                            if (getDialog() != null)
                                getDialog().cancel();
                        }
                        // Runs on both branches, so after a failure the user gets the buttons and
                        // an editable password back.
                        buttonBlock.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.GONE);
                        passwordField.setEnabled(true);
                    }
                });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new AlertDialog.Builder(getActivity());

        rootLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_authentication, null);
        emailLayout = rootLayout.findViewById(R.id.textEmailLayout);
        emailField = rootLayout.findViewById(R.id.textEmail);
        passwordLayout = rootLayout.findViewById(R.id.textPasswordLayout);
        passwordField = rootLayout.findViewById(R.id.textPassword);
        signInButton = rootLayout.findViewById(R.id.buttonSignIn);
        cancelButton = rootLayout.findViewById(R.id.cancel);
        signInFailedText = rootLayout.findViewById(R.id.sign_in_failled);
        loadingText = rootLayout.findViewById(R.id.loading);

        buttonBlock = rootLayout.findViewById(R.id.buttonBlock);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user the email stays editable; with one, the address is fixed so only
        // the password is entered for that account.
        if (currentUser != null) {
            emailField.setText(currentUser.getEmail());
            emailField.setEnabled(false);
        }
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignIn();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });

        database = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();

        dialogBuilder.setView(rootLayout);
        return dialogBuilder.create();
    }
}
