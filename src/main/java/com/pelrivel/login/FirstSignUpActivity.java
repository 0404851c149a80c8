/*
 * Sign-in screen that turns a Google, Twitter or Facebook login into a Firebase AuthCredential and
 * passes it to firebaseAuth.signInWithCredential, logging failures and, for Twitter and Facebook,
 * showing a toast. Google starts an activity for result with RC_SIGN_IN; onActivityResult sends
 * that code to handleSignInResult and also forwards every result to the Twitter button and the
 * shared Facebook callbackManager. onCreate wires all views, callbacks and authStateListener,
 * which onStart and onStop hand to firebaseAuth. A true "sign_out" extra sets signOutPending, so
 * the listener's next signed-in call walks the user's provider entries to sign out once instead of
 * calling openSession.
 */
package com.pelrivel.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.FirebaseFirestore;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;

public class FirstSignUpActivity extends BaseActivity {

    /**
     * Request code given to startActivityForResult by the Google button; onActivityResult calls
     * handleSignInResult only for this code.
     */
    private static final int RC_SIGN_IN = 9001;


    private static String logTag = "SignInToContinue";

    private Button registerButton;
    private Button loginButton;


    private Button passwordForgotButton;

    /**
     * Set in onCreate from the "sign_out" extra and read by authStateListener, which clears it
     * after one sign-out pass.
     */
    boolean signOutPending = false;

    LoginButton facebookLoginButton;

    /**
     * Created in onCreate and shared by both Facebook callbacks; onActivityResult feeds it every
     * result, so it must exist before any result arrives.
     */
    CallbackManager callbackManager;

    GoogleSignInClient googleSignInClient;

    private TwitterLoginButton twitterLoginButton;

    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;


    private void openSession(FirebaseUser user) {


    }

    /**
     * Exchanges a Google account for a Firebase credential and signs in with it;
     * handleSignInResult calls it with null on failure, which the guard turns into a no-op.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        // A failed Google sign-in has no account to authenticate with
        if (acct == null) {
            return;
        }

        Log.d(logTag, "firebaseAuthWithGoogle:" + acct.v());

        // Only the ID-token argument of GoogleAuthProvider.getCredential is filled; the
        // access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.x(), null);
        // Passing this activity to addOnCompleteListener ties the listener to the activity's
        // lifecycle, as the Twitter path also does.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(@NonNull Task<Object> task) {
                        if (task.u()) {
                            Log.d(logTag, "signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.f();

                        } else {
                            // Failure here is only logged; unlike the Twitter and Facebook paths,
                            // no toast is shown.
                            Log.w(logTag, "signInWithCredential:failure", task.p());

                        }
                    }
                });
    }

    /**
     * Runs only from the delayed Runnable in authStateListener, 2000 ms after a google.com
     * provider entry is found during a pending sign-out.
     */
    private void signOut() {
        firebaseAuth.l();

        googleSignInClient.q();
        googleSignInClient.p();



    }

    /**
     * super runs first; a result with RC_SIGN_IN then goes to handleSignInResult, while every
     * result, whatever its request code, is also forwarded to the Twitter button and the Facebook
     * callbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Google activity

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> result = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(result);
        }

        //Twitter activity

        twitterLoginButton.onActivityResult(requestCode, resultCode, data);

        // Facebook activity

        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Unwraps the Google sign-in Task: a success passes the account to firebaseAuthWithGoogle, a
     * failure logs the status and passes null.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        try {
            // getResult(ApiException.class) throws the ApiException when the Task failed, jumping
            // to the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

        firebaseAuthWithGoogle(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(logTag, "signInResult:failed code=" + e.a());
        // Null makes firebaseAuthWithGoogle return at its guard, so nothing more happens after a
        // failed Google sign-in.
        firebaseAuthWithGoogle(null);

        }
    }


    /**
     * Called from the Twitter button's success callback; builds a Twitter credential from
     * session.a() and signs in, showing sign_in_failed on failure.
     */
    private void handleTwitterSession(TwitterSession session) {

        Log.d(logTag, "handleTwitterSession:" + session);

        AuthCredential credential = TwitterAuthProvider.getCredential(session.a().c, session.a().e);

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<Object>() {
            @Override
            public void onComplete(@NonNull Task<Object> task) {

                if (task.u()) {
                    Log.d(logTag, "handleTwitterSession:success");
                    FirebaseUser user = firebaseAuth.f();
                    Log.d(logTag, "handleTwitterSession:success::" + user.v());
                } else {
                    Log.w(logTag, "handleTwitterSession:failure", task.p());
                    // Inside the anonymous listener, this is the listener object, so the outer
                    // activity is named explicitly as the toast's context.
                    Toast.makeText(FirstSignUpActivity.this, getString(R.string.sign_in_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

        });

    }


    /**
     * Shared target of both Facebook callbacks registered in onCreate; only failure gets a
     * reaction, a long sign_in_fb_failed toast.
     */
    void handleFacebookAccessToken(AccessToken accessToken) {

        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.p());

        // No activity is passed here, so the listener is not tied to this activity's lifecycle,
        // and the toast uses the application context.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<Object>() {

            @Override
            public void onComplete(@NonNull Task<Object> task) {

                if (!task.u()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.sign_in_fb_failed), Toast.LENGTH_LONG).show();
                }
            }

        });
    }


    /**
     * Every field the other methods dereference (twitterLoginButton, callbackManager,
     * googleSignInClient, firebaseAuth, authStateListener) is assigned here, so they all depend on
     * onCreate having run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FirebaseAnalytics.getInstance(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_sign_up);


        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        actionBar.u(true);
        actionBar.A(getString(R.string.sign_in_title));
        actionBar.s(true);
        actionBar.w(R.drawable.ic_baseline_keyboard_backspace_24);


        // Must be assigned before setCallback below and before any onActivityResult call, which
        // forwards to it unconditionally.
        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login);

        firebaseAuth = FirebaseAuth.getInstance();


        // getExtras is null when the launching intent carried none; signOutPending then stays
        // false, as it does when "sign_out" is absent thanks to the false default.
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            Boolean sign_out = extras.getBoolean("sign_out", false);

            if (sign_out) {
                signOutPending =true;

            }
        }



        // Twitter Login

        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            // result.a goes to handleTwitterSession; a Twitter failure is only logged.
            @Override
            public void success(Result<TwitterSession> result) {

                Log.d(logTag, "twitterLogin:success" + result);
                handleTwitterSession(result.a);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.w(logTag, "twitterLogin:failure", exception);
            }
        });
        // Facebook Login
        callbackManager = CallbackManager.Factory.a();

       // This callback and the one registered on facebookLoginButton below both use
       // callbackManager, and each success sends loginResult.a() to handleFacebookAccessToken.
       LoginManager.e().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.w(logTag, "facebook:login:handle:success");
                handleFacebookAccessToken(loginResult.a());
            }

            @Override
            public void onCancel() {
                Log.w(logTag, "facebook:login:handle:cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.w(logTag, "facebook:handle:failure", exception);
           }
        });

       facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
        facebookLoginButton.setPermissions(Arrays.asList("read"));

        facebookLoginButton.registerCallback(callbackManager,  new FacebookCallback<LoginResult>() {
            @Override public void onSuccess(LoginResult loginResult) {
                Log.w(logTag, "facebook:login:success");

                handleFacebookAccessToken(loginResult.a());
            }

            @Override
            public void onCancel() {
                Log.w(logTag, "facebook:login:cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.w(logTag, "facebook:login:error");
            }
        });


        // Button listeners

        loginButton = (Button) findViewById(R.id.btnLogin);
        registerButton = (Button) findViewById(R.id.register);
        passwordForgotButton = (Button) findViewById(R.id.passwordForgot);


        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        passwordForgotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Switching to Login screen

                Intent i = new Intent(FirstSignUpActivity.this, SignInToContinueActivity.class);
                // No "sign_out" extra is added, so SignInToContinueActivity skips its signOut
                // redirect and just shows its layout.
                startActivity(i);

            }
        });

        // Bouton Google

        SignInButton googleButton = (SignInButton) findViewById(R.id.sign_in_button);
        googleButton.setSize(SignInButton.SIZE_STANDARD);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.r)
                .b()
                .a();


        googleSignInClient = GoogleSignIn.getClient(this, gso);

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with RC_SIGN_IN so onActivityResult can pick the result out and pass it
                // to handleSignInResult.
                Intent signInIntent = googleSignInClient.o();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        FirebaseFirestore.g();


        firebaseAuth = FirebaseAuth.getInstance();

        //This is a function which will called whenever there will be a change in the user authentication state

        authStateListener = new FirebaseAuth.AuthStateListener() {
            // Branches on the user from auth.f(): null only logs, non-null with signOutPending
            // runs the sign-out pass, otherwise openSession gets the user.
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth auth) {
                Log.d(logTag, "onAuthStateChanged:user");


                 FirebaseUser user = auth.f();



                if (user != null) {
                    Log.d(logTag, "onAuthStateChanged:valid:user");

                    // User is signed in
                    if (signOutPending) {
                        Log.d(logTag, "onAuthStateChanged:user:sign:out");

                        // Walks each UserInfo entry of the current user; the decision below is
                        // made per entry, not once for the user.
                        for (UserInfo userInfo : FirebaseAuth.getInstance().f().r()) {

                            // Google accounts are signed out after a delay instead
                            boolean delayedSignOut = false;

                            // An entry whose l() contains "google.com" gets a non-cancelable
                            // spinner and a delayed signOut instead of an immediate one.
                            if (userInfo.l().contains("google.com")) {


                                final ProgressDialog progress =
                                        new ProgressDialog(FirstSignUpActivity.this);
                                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progress.setCancelable(false);
                                progress.setMessage(getString(R.string.please_wait));
                                progress.show();

                                // 2 seconds times 1000 gives the 2000 ms that postDelayed expects.
                                int secondsDelayed = 2;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.dismiss();
                                        signOut();
                                    }
                                }, secondsDelayed * 1000);

                                // Set only for this entry; it skips the immediate call below for
                                // the google.com entry alone.
                                delayedSignOut = true;
                            }

                            // A "facebook.com" entry also calls LoginManager.e().m(); it is not
                            // delayed, so the check below still calls l() for it.
                            if (userInfo.l().contains("facebook.com")) {
                                LoginManager.e().m();


                            }

                            // delayedSignOut is reset on each iteration, so with one google.com
                            // entry and one other entry, the google.com entry schedules the 2000
                            // ms signOut while the other calls l() at once.
                            if (!delayedSignOut) {
                                FirebaseAuth.getInstance().l();
                            }



                        }
                        // Cleared right after the loop, before any scheduled 2000 ms signOut has
                        // run, so a later callback with a non-null user goes to openSession.
                        signOutPending = false;

                    } else {

                        openSession(user);

                    }


                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_not_found), Toast.LENGTH_LONG);
                    Log.d(logTag, "onAuthStateChanged:failed:login");


                }
            }
        };


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no break after finish(), so the home case still falls through to
        // super.onOptionsItemSelected.
        switch (item.getItemId()) {

            case android.R.id.home :
                finish();


        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Pairs with firebaseAuth.g in onStop; both get the same authStateListener built in
        // onCreate.
        firebaseAuth.d(authStateListener);

    }

    @Override
    public void  onStop() {
        super.onStop();

        FirebaseAuth.AuthStateListener listener = authStateListener;
        if (listener != null) {

            firebaseAuth.g(authStateListener);
        }
    }

}
