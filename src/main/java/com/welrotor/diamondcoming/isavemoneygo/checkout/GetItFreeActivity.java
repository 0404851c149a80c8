/*
 * Screen that offers the user a way to rate the app. onCreate applies the theme chosen in
 * preferences before inflating the layout, then binds three buttons. "No thanks" closes the
 * screen. "Give review" opens the app's store listing, falls back to the web listing when no store
 * app can handle the market link, and then records in preferences that feedback was asked for.
 */
package com.welrotor.diamondcoming.isavemoneygo.checkout;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GetItFreeActivity extends BaseActivity
        implements BaseForm.OnFragmentInteractionListener {

    Button mGiveReview;
    Button mInviteFriends;
    Button mNoThanks;

    private MyPreferences myPreferences;


    private String mID = "ism021";

    @Override
    public ISaveMoneyApplication getISaveMoneyApplication() {
        // Returns the application instance that onCreate casts from the application context.
        return mISaveMoneyApplication;
    }



    @Override
    public void onFragmentInteraction(Bundle message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreferences = new MyPreferences(getApplicationContext());

        mISaveMoneyApplication = (ISaveMoneyApplication) getApplicationContext();

        // The theme has to be set before setContentView so the inflated views pick up its
        // attributes. Values 1 to 4 select the four named styles, and any other stored value, such
        // as 0 or 9, falls through to the orange theme.
        if (myPreferences.getChooseTheme() == 1) {
            setTheme(R.style.AppThemeBlueGrey);
        }
        else
        if (myPreferences.getChooseTheme() == 2) {
            setTheme(R.style.AppThemePurple);

        } else
        if (myPreferences.getChooseTheme() == 3) {
            setTheme(R.style.AppThemeBlue);
        }
        else
        if (myPreferences.getChooseTheme() == 4) {
            setTheme(R.style.AppThemeBlack);
        }
        else {
            setTheme(R.style.AppThemeOrange);
        }
        setContentView(R.layout.activity_get_it_free);

        myPreferences = new MyPreferences(getApplicationContext());



        mGiveReview = findViewById(R.id.give_review);
        mInviteFriends = findViewById(R.id.invite_friends);
        mNoThanks = findViewById(R.id.no_thanks);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGiveReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is read at runtime, so the link always points at the listing of
                // the app that is running.
                final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // NO_HISTORY keeps the store screen out of this task's back stack once the user
                // leaves it. MULTIPLE_TASK together with NEW_DOCUMENT opens it as its own task or
                // document entry.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No store app installed: open the store page in a browser instead
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                // This runs after either launch path. If the browser fallback also throws, the
                // exception leaves onClick before this flag is written.
                myPreferences.setPrefAskedFeedback(true);
            }
        });


    }
}
