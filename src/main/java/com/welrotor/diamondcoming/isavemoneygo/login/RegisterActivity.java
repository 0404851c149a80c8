/*
 * Runs the sign-up screen: it checks the name, email and password fields, asks FbUser whether the
 * email is already registered, and then creates a Firebase Auth account. Success is not handled in
 * the completion callback. It arrives through the auth state listener, which is registered in
 * onStart and removed in onStop. That listener writes a User record, loads or creates the user's
 * stored Preferences, saves the messaging token, and then replaces this screen with MainActivity.
 * The "first_time" extra received at launch is passed on to the sign-in screen when the user
 * switches to it.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.models.Preferences;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.pelrivel.login.SignInToContinueActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

public class RegisterActivity extends BaseActivity {



    /**
     * Widget references bound in onCreate by findViewById; each TextInputLayout wraps the EditText
     * of the same name and is where error messages are shown.
     */
    Button mButtonSignIn, mButtonSignUp;
    EditText mTextEmail, mTextPassword, mTextName;
    TextInputLayout mTextEmailLayout, mTextPasswordLayout, mTextNameLayout;
    FirebaseFirestore mDatabase;
    List<Integer> imageList;
    private GoogleApiClient client;
    private FirebaseAuth mAuth;
    /**
     * Created in onCreate, attached in onStart and detached in onStop, so sign-in events reach it
     * only while the activity is visible.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    private static final String TAG = "RegisterActivity";
    private String mID = "ism043";
    private Drawable mDrawable;
    FbPreferences mFbPreferences;
    MyPreferences myPreferences;


    int mActionBarColor;



    /**
     * Stays true unless the launching intent carries a "first_time" extra; the sign-in button
     * forwards it.
     */
    boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is read from MyPreferences and applied before super.onCreate and
        // setContentView, so the inflated views pick it up.
        myPreferences = new MyPreferences(getApplicationContext());
        setTheme(myPreferences);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Reference to the new Toolbar added in the layout
        Toolbar toolBar = findViewById(R.id.my_toolbar);
        // The toolbar colour comes from the same preferences as the theme, keeping them
        // consistent.
        toolBar.setBackgroundColor(setToolbarColor(getResources(), myPreferences));
        // Set the new toolbar to act as app main action bar
        setSupportActionBar(toolBar);
        // Not null here because setSupportActionBar was called on the line before.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setTitle(getString(R.string.title_signup));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        mButtonSignIn = (Button) findViewById(R.id.buttonSignIn);
        mButtonSignUp = (Button) findViewById(R.id.buttonSignUp);
        mTextNameLayout = (TextInputLayout) findViewById(R.id.textNameLayout);
        mTextName = (EditText) findViewById(R.id.textName);
        mTextEmailLayout = (TextInputLayout) findViewById(R.id.textEmailLayout);
        mTextEmail = (EditText) findViewById(R.id.textEmail);
        mTextPasswordLayout = (TextInputLayout) findViewById(R.id.textPasswordLayout);
        mTextPassword = (EditText) findViewById(R.id.textPassword);
        mDatabase = FirebaseFirestore.getInstance();
        mFbPreferences = new FbPreferences(mDatabase);

        // Extras are null when the activity is started without a bundle; getBoolean also falls
        // back to true when the key is absent.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            isFirstTime = extras.getBoolean("first_time",true);
        }


        mTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the email clears its error. Errors only come back on the next
                // createAccount call.
                validateField(mTextEmailLayout);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same for the password field: typing clears the error set by invalidatePassword.
                validateField(mTextPasswordLayout);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mButtonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The screen finishes first and then opens the sign-in activity with the current
                // isFirstTime, so back navigation does not return here.
                finish();
                Intent registerActivity = new Intent(RegisterActivity.this, SignInToContinueActivity.class);
                Bundle args = new Bundle();
                args.putBoolean("first_time", isFirstTime);
                registerActivity.putExtras(args);
                startActivity(registerActivity);

            }
        });

        mButtonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });

        mAuth = FirebaseAuth.getInstance();

        // Fires on registration and whenever the auth state changes. A non-null user means the
        // account creation in createUser has signed the user in.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                final FirebaseUser user = firebaseAuth.getCurrentUser();
                Log.d(TAG, "onAuthStateChanged");
                if (user != null) {
                    Log.d(TAG, "onAuthStateChanged:user");


                    FbUser userRepo = new FbUser(mDatabase);
                    // Email and uid are stored locally before loadUserPreferences runs; that
                    // method later reads the identifier back through
                    // myPreferences.getUserIdentifier().
                    myPreferences.setUserEmail(user.getEmail());
                    myPreferences.setUserIdentifier(user.getUid());

                    User oUser = new User();
                    oUser.gid = user.getUid();
                    // The email and first name are taken from the form as it is when the callback
                    // runs, not from the FirebaseUser.
                    oUser.email = mTextEmail.getText().toString();
                    oUser.first_name = mTextName.getText().toString();
                    oUser.provider = "firebase";
                    Log.v(TAG, oUser.toMap().toString());
                    userRepo.write(oUser);

                    // Runs after the User write is started; it goes on asynchronously and ends by
                    // opening MainActivity.
                    loadUserPreferences(oUser);

                } else {
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };


        // A second watcher on the email field. After every email edit it clears the name layout's
        // error, whatever length the name has.
        mTextEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (mTextName.getText().toString().length() <= 0) {
                    validateField(mTextNameLayout);
                } else {
                    validateField(mTextNameLayout);
                }


            }
        });

    }


    /**
     * Turns error display off entirely as well as clearing the text; the invalidate helpers below
     * set a message again, which TextInputLayout shows again.
     */
    private void validateField(TextInputLayout field) {
        field.setErrorEnabled(false);
        field.setError(null);
    }

    /**
     * Marks a field as required but empty; used for both name and email.
     */
    private void invalidateField(TextInputLayout field) {
        field.setEnabled(true);
        field.setError(getString(R.string.required));
    }

    private void emailExists(TextInputLayout field) {
        field.setEnabled(true);
        field.setError(getString(R.string.email_used));
    }


    private void invalidateEmail(TextInputLayout field) {
        field.setEnabled(true);
        field.setError(getString(R.string.invalid_email));
    }

    private void invalidatePassword(TextInputLayout field) {
        field.setEnabled(true);
        field.setError(getString(R.string.invalidate_password));
    }

    /**
     * Each of the three checks runs even after an earlier one fails, so every bad field shows its
     * message in one pass; errorCount only decides whether to go on.
     */
    public void createAccount() {
        int errorCount = 0;



        if (mTextName.getText().toString().length() <= 0) {
            errorCount++;

            invalidateField(mTextNameLayout);
        } else {
            validateField(mTextNameLayout);
        }

        if (mTextEmail.getText().toString().length() <= 0) {
            errorCount++;
            invalidateField(mTextEmailLayout);

        } else if (!Patterns.EMAIL_ADDRESS.matcher(mTextEmail.getText().toString()).matches()) {
            errorCount++;
            invalidateEmail(mTextEmailLayout);
        } else {

            validateField(mTextEmailLayout);
        }

        // Needs at least six characters: "abc12" (length 5) is rejected, while "abc123" (length 6)
        // passes.
        if (mTextPassword.getText().toString().length() <= 5) {
            errorCount++;
            invalidatePassword(mTextPasswordLayout);
        } else {
            validateField(mTextPasswordLayout);
        }


        if (errorCount > 0) {
            Toast.makeText(this, getString(R.string.new_expense_correct_error_please), Toast.LENGTH_LONG).show();
        } else {
            FbUser userRepository = new FbUser(mDatabase);
            // Asynchronous lookup: true marks the email as already used and stops; false goes on
            // to createUser. On an error the callback leaves the form as it is.
            userRepository.userEmailExist(mTextEmail.getText().toString(),new OnEntryRead<Boolean>() {
                @Override
                public void onRead(Boolean obj) {
                    if (obj) {

                        emailExists(mTextEmailLayout);
                    } else {
                        createUser();
                    }
                }
                @Override public void onDelete(Boolean obj) { }

                @Override
                public void onError(ISAError error) {

                }

            });
        }
    }




    /**
     * Shows a spinner that cannot be cancelled, so the form cannot be resubmitted while the
     * request is open.
     */
    private void createUser() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();

        mAuth.createUserWithEmailAndPassword(mTextEmail.getText().toString(), mTextPassword.getText().toString())
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {

                        // The dialog is dismissed on both outcomes. Only failure is reported here;
                        // on success the new user is signed in and the auth state listener takes
                        // over.
                        dialog.dismiss();
                        if (!task.isSuccessful()) {
                            Toast.makeText(RegisterActivity.this, getString(R.string.authentication_failed),
                                    Toast.LENGTH_SHORT).show();
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Reads the stored Preferences for the uid. An existing record gets its identity fields
     * refreshed and blank formats filled in. With no record, a new one is built with defaults and
     * written. Either way, the values are copied into local preferences, the token is stored, and
     * MainActivity opens.
     */
    void loadUserPreferences(final User oUser) {
        FbPreferences fbPreferencesRepo = new FbPreferences(mDatabase);
        fbPreferencesRepo.get(oUser.gid,new FbPreferences.OnReadUserPreferences() {
            @Override
            public void onPreferenceRead(Preferences userOldPref) {
                Preferences userPref = userOldPref;
                if (userPref != null) {
                    Log.v("UserPreferences", userPref.toMap().toString());
                    // The chained assignment sets both gid and prefUserIdentifier to the uid.
                    userPref.gid = userPref.prefUserIdentifier = oUser.gid;
                    userPref.prefUserEmail = oUser.email;

                    // Treats null and "" alike; either is replaced by the localized default and
                    // pushed to the remote record as a single field update.
                    if (userPref.dateFormat == null || (userPref.dateFormat != null && userPref.dateFormat.equals(""))) {
                        userPref.dateFormat = getString(R.string.date_format_lang);
                        // Keyed by the identifier the auth listener stored just before this method
                        // was called, which is the same uid as oUser.gid.
                        mFbPreferences.updateThisPref(myPreferences.getUserIdentifier(), "dateFormat", userPref.dateFormat);
                    }

                    if (userPref.timeFormat == null || (userPref.timeFormat != null && userPref.timeFormat.equals(""))) {
                        userPref.timeFormat = getString(R.string.time_format_lang);
                        mFbPreferences.updateThisPref(myPreferences.getUserIdentifier(), "timeFormat", userPref.timeFormat);
                    }

                    // init runs before saveValuesToPreferences, so the values are saved through
                    // the MyPreferences instance just passed in.
                    userPref.init(myPreferences);
                    userPref.saveValuesToPreferences(userPref.toMap());
                } else {
                    userPref = new Preferences();
                    userPref.gid = userPref.prefUserIdentifier = oUser.gid;
                    userPref.prefUserEmail = oUser.email;
                    userPref.dateFormat = getString(R.string.date_format_lang);
                    userPref.timeFormat = getString(R.string.time_format_lang);
                    // Only new records are written whole; existing ones were changed above only
                    // through single-field updates.
                    fbPreferencesRepo.write(userPref);
                    userPref.init(myPreferences);
                    userPref.saveValuesToPreferences(userPref.toMap());
                }

                FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();

                // getToken can return null while no token exists yet; then the token steps are
                // skipped and navigation goes ahead.
                String refreshedToken = firebaseInstanceId.getToken();
                if (refreshedToken != null) {
                    // Token is created
                    // Send token to the server.

                    myPreferences.setToken(refreshedToken);
                    sendRegistrationToServer(refreshedToken);
                }
                // Finishing before starting MainActivity removes the sign-up screen from the back
                // stack.
                finish();
                RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, MainActivity.class));
            }
        });

    }


    /**
     * Stores the token through a fresh MyPreferences and updates it on the user record found by
     * the stored identifier.
     */
    private void sendRegistrationToServer(String token) {
        mDatabase = FirebaseFirestore.getInstance();
        MyPreferences myUserPreferences = new MyPreferences(getApplicationContext());
        FbUser preferencesRepository1 = new FbUser(mDatabase);
        myUserPreferences.setToken(token);
        preferencesRepository1.updateToken(myUserPreferences.getUserIdentifier(), token);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        int id = item.getItemId();

        // The up arrow closes this screen and opens sign-in. Neither branch adds the first_time
        // extra, so the sign-in screen gets no extras on this path.
        if (id == android.R.id.home) {
            finish();
            if (isFirstTime) {
                startActivity(new Intent(this, SignInToContinueActivity.class));
            } else {
                startActivity(new Intent(RegisterActivity.this, SignInToContinueActivity.class));
            }
        }
        // The super result is returned for every item, including home.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Attaching here means a user who is already signed in triggers the listener right away.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Checked against null before removal; the listener is assigned in onCreate.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }


    /**
     * Picks the action bar drawable from the theme number: 1, 2 and 3 get their own drawable and
     * any other value the default. From Android M on it uses the getDrawable overload with a theme
     * argument, passing null.
     */
    private void setDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (myPreferences.getChooseTheme() == 1) {
                mDrawable = getResources().getDrawable(R.drawable.action_bar_1, null);
            } else if (myPreferences.getChooseTheme() == 2) {
                mDrawable = getResources().getDrawable(R.drawable.action_bar_2, null);
            } else if (myPreferences.getChooseTheme() == 3) {
                mDrawable = getResources().getDrawable(R.drawable.action_bar_3, null);
            } else {
                mDrawable = getResources().getDrawable(R.drawable.action_bar, null);
            }
        } else {
            if (myPreferences.getChooseTheme() == 1) {
                mDrawable = getResources().getDrawable(R.drawable.action_bar_1);
            } else if (myPreferences.getChooseTheme() == 2) {
                mDrawable = getResources().getDrawable(R.drawable.action_bar_2);
            } else if (myPreferences.getChooseTheme() == 3) {
                mDrawable = getResources().getDrawable(R.drawable.action_bar_3);
            } else {
                mDrawable = getResources().getDrawable(R.drawable.action_bar);
            }
        }

    }

}
