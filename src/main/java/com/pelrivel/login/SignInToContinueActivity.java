package com.pelrivel.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SignInToContinueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_to_continue);
        if (getIntent().getBooleanExtra("sign_out", false)) {
            signOut();
        }
    }

    // The lock screen's "Sign out": the app's login page signs the user out (preferences, provider
    // sessions) and opens on LOGIN.
    private void signOut() {
        try {
            Intent loginIntent = new Intent(getApplicationContext(),
                    Class.forName("com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity"));
            loginIntent.putExtra("GOTO_PAGE", "LOGIN");
            loginIntent.putExtra("sign_out", true);
            startActivity(loginIntent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
