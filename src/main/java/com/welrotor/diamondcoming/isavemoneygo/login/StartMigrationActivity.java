/*
 * Runs once when the screen opens: if a Firebase user is signed in, it reads that user's stored
 * profile and writes a migration request holding the profile's email and the current timestamp.
 * onCreate sets up the toolbar, then assigns the Firestore handle in mDatabase, and only then
 * calls migrateUser. The order matters because both repositories in migrateUser are built from
 * that handle.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.database.FbMigrationRequest;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnDocRead;
import com.welrotor.diamondcoming.isavemoneygo.models.MigrationRequest;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

public class StartMigrationActivity extends BaseActivity {
    /**
     * Firestore handle shared by the read and the write in migrateUser; it stays null until
     * onCreate assigns it.
     */
    FirebaseFirestore mDatabase;
    /**
     * Looks up the user document by the Firebase uid and writes the request only inside the read
     * callback, so nothing is written until the read succeeds. The error callback does nothing, so
     * a failed read writes no request. A null user only logs.
     */
    public void migrateUser(final FirebaseUser firebaseCurrentUser) {
        Log.d("GSMessagingService", "ISaveMoneyApplication:listenUserStatus");
        if (firebaseCurrentUser != null) {
            Log.d("GSMessagingService", "ISaveMoneyApplication:: user not null");
            final FbUser userRepository = new FbUser(mDatabase);
            userRepository.get(firebaseCurrentUser.getUid(), new OnDocRead<User>() {
                @Override
                public void onRead(User object) {
                    Log.d("GSMessagingService", "ISaveMoneyApplication:: user read found");
                    // Only the stored profile's email is carried over; the Firebase user
                    // contributes nothing beyond its uid.
                    MigrationRequest user = new MigrationRequest();
                    user. email = object.email;
                    user.insert_date = Util.getTimeStamp();
                    FbMigrationRequest userWriter = new FbMigrationRequest(mDatabase);
                    userWriter.write(user);

                }

                @Override public void onError(ISAError object) {

                }
            });
        } else {
            // User is signed out
            Log.d("GSMessagingService", "ISaveMoneyApplication::");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_migration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.migration_title1));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp);
        // Must be assigned before migrateUser below, which passes this handle to FbUser and
        // FbMigrationRequest.
        mDatabase = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // getCurrentUser returns null when no one is signed in, and then no migration is
        // attempted.
        if (user != null) {
            migrateUser(user);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home button shown with the clear icon, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
