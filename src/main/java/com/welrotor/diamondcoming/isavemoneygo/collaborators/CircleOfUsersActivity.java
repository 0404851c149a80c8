/*
 * Screen that only inflates the activity_circle_of_users layout and does no further setup.
 */
package com.welrotor.diamondcoming.isavemoneygo.collaborators;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class CircleOfUsersActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_of_users);
    }
}
