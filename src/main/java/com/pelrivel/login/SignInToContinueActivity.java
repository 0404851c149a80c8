package com.pelrivel.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SignInToContinueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_to_continue);

    }
}
