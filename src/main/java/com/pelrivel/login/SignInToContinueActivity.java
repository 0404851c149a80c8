package com.pelrivel.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class SignInToContinueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_to_continue);
        if (getIntent().getBooleanExtra("sign_out", false)) {
            signOut();
        }
    }

    // The lock screen's "Sign out": the user signs in again on the app's login page.
    private void signOut() {
        FirebaseAuth.getInstance().signOut();
        try {
            Intent loginIntent = new Intent(getApplicationContext(),
                    Class.forName("com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity"));
            loginIntent.putExtra("GOTO_PAGE", "LOGIN");
            startActivity(loginIntent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
