/*
 * Sign-in screen: an email and password form with validation, a password visibility toggle, and
 * buttons for Google, Twitter and Facebook sign-in, registration, forgotten password, privacy
 * policy and terms. Most handlers log an analytics event and then pass the work to the host
 * activity cast to LoginSignupActivity, so this fragment must be hosted by that activity or the
 * cast throws ClassCastException. The forgot-password button goes through
 * hostActivityInterface.gotoFragment instead. passwordVisible carries the toggle state between
 * clicks and decides which icon and text masking the next click applies.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.facebook.FacebookSdk;

import app.log.TaggedLogger;
import app.log.analytics.AnalyticsEvents;

public class SignInFragment extends BaseFragment {

    EditText emailField;
    EditText passwordField;
    ImageView hidePasswordIcon;
    ImageButton googleButton;
    ImageButton twitterButton;
    ImageButton facebookButton;

    LinearLayout emailSignInWrapper;
    Button privacyButton;
    Button termsButton;
    AppCompatImageView backButton;


    TaggedLogger log;

    /**
     * Starts false, so the first toggle click shows the plain text and sets the visible icon.
     */
    boolean passwordVisible = false;
    public SignInFragment() {
    }
    @Override
    public String getTagText() {
        // Returns the four-letter string "null", not a null reference.
        return "null";
    }

    @Override
    public boolean onBackPressed() {
        closeKeyboard();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sign_in_fragment, container, false);

        // The logger tag here is a fixed string, unrelated to getTagText.
        log = new TaggedLogger("SignInToContinue");
        log.debug("onCreate...");

        emailField = (EditText) view.findViewById(R.id.inpEmail);
        passwordField = (EditText) view.findViewById(R.id.inpPassword);
        hidePasswordIcon = (ImageView) view.findViewById(R.id.hideUnHidePassword);
        googleButton = (ImageButton) view.findViewById(R.id.signGoogleButton);
        facebookButton = (ImageButton) view.findViewById(R.id.signFacebookButton);
        twitterButton = (ImageButton) view.findViewById(R.id.signTwitterButton);
        emailSignInWrapper = (LinearLayout) view.findViewById(R.id.emailPasswordSignInWrapper);

        privacyButton = (Button) view.findViewById(R.id.privacyPolicy);
        backButton = (AppCompatImageView) view.findViewById(R.id.ivBackButton);
        termsButton = (Button) view.findViewById(R.id.termsAndCondition);

        // Every listener is attached in onCreateView, so the handlers below can assume their
        // fields are already assigned.
        hidePasswordIcon.setOnClickListener(this::onTogglePasswordClicked);
        twitterButton.setOnClickListener(this::onTwitterClicked);
        facebookButton.setOnClickListener(this::onFacebookClicked);
        // These three views are kept as locals because only their click listeners are needed.
        Button signInButton = (Button) view.findViewById(R.id.btnLogin);
        TextView registerButton = (TextView) view.findViewById(R.id.register);
        TextView forgotPasswordButton = (TextView) view.findViewById(R.id.passwordForgot);

        registerButton.setOnClickListener(this::onRegisterClicked);
        forgotPasswordButton.setOnClickListener(this::onForgotPasswordClicked);
        backButton.setOnClickListener(this::onBackClicked);
        privacyButton.setOnClickListener(this::onPrivacyClicked);
        termsButton.setOnClickListener(this::onTermsClicked);
        signInButton.setOnClickListener(this::onEmailSignInClicked);
        googleButton.setOnClickListener(this::onGoogleSignInClicked);

        return view;
    }

    /**
     * Passes the button's visible text to the activity along with the request to open the privacy
     * page.
     */
    private void onPrivacyClicked(View v) {
        ((LoginSignupActivity) requireActivity()).openPrivacy(privacyButton.getText().toString());

    }

    /**
     * Passes the button's visible text to the activity along with the request to open the terms
     * page.
     */
    private void onTermsClicked(View v) {
        ((LoginSignupActivity) requireActivity()).openTerms(termsButton.getText().toString());

    }

    /**
     * Checks run in order: empty email, email format by Util.isEmailValid, empty password. The
     * first failure sets its error and returns. For example, with both fields empty only the email
     * error appears, and the password is checked on a later click.
     */
    private void onEmailSignInClicked(View v) {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        if( TextUtils.isEmpty(email) )
        {
            emailField.setError(getString(R.string.sign_in_email_empty));
            emailField.setFocusable(true);
            return;
        }
        if( !Util.isEmailValid(email) )
        {
            emailField.setError(getString(R.string.sign_in_wrong_email));
            emailField.setFocusable(true);
            return;
        }
        if( TextUtils.isEmpty(password) )
        {
            passwordField.setError(getString(R.string.sign_in_empty_password));
            passwordField.setFocusable(true);
            return;
        }
        // The analytics event is logged only after every check passes. The untrimmed email and
        // password then go to doLogin.
        AnalyticsEvents.logButtonPressed(FacebookSdk.getApplicationContext(), "email password login" );
        ((LoginSignupActivity) requireActivity()).doLogin(email, password);

    }

    /**
     * Google sign-in goes straight to the activity, with no analytics event or validation.
     */
    private void onGoogleSignInClicked(View v) {
        ((LoginSignupActivity) requireActivity()).loginGoogle();
    }

    /**
     * Flips passwordVisible and swaps the icon. Hiding restores the PasswordTransformationMethod
     * mask, while showing removes the transformation so the plain text appears.
     */
    private void togglePasswordVisibility(ImageView iv, EditText et) {
        if (passwordVisible) {
            iv.setImageResource(R.drawable.ic_hide);
            passwordVisible = false;
            et.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            iv.setImageResource(R.drawable.ic_visible);
            passwordVisible = true;
            et.setTransformationMethod(null);
        }
        // Puts the cursor back at the end of the text after the transformation change, so typing
        // continues where it left off.
        et.setSelection(et.getText().length());
    }

    private void onTogglePasswordClicked(View v) {
        log.debug("Set Hidden Password");
        // Logs the analytics event on every click, whichever way the toggle goes.
        AnalyticsEvents.logButtonPressed(FacebookSdk.getApplicationContext(), "toggle_password_hide" );
        togglePasswordVisibility(hidePasswordIcon, passwordField);
    }

    /**
     * Logs locally and to analytics, then lets the activity run the Twitter login flow.
     */
    private void onTwitterClicked(View v)
    {
        log.debug("Twitter login");
        AnalyticsEvents.logButtonPressed(FacebookSdk.getApplicationContext(), "twitter login" );
        ((LoginSignupActivity) requireActivity()).loginTwitter();
    }

    /**
     * Logs to analytics, then lets the activity start the Facebook sign-in flow.
     */
    private void onFacebookClicked(View v)
    {
        AnalyticsEvents.logButtonPressed(FacebookSdk.getApplicationContext(), "facebook login" );
        ((LoginSignupActivity) requireActivity()).startFaceBookSignIn();
    }

    /**
     * Logs two analytics events, a screen view and a button press, then hands a new SignUpFragment
     * to the activity's addFragment.
     */
    private void onRegisterClicked(View v) {
        AnalyticsEvents.logEmailSignupScreen(FacebookSdk.getApplicationContext());
        AnalyticsEvents.logButtonPressed(FacebookSdk.getApplicationContext(), "email password register" );
        SignUpFragment rf = new SignUpFragment();
        ((LoginSignupActivity) requireActivity()).addFragment(rf);
    }

    /**
     * Logs a screen view, then navigates through hostActivityInterface with the key "PASSWORD" and
     * an empty Bundle as arguments.
     */
    private void onForgotPasswordClicked(View v) {
        AnalyticsEvents.logPasswordRecoveryScreen(FacebookSdk.getApplicationContext());
        hostActivityInterface.gotoFragment("PASSWORD", new Bundle());
    }

    /**
     * Uses the activity's back handling, like the back arrow in the password reset screen.
     */
    private void onBackClicked(View v) {
        requireActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Adds nothing beyond the superclass behaviour.
        super.onDestroy();
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }
}
