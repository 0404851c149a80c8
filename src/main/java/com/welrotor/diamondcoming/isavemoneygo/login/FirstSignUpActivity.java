/*
 * Signs a user in with Google, Facebook or Twitter, or sends them to the email login, registration
 * or password recovery screens. Each provider callback turns its token into a Firebase credential
 * and signs in, but success does not move on by itself. The auth state listener, attached in
 * onStart and removed in onStop, sees the signed-in user and calls openSession. openSession reads
 * or creates the Firestore profile, then loadUserPreferences reads or creates the preferences,
 * stores them locally, pushes the messaging token and starts MainActivity. When launched with the
 * "sign_out" extra, the listener instead signs the current user out once.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnDocRead;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Preferences;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.pelrivel.login.SignInToContinueActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Calendar;

public class FirstSignUpActivity extends BaseActivity {

    private Button btnLogin;
    private Button btnPasswordForgot;
    private Button btnRegister;

    /**
     * Shared log tag for every message in this activity except doLogin's failure trace, which logs
     * under "LoginTrace".
     */
    private static String TAG = "SignInToContinue";


    //Google
    private static final int RC_SIGN_IN = 9001;
    /**
     * Clicking it starts the Google sign-in intent with RC_SIGN_IN, which is the code
     * onActivityResult checks to pick out the Google result.
     */
    SignInButton signInButton;

    //Facebook
    LoginButton loginFaceBook;
    /**
     * Created in onCreate and registered with both the LoginManager callback and the Facebook
     * button callback. onActivityResult forwards to it every result whose request code is not
     * RC_SIGN_IN.
     */
    CallbackManager callbackManager;

    //Twitter
    private TwitterLoginButton mLoginTwitter;

    // [START declare_auth]
    private FirebaseAuth mAuth;
    private String mID = "ism018";
    /**
     * Built in onCreate, registered in onStart and removed in onStop. It is the single point that
     * either opens a session or runs the sign-out pass.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    // [END declare_auth]
    GoogleApiClient mGoogleApiClient;

    /**
     * Set from the "sign_out" launch extra and cleared after the first sign-out pass, so later
     * auth changes that carry a user go to openSession again.
     */
    boolean isSignOutNow=false;

    //Color
    int mActionBarColor;
    /**
     * Filled by setDrawable from the stored theme choice.
     */
    private Drawable mDrawable;
    /**
     * Created first in onCreate, because setTheme needs it before super.onCreate. It also holds
     * the uid that later Firestore updates are keyed by.
     */
    private MyPreferences myPreferences;
    /**
     * Used only to patch missing date or time formats in an existing remote preferences document.
     */
    FbPreferences mFbPreferences;

    //Database
    FirebaseFirestore mDatabase;
    /**
     * Builds the first profile for a Firebase user, logs a SIGN_UP analytics event with the
     * provider, writes the profile, then continues to the same preference loading as a returning
     * user. The provider defaults to "firebase" and is replaced by the matching social provider
     * entry. For a user whose provider data holds entries "firebase" and "google.com", provider
     * ends as "google.com" and first_name as the display name.
     */
    private void createUser(FirebaseUser user){

        FbUser userRepository=new FbUser(mDatabase);
        User uProfile=new User();
        uProfile.gid=user.getUid();
        uProfile.email=user.getEmail();
        uProfile.provider="firebase";
        // Every entry is checked and the loop never breaks, so a later matching entry overwrites
        // an earlier one. first_name is only assigned when a Google, Facebook or Twitter entry
        // matches.
        for (UserInfo profile : user.getProviderData()) {
            if (profile.getProviderId().contains("google.com")) {
                uProfile.provider = "google.com";
                uProfile.first_name=user.getDisplayName();
            }else if (profile.getProviderId().contains("facebook.com")) {
                uProfile.provider = "facebook.com";
                uProfile.first_name=user.getDisplayName();
            }else if (profile.getProviderId().contains("twitter.com")) {
                uProfile.provider = "twitter.com";
                uProfile.first_name=user.getDisplayName();
            }
        };
        Log.d(TAG, "createUser provider: "+uProfile.provider);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, uProfile.provider);
        eventLog(FirebaseAnalytics.Event.SIGN_UP, bundle);

        // The profile passed on carries the id returned by write, not the uid assigned above.
        uProfile.gid=userRepository.write(uProfile);
        Log.v(TAG,"User Profile: "+uProfile.toMap().toString());

        loadUserProfile(uProfile);

    }
    /**
     * Exchanges the Google ID token for a Firebase sign-in. Success only logs, because the auth
     * state listener receives the new user and opens the session. Failure shows a toast and leaves
     * the user on this screen.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Only the ID token is given; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());

                            Toast.makeText(FirstSignUpActivity.this, getString(R.string.sign_in_auth_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Toma una TwitterSession y autentica al usuario en Firebase
     */
    private void handleTwitterSession(TwitterSession session) {
        // Builds the Firebase credential from the Twitter token and secret pair. As with Google, a
        // successful sign-in is picked up by the auth state listener rather than handled here.
        Log.d(TAG, "handleTwitterSession:" + session);
        AuthCredential credential = TwitterAuthProvider.getCredential(
                session.getAuthToken().token, session.getAuthToken().secret);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "handleTwitterSession:success");
                            FirebaseUser mUser = mAuth.getCurrentUser();
                            Log.d(TAG, "handleTwitterSession:success::" + mUser.getUid());
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "handleTwitterSession:failure", task.getException());
                            Toast.makeText(FirstSignUpActivity.this,
                                getString(R.string.sign_in_failed),
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * A null user returns before anything is stored. The email and uid are saved locally before
     * the profile lookup, because later steps read the uid from myPreferences, not from the user
     * object. These include the preference patches, the token update and account creation.
     */
    private void openSession(final FirebaseUser user){
        if (user==null){
            return;
        }
        myPreferences.setUserEmail(user.getEmail());
        myPreferences.setUserIdentifier(user.getUid());

        FbUser userRepository=new FbUser(mDatabase);
        Log.d(TAG, "openSession userGid: "+user.getUid());

        // The lookup is keyed by the Firebase uid. A profile without gid means this is the user's first
        // sign-in, so a profile is created instead of loaded. Read errors are ignored, so nothing
        // is loaded or created for them.
        userRepository.get(user.getUid(), new OnDocRead<User>() {
            @Override
            public void onRead(User item) {
                // A profile read back with a gid is a returning user; a LOGIN analytics event is
                // logged with the provider stored in that profile.
                if (item.gid!=null){
                    Log.d(TAG, "loadUserProfile userGid: "+item.gid);
                    loadUserProfile(item);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.METHOD, item.provider);
                    eventLog(FirebaseAnalytics.Event.LOGIN, bundle);

                }else{
                    Log.d(TAG, "createUser userGid: "+user.getUid());
                    createUser(user);
                }
            }

            @Override
            public void onError(ISAError error) {
                // A read failure reuses the Google auth failure message and leaves the user on
                // this screen.
                Toast.makeText(FirstSignUpActivity.this, getString(R.string.sign_in_auth_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });


    }
    /**
     * Resets mDatabase to the Firestore instance, saves the token in a fresh preferences object
     * and writes it to the user document. The document is keyed by the uid that openSession stored
     * locally, so this must run after openSession.
     */
    private void sendRegistrationToServer(final String token) {
        this.mDatabase= FirebaseFirestore.getInstance();
        MyPreferences prefs=new MyPreferences(getApplicationContext());
        FbUser preferencesRepository=new FbUser(this.mDatabase);
        prefs.setToken(token);
        preferencesRepository.updateToken(prefs.getUserIdentifier(),token);

    }
    /**
     * Writes three zero-balance accounts for the stored user: type 2 "Credit", type 3 "Debit" and
     * type 4 "Cash". Each is stamped with insert_date in whole seconds; integer division drops the
     * milliseconds, so 1500 ms becomes 1. The created flag is set after all three writes are
     * issued.
     */
    public void createFinancialAccounts(){
        FbAccount accountRepository=new FbAccount(mDatabase);

        Account accountCredit=new Account();
        // The owner id comes from myPreferences, so this relies on openSession having stored the
        // uid first.
        accountCredit.user_gid=myPreferences.getUserIdentifier();
        accountCredit.type= 2;
        accountCredit.name="Credit";
        accountCredit.balance=0.0;
        accountCredit.insert_date=(int)(Calendar.getInstance().getTimeInMillis()/1000);

        accountRepository.write(accountCredit);

        Account accountDebit=new Account();
        accountDebit.user_gid=myPreferences.getUserIdentifier();
        accountDebit.type= 3;
        accountDebit.name="Debit";
        accountDebit.balance=0.0;
        accountDebit.insert_date=(int)(Calendar.getInstance().getTimeInMillis()/1000);

        accountRepository.write(accountDebit);

        Account accountCash=new Account();
        accountCash.user_gid=myPreferences.getUserIdentifier();
        accountCash.type= 4;
        accountCash.name="Cash";
        accountCash.balance=0.0;
        accountCash.insert_date=(int)(Calendar.getInstance().getTimeInMillis()/1000);

        accountRepository.write(accountCash);

        myPreferences.setCreatedAccount(true);
    }
    /**
     * Theme choices 1, 2 and 3 map to action_bar_1, action_bar_2 and action_bar_3, and any other
     * value maps to the default action_bar. On API 23 and above the two-argument getDrawable with
     * a null theme is used; older versions use the single-argument form.
     */
    private void setDrawable(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (myPreferences.getChooseTheme()==1){
                this.mDrawable = getResources().getDrawable(R.drawable.action_bar_1, null);
            }else if (myPreferences.getChooseTheme()==2){
                this.mDrawable = getResources().getDrawable(R.drawable.action_bar_2, null);
            }else if (myPreferences.getChooseTheme()==3){
                this.mDrawable = getResources().getDrawable(R.drawable.action_bar_3, null);
            }else{
                this.mDrawable = getResources().getDrawable(R.drawable.action_bar, null);
            }
        }
        else
        {
            if (myPreferences.getChooseTheme()==1){
                this.mDrawable = getResources().getDrawable(R.drawable.action_bar_1);
            }else if (myPreferences.getChooseTheme()==2){
                this.mDrawable = getResources().getDrawable(R.drawable.action_bar_2);
            }
            else if(myPreferences.getChooseTheme()==3){
                this.mDrawable = getResources().getDrawable(R.drawable.action_bar_3);
            }else{
                this.mDrawable = getResources().getDrawable(R.drawable.action_bar);
            }
        }
    }

    /**
     * Signs out of Firebase first, then out of the Google sign-in client.
     */
    private void signOut(){
        mAuth.signOut();
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
    }
    /**
     * Reads the preferences document for the user's gid. An existing one gets its id and email
     * filled in, and any missing formats are patched locally and remotely. A missing one is
     * created with language-default formats and theme 3, then written. Either way the values are
     * pushed into local preferences, the messaging token is sent, and MainActivity starts. All of
     * this runs inside the read callback, so navigation waits for the read.
     */
    void loadUserPreferences(final User oUser){

        final FbPreferences fbPreferences=new FbPreferences(this.mDatabase);

        fbPreferences.get(oUser.gid, new FbPreferences.OnReadUserPreferences() {
            @Override
            public void onPreferenceRead(Preferences pref) {
                if (pref!=null){

                    pref.gid=pref.prefUserIdentifier=oUser.gid;
                    pref.prefUserEmail=oUser.email;
                    // Null and empty are treated alike. For example, dateFormat "" becomes the
                    // language default string, and the remote "dateFormat" field is updated under
                    // the locally stored uid.
                    if (pref.dateFormat==null || (pref.dateFormat!=null && pref.dateFormat.equals(""))){

                        pref.dateFormat=getString(R.string.date_format_lang);
                        mFbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"dateFormat",pref.dateFormat);
                    }
                    if (pref.timeFormat==null || (pref.timeFormat!=null && pref.timeFormat.equals(""))){
                        pref.timeFormat=getString(R.string.time_format_lang);
                        mFbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"timeFormat",pref.timeFormat);
                    }
                    // init receives the local preference store before saveValuesToPreferences
                    // writes the map; both branches keep this order.
                    pref.init(myPreferences);
                    pref.saveValuesToPreferences(pref.toMap());
                }else{
                    pref=new Preferences();
                    pref.gid=pref.prefUserIdentifier=oUser.gid;
                    pref.prefUserEmail=oUser.email;
                    pref.dateFormat=getString(R.string.date_format_lang);
                    pref.timeFormat=getString(R.string.time_format_lang);
                    pref.prefThemeChoose=3;
                    fbPreferences.write(pref);
                    pref.init(myPreferences);
                    pref.saveValuesToPreferences(pref.toMap());
                }
                // The token can be null when none is available yet; in that case neither the local
                // copy nor the server is updated.
                String token= FirebaseInstanceId.getInstance().getToken();
                if (token != null) {
                    myPreferences.setToken(token);
                    sendRegistrationToServer(token);

                }

                // Finishing before starting MainActivity removes this screen from the back stack,
                // so Back from the main screen does not return here.
                finish();
                FirstSignUpActivity.this.startActivity(new Intent(FirstSignUpActivity.this, MainActivity.class));
            }
        });
    }

    /**
     * New and returning users both reach preference loading through this single entry point.
     */
    public void loadUserProfile(final User oUser){
            loadUserPreferences(oUser);

    }
    /**
     * Shows a non-cancelable spinner until Firebase email sign-in completes, and dismisses it on
     * both outcomes. Failure shows a toast and logs the exception message. Success needs no
     * handling here, because the auth state listener opens the session.
     */
    void doLogin(String email,String password){

        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();
        mAuth.signInWithEmailAndPassword(email,password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {

                if(!task.isSuccessful())
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.sign_in_incorrect),Toast.LENGTH_LONG).show();
                    Log.v("LoginTrace",task.getException().getLocalizedMessage());

                }
                dialog.dismiss();
            }



        });
    }

    /**
     * Exchanges the Facebook access token for a Firebase sign-in. Only failure is handled here,
     * with a toast; success reaches openSession through the auth state listener.
     */
    void handleFacebookAccessToken(AccessToken token) {

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {

                if(!task.isSuccessful())
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.sign_in_fb_failed),Toast.LENGTH_LONG).show();

                }

            }



        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Log.d(TAG, "firebaseAuthWithGoogle:result");
            // A successful result moves on to Firebase authentication. Otherwise a toast is shown
            // and the status is logged.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                firebaseAuthWithGoogle(result.getSignInAccount());
            }else {
                Toast.makeText(this, getString(R.string.sign_in_gle_failed), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "firebaseAuthWithGoogle:error: "+result.getStatus().toString());
            }
            return ;
        }
        // Pass the activity result to the Twitter login button.
        mLoginTwitter.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Order matters here: preferences and analytics are set up before setTheme, and setTheme runs
     * before super.onCreate and setContentView so the theme applies to the inflated views. After
     * that come the toolbar, the provider callbacks, the buttons, Firestore and finally the auth
     * state listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myPreferences=new MyPreferences(getApplicationContext());
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setTheme(myPreferences);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_sign_up);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.sign_in_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        mLoginTwitter = (TwitterLoginButton) findViewById(R.id.twitter_login);
        // Inicializar la auntenticaION Firebase
        mAuth = FirebaseAuth.getInstance();
        // Extras may be absent; a missing "sign_out" key counts as false.
        Bundle getIntentExtras=getIntent().getExtras();
        if (getIntentExtras!=null){
            if (getIntentExtras.getBoolean("sign_out",false)){
                isSignOutNow=true;
            }
        }

        // Twitter success hands its session to handleTwitterSession; failure is only logged.
        mLoginTwitter.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Los inicios de sesion del Twitter fueron exitosos, maneja la sesion del Twitter
                Log.d(TAG, "twitterLogin:success" + result);
                handleTwitterSession(result.data);

            }

            @Override
            public void failure(TwitterException exception) {
                Log.w(TAG, "twitterLogin:failure", exception);
            }
        });
        // The manager must exist before either Facebook callback is registered. Both success paths
        // call handleFacebookAccessToken, and cancel and error only log.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.w(TAG, "facebook:login:handle:success");
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.w(TAG, "facebook:login:handle:cancel");

            }

            @Override
            public void onError(FacebookException exception) {
                Log.w(TAG, "facebook:handle:failure", exception);
            }
        });

        loginFaceBook = (LoginButton)findViewById(R.id.login_button);
        // The Facebook login asks for the email permission.
        loginFaceBook.setReadPermissions("email");

        loginFaceBook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.w(TAG, "facebook:login:success");
                handleFacebookAccessToken(loginResult.getAccessToken());
            }


            @Override
            public void onCancel() {
                Log.w(TAG, "facebook:login:cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.w(TAG, "facebook:login:error");
            }
        });


        btnLogin=(Button)findViewById(R.id.btnLogin);
        btnRegister=(Button)findViewById(R.id.register);
        btnPasswordForgot=(Button)findViewById(R.id.passwordForgot);
        // Register finishes this activity before opening RegisterActivity. Password recovery opens
        // LoginSignupActivity with GOTO set to PASSWORD and keeps this screen on the back stack.
        // Login opens SignInToContinueActivity.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(FirstSignUpActivity.this, RegisterActivity.class);
                startActivity(intent);

            }
        });
        btnPasswordForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FirstSignUpActivity.this, LoginSignupActivity.class);
                intent.putExtra(LoginSignupActivity.GOTO, LoginSignupActivity.PASSWORD);
                startActivity(intent);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FirstSignUpActivity.this, SignInToContinueActivity.class);
                startActivity(intent);
            }
        });

        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);


        // Configurar Inicios de sesion de Google lo requiren opciones
        // GoogleSignInOptions objeto dnde indices de inicio de sesion seran solicitados.
        // En este ejemplo, solicitaremos sencillamente E-mail de usuario
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();


        // Establecer onClickListener para que llamen.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so onActivityResult can recognize it by RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        });


        //Base de datos
        this.mDatabase= FirebaseFirestore.getInstance();
        // Built on the same Firestore instance as mDatabase.
        mFbPreferences=new FbPreferences(this.mDatabase);


        // Inicializar funciones de Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // [START auth_state_listener]
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // A null user only logs. With a user, sign-out mode runs the per-provider sign-out
                // pass; otherwise openSession loads or creates the profile.
                final FirebaseUser user = firebaseAuth.getCurrentUser();
                Log.d(TAG, "onAuthStateChanged:user");
                if (user != null) {
                    Log.d(TAG, "onAuthStateChanged:valid:user");
                    if (isSignOutNow){
                        Log.d(TAG, "onAuthStateChanged:user:sign:out");

                        // The google flag is reset for each provider entry. An entry containing
                        // "google.com" shows a spinner and calls signOut after a delay. A
                        // "facebook.com" entry also logs out of the Facebook SDK. Every entry that
                        // is not Google signs out of Firebase immediately.
                        for (UserInfo profile : FirebaseAuth.getInstance().getCurrentUser().getProviderData()){
                            boolean google=false;
                            if (profile.getProviderId().contains("google.com")){
                                google=true;


                                    final ProgressDialog progress = new ProgressDialog(FirstSignUpActivity.this);
                                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progress.setCancelable(false);
                                    progress.setMessage(getString(R.string.please_wait));
                                    progress.show();

                                final Handler handler = new Handler();
                                final Runnable r = new Runnable() {
                                    public void run() {
                                        progress.dismiss();
                                        signOut();
                                    }
                                };

                                // The spinner stays up for 2000 ms, after which it is dismissed
                                // and signOut runs on the main thread's handler.
                                handler.postDelayed(r, 2000);
                            }
                            if (profile.getProviderId().contains("facebook.com")){
                                LoginManager.getInstance().logOut();
                            }
                            if (!google){
                                    FirebaseAuth.getInstance().signOut();
                            }
                        }
                        // Cleared only after the loop, so every provider entry in this pass is
                        // handled in sign-out mode.
                        isSignOutNow=false;


                    }else{
                        openSession(user);
                    }


                } else {
                    Toast.makeText(getApplicationContext(),getString(R.string.user_not_found),1);
                    Log.d(TAG, "onAuthStateChanged:failed:login");
                }
            }

        };
        // [END auth_state_listener]



    }

    private void setRecentBudget(){
        FbUser userRepository=new FbUser(this.mDatabase);
    }




    /**
     * The toolbar's home arrow finishes this screen; the event is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Firebase calls the listener once on registration with the current user, so an already
        // signed-in user goes straight to openSession, or to sign-out mode.
        mAuth.addAuthStateListener(mAuthListener);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener here stops auth callbacks from reaching this activity while it is
        // stopped.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
}
