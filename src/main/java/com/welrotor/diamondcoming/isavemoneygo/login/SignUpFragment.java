/*
 * Builds the email sign-up screen and hands the other routes (Google, Facebook, Twitter, guest
 * login, sign-in page, terms and privacy pages) to the host LoginSignupActivity. onCreateView
 * binds the views. It also decides, from the host intent and the current Firebase user, whether an
 * anonymous guest account is being upgraded, and wires the click and text handlers. The sign-up
 * path runs createAccount first, which does local field checks and then an asynchronous
 * email-in-use lookup. It then runs startSignUp, which either links an email credential to the
 * anonymous user or creates a new email account and reports the result through onSignInResult. A
 * non-cancelable progress dialog covers the asynchronous part of that path.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import app.log.TaggedLogger;
import app.log.analytics.AnalyticsEvents;
import com.google.android.gms.tasks.Task;

public class SignUpFragment extends BaseFragment {
    private final String formCode = "ism043";

    ImageButton googleButton, facebookButton, twitterButton;
    // Firebase instance variables
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    Button privacyPolicyButton, termsButton;

    EditText emailField;
    EditText passwordField;

    Button signUpButton, signInButton, guestSignInButton;
    FbPreferences fbPreferences;
    /**
     * Defaults to true and is overwritten by the host intent's "first_time" extra when extras
     * exist; it is only forwarded to SignInFragment.
     */
    boolean firstTime = true;
    FirebaseFirestore firestore;
    TaggedLogger logger;
    MyPreferences preferences;

    LinearLayout termsLayout;
    LinearLayout loginLayout;
    ImageView backButton, hidePasswordToggle;
    CheckBox termsCheck;
    /**
     * Toggle state flipped by togglePasswordVisibility; it starts false, so the first tap switches
     * the field to plain text.
     */
    Boolean passwordHidden = false;
    /**
     * True only when the host intent carries extras and the current Firebase user is anonymous;
     * sign-up then attaches an email credential to that user instead of creating a separate
     * account.
     */
    boolean linkingAccount = false;

    public SignUpFragment() {
    }

    private void openPrivacyPolicy(View view) {
        LoginSignupActivity activity = (LoginSignupActivity) requireActivity();
        activity.openPrivacy(privacyPolicyButton.getText().toString());
    }

    private void openTerms2(View view) {
        LoginSignupActivity activity = (LoginSignupActivity) requireActivity();
        activity.openTerms(termsButton.getText().toString());
    }

    private void signInWithFacebook(View view) {
        AnalyticsEvents.logButtonPressed(FacebookSdk.getApplicationContext(), "facebook login");
        LoginSignupActivity activity = (LoginSignupActivity) requireActivity();
        activity.startFaceBookSignIn();
    }

    private void signInWithGoogle(View Button) {
        LoginSignupActivity activity = (LoginSignupActivity) requireActivity();
        activity.loginGoogle();
    }

    private void onSignUpClick(View Button) {
        createAccount();
    }

    private void continueAsGuest(View view) {
        LoginSignupActivity activity = (LoginSignupActivity) requireActivity();
        activity.guestLogin();
    }

    /**
     * Called when account creation completes. The dialog is dismissed first on both outcomes, so
     * the spinner never outlives the task. On success the now signed-in Firebase user is passed
     * with a fresh, empty User model to the activity's createUpdateUser. On failure a short toast
     * is shown and the task's exception is logged.
     */
    private void onSignInResult(ProgressDialog mProgressDialog, Task task) {
        mProgressDialog.dismiss();

        // If sign in fails, display a message to the user.
        if (!task.isSuccessful()) {
            Toast.makeText(requireActivity(), getString(R.string.authentication_failed), Toast.LENGTH_SHORT).show();
            Log.w("RegisterActivity", "signInWithEmail:failure", task.getException());
        } else {
            // User is signed in
            FirebaseUser user = auth.getCurrentUser();
            Log.d("RegisterActivity", "onAuthStateChanged");
            LoginSignupActivity activity = (LoginSignupActivity) requireActivity();
            activity.createUpdateUser(user, new User());
        }
    }

    /**
     * When passwordHidden is true, the icon becomes ic_hide, the flag clears and a
     * PasswordTransformationMethod masks the characters. Otherwise the icon becomes ic_visible,
     * the flag is set and a null method shows plain text. Example: from the initial false state,
     * one tap reveals the password and a second tap masks it again.
     */
    private void togglePasswordVisibility(ImageView hidePasswordToggle, EditText v) {
        PasswordTransformationMethod method = null;
        if (passwordHidden) {
            hidePasswordToggle.setImageResource(R.drawable.ic_hide);
            passwordHidden = false;
            method = new PasswordTransformationMethod();
        } else {
            hidePasswordToggle.setImageResource(R.drawable.ic_visible);
            passwordHidden = true;
        }
        v.setTransformationMethod(method);
        // Puts the cursor back at the end of the text after the transformation change.
        v.setSelection(v.getText().length());
    }

    /**
     * Registers a new email/password account; on success Firebase also signs that user in. The
     * listener is tied to the activity's lifecycle through the Tasks API.
     */
    private void signInWithEmail(String email, String password, ProgressDialog mProgressDialog) {
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(requireActivity(), task -> onSignInResult(mProgressDialog, task));
    }

    private void startSignUp() {
        // Non-cancelable spinner that blocks the form until one of the two branches below
        // dismisses it.
        final ProgressDialog mProgressDialog = new ProgressDialog(requireActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.show();

        // In the linking branch the spinner dialog is not cancelable and is dismissed when
        // linkAndLogin reports completion.
        if (linkingAccount) {
            // Built from the raw field text, which createAccount has already checked for format
            // and minimum length.
            AuthCredential authCredential = com.google.firebase.auth.EmailAuthProvider.getCredential(emailField.getText().toString(), passwordField.getText().toString());
            LoginSignupActivity activity = (LoginSignupActivity) requireActivity();
            // The callback's argument is not read; the dialog is dismissed whatever the linking
            // outcome.
            activity.linkAndLogin(authCredential, b -> mProgressDialog.dismiss());
        } else {
            // Not linking: a brand-new email account is created from the same field values.
            signInWithEmail(emailField.getText().toString(), passwordField.getText().toString(), mProgressDialog);
        }
    }


    @Override
    public boolean onBackPressed() {
        // Hides the soft keyboard before returning true to the base class's back handling.
        closeKeyboard();
        return true;
    }

    @Override
    public String getTagText() {
        return "null";
    }

    /**
     * Re-enables the field and shows an inline error; showInvalidEmail and showInvalidPassword
     * follow the same pattern with different messages.
     */
    private void showEmailInUse(EditText editText) {
        editText.setEnabled(true);
        editText.setError(getString(R.string.email_used));
    }

    private void showInvalidEmail(EditText editText) {
        editText.setEnabled(true);
        editText.setError(getString(R.string.invalid_email));
    }

    private void showInvalidPassword(EditText editText) {
        editText.setEnabled(true);
        editText.setError(getString(R.string.invalidate_password));
    }

    private void onTogglePasswordClick(View v) {
        togglePasswordVisibility(hidePasswordToggle, passwordField);
    }

    /**
     * Base-class hook used for an empty required field: re-enables it and shows the "required"
     * error.
     */
    @Override
    public void invalidateField(EditText v) {
        v.setEnabled(true);
        v.setError(getString(R.string.required));
    }

    @Override
    public void validateField(EditText v) {
        // A null error removes both the inline message and its icon; the text watchers call this
        // on every keystroke.
        v.setError(null);
    }

    private void signInWithTwitter(View v) {
        logger.debug("Twitter login");
        AnalyticsEvents.logButtonPressed(FacebookSdk.getApplicationContext(), "twitter login");
        LoginSignupActivity activity = (LoginSignupActivity) requireActivity();
        activity.loginTwitter();
    }

    private void goBack(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Checks both fields independently, so the user sees all errors at once, and only then
     * consults the user store. An empty email gets the "required" error; otherwise it must match
     * Patterns.EMAIL_ADDRESS. The password needs at least six characters: "abc12" (5) fails,
     * "abc123" (6) passes. Any error shows one long toast and stops before the lookup.
     */
    public void createAccount() {
        int errorCount = 0;
        if (emailField.getText().toString().length() <= 0) {
            invalidateField(emailField);
            errorCount++;
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            showInvalidEmail(emailField);
            errorCount++;
        } else {
            validateField(emailField);
        }

        if (passwordField.getText().toString().length() <= 5) {
            showInvalidPassword(passwordField);
            errorCount++;
        } else {
            validateField(passwordField);
        }

        if (errorCount > 0) {
            Toast.makeText(requireActivity(), getString(R.string.new_expense_correct_error_please), Toast.LENGTH_LONG).show();
            return;
        }

        FbUser user = new FbUser(firestore);
        // Asynchronous lookup. A true result leaves the user on the form with an email-in-use
        // error on the field; false starts the sign-up with the spinner.
        user.userEmailExist(emailField.getText().toString(), new OnEntryRead<Boolean>() {
            @Override
            public void onRead(Boolean data) {
                if (data) {
                    showEmailInUse(emailField);
                } else {
                    startSignUp();
                }
            }

            @Override
            public void onDelete(Boolean toDelete) {

            }

            @Override
            public void onError(ISAError error) {

            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.sign_up_fragment, container, false);
        // The first-time-logged-in preference is cleared as soon as this screen's view is built.
        preferences = new MyPreferences(FacebookSdk.getApplicationContext());
        preferences.setFirstTimeLoggedIn(false);
        logger = new TaggedLogger("RegisterActivity");
        logger.debug("onCreate...");
        signInButton = v.findViewById(R.id.buttonSignIn);
        termsCheck = v.findViewById(R.id.termsCheck);
        signUpButton = v.findViewById(R.id.buttonSignUp);
        emailField = v.findViewById(R.id.textEmail);
        passwordField = v.findViewById(R.id.textPassword);
        hidePasswordToggle = v.findViewById(R.id.hideUnHidePassword);
        hidePasswordToggle.setOnClickListener(this::onTogglePasswordClick);
        googleButton = v.findViewById(R.id.signGoogleButton);
        twitterButton = v.findViewById(R.id.signTwitterButton);
        termsLayout = v.findViewById(R.id.termsAndConditionLayout);
        loginLayout = v.findViewById(R.id.loginLayout);
        facebookButton = v.findViewById(R.id.signFacebookButton);
        guestSignInButton = v.findViewById(R.id.guestSignInButton);
        privacyPolicyButton = v.findViewById(R.id.privacyPolicy);
        termsButton = v.findViewById(R.id.termsAndCondition);
        backButton = v.findViewById(R.id.ivBackButton);
        firestore = FirebaseFirestore.getInstance();
        fbPreferences = new FbPreferences(firestore);
        // Reads the host activity's intent extras, not this fragment's arguments.
        Bundle bundle = requireActivity().getIntent().getExtras();
        if (bundle != null) {
            firstTime = bundle.getBoolean("first_time", true);
            // Both the extras and an anonymous current user are needed. Without extras the two
            // flags keep their defaults: firstTime true, linkingAccount false.
            linkingAccount = FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().isAnonymous();
        }
        // In linking mode the guest button and the sign-in layout are hidden, leaving only sign-up
        // and the social buttons.
        if (linkingAccount) {
            guestSignInButton.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
        } else {
            guestSignInButton.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
        }
        twitterButton.setOnClickListener(this::signInWithTwitter);
        backButton.setOnClickListener(this::goBack);
        privacyPolicyButton.setOnClickListener(this::openPrivacyPolicy);
        termsButton.setOnClickListener(this::openTerms2);
        facebookButton.setOnClickListener(this::signInWithFacebook);
        emailField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Clears any error on each keystroke, so messages from the last submit disappear as
            // soon as the user edits the field.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateField(emailField);
            }
        });
        googleButton.setOnClickListener(this::signInWithGoogle);
        passwordField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateField(passwordField);
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the sign-in page, forwarding firstTime under the same "first_time" key
                // through the new fragment's arguments.
                SignInFragment fragment = new SignInFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("first_time", firstTime);
                fragment.setArguments(bundle);
                LoginSignupActivity activity = (LoginSignupActivity) requireActivity();
                activity.addFragment(fragment);
            }
        });

        signUpButton.setOnClickListener(this::onSignUpClick);
        // Assigned here in onCreateView, which runs before onStart; onStart uses auth without a
        // null check.
        auth = FirebaseAuth.getInstance();
        // Registered in onStart and removed in onStop; its body takes no action on auth changes.
        authListener = firebaseAuth -> {
        };
        guestSignInButton.setOnClickListener(this::continueAsGuest);
        emailField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }
}
