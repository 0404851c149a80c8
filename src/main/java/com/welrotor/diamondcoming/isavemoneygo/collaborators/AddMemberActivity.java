/*
 * Shares a budget with another person, chosen by email. onCreate applies the saved theme, reads
 * the budget's gid and name from the intent extras, and wires the share button. On click, the
 * email is normalised and validated, then looked up among users in Firestore. For a known user,
 * the code checks whether they already hold this budget. If they do not, or if that check fails,
 * addBudgetForUser makes them an editor and adds the budget to their own list. For an unknown
 * email, or a failed lookup, shareDynamicLink builds a short link that carries the budget gid, and
 * shareLink hands it to the system share sheet. All lookups complete asynchronously, and their
 * callbacks read the activity's fields at the time they fire.
 */
package com.welrotor.diamondcoming.isavemoneygo.collaborators;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OneDocRead;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;

public class AddMemberActivity extends BaseActivity {

    EditText mEmailInvite;

    EditText mMessageInvite;

    String mBudgetGid;
    String mBudgetName;

    FirebaseFirestore mDatabase;

    private MyPreferences myPreferences;

    /**
     * Reads the budget by gid, then issues two writes: the user's gid is added as an editor on the
     * budget, and the budget is added to that user's own list with the current timestamp. The
     * confirmation toast replaces the "[user]" token in the string resource with the profile's
     * email.
     */
    private void addBudgetForUser(User userProfile) {
        FbBudget fbBudget = new FbBudget(mDatabase);

        // One read, not a listener: a later change to the budget must not share it again.
        fbBudget.getByGid(mBudgetGid, new OneDocRead<Budget>() {
            @Override
            public void onRead(Budget budget) {
                Log.v("Sharing", budget.gid + " " + userProfile.gid);
                fbBudget.addEditorToBudget(budget.gid, userProfile.gid);
                fbBudget.addBudgetForUSer(userProfile.gid, budget, Util.getTimeStamp(), true);

                Toast.makeText(getApplicationContext(),
                        getString(R.string.budget_shared).replace("[user]", userProfile.email)
                        , Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a short dynamic link whose target URL carries the budget gid as the "gid" query
     * parameter. Because the completion listener is registered with this activity, it is dropped
     * if the activity stops before the link is ready. If the task fails, nothing is shown and no
     * share sheet opens.
     */
    private void shareDynamicLink() {
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        builder.setLink(Uri.parse("https://www.app.example/?gid="+mBudgetGid));
        builder.setDomainUriPrefix("https://invite.example");
        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build());

        DynamicLink.IosParameters.Builder iosParameters = new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
        iosParameters.setAppStoreId("YOUR_APP_STORE_ID");
        builder.setIosParameters(iosParameters.build());

        builder.buildShortDynamicLink().addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    Uri dynamicLinkUri = task.getResult().getShortLink();

                    task.getResult().getPreviewLink();
                    shareLink(dynamicLinkUri);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v("TraceExit", "onBackPressed");
        finish();
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mISaveMoneyApplication = (ISaveMoneyApplication) getApplicationContext();

        mDatabase = FirebaseFirestore.getInstance();

        myPreferences = new MyPreferences(getApplicationContext());

        // The theme is chosen before setContentView for the same reason as on other screens.
        // Values 1 to 4 pick the four named styles, and anything else gives the orange theme.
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

        setContentView(R.layout.activity_add_member);
        setTitle(R.string.invite_share_add_title);

        // A stored non-empty PIN marks the session as logged in. With an empty PIN, the flag is
        // left as it was.
        if (!myPreferences.getPINCode().equals("")) {
            myPreferences.setLoggedIn(true);
        }
        Toolbar toolbar = findViewById(R.id.my_toolbar);

        toolbar.setBackgroundColor(setToolbarColor(getResources(), myPreferences));

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

        TextView mBudgetNameShow = findViewById(R.id.budget_name);


        Button shareButton = findViewById(R.id.share_invite_link);

        mEmailInvite = findViewById(R.id.email_invite);
        mMessageInvite = findViewById(R.id.message_invite);

        // Without extras, mBudgetGid and mBudgetName stay null. String concatenation then puts the
        // text "null" into the link and into the shared message.
        Bundle intentBundle = getIntent().getExtras();

        if (intentBundle != null) {
            mBudgetGid = intentBundle.getString("budget_gid");
            mBudgetName = intentBundle.getString("budget_name");
            mBudgetNameShow.setText(mBudgetName);
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mEmail = mEmailInvite.getText().toString()
                        .toLowerCase().trim();
                // The empty check runs first so the user gets the specific "empty" message rather
                // than the generic invalid-address one.
                if (mEmail.length() <= 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.sign_in_email_empty), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                    return;
                }

                FbUser userRepository = new FbUser(mDatabase);
                userRepository.isEmailExist(mEmail, new OnListOfEntryRead<User>() {
                    @Override
                    public void onRead(ArrayList<User> listHit) {
                          // Only the first matching user is used if the query returns several.
                          if (listHit.size()>0) {
                              User userProfile = listHit.get(0);
                              Log.v("Sharing", userProfile.toMap().toString());

                              FbBudget budgetRepository = new FbBudget(mDatabase);
                              budgetRepository.lookUpBudgetForUser(userProfile.gid,
                                      mBudgetGid, new OnListOfEntryRead<UserOwnBudget>() {
                                          @Override
                                          public void onRead(ArrayList<UserOwnBudget> listBudgetHit) {
                                              // When the user already holds the budget, only a
                                              // toast is shown and nothing is written.
                                              if (listBudgetHit.size()>0) {
                                                  Toast.makeText(getApplicationContext(),
                                                          getString(R.string.budget_already_shared).replace("[user]", mEmail)
                                                          , Toast.LENGTH_LONG).show();
                                              } else {
                                                  addBudgetForUser(userProfile);
                                              }
                                          }

                                          @Override
                                          public void onError(ISAError error) {
                                              Log.v("ErrorRead", "" + error.message);
                                              // A failed ownership check is treated as "not shared
                                              // yet", so the budget is added anyway.
                                              addBudgetForUser(userProfile);

                                          }
                                      });
                          } else {
                              // No account matches this email, so an invitation link is shared
                              // instead of adding the budget directly.
                              shareDynamicLink();
                          }
                    }

                    @Override
                    public void onError(ISAError error) {
                        Log.v("NotFOundUser", error.message);
                        // A lookup error is handled the same way as an unknown email: an
                        // invitation link is shared.
                        shareDynamicLink();
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.v("TraceExit", "onOptionsItemSelected");

        // Any menu item, including the close icon, finishes the screen. Returning false reports
        // the item as not consumed.
        finish();

        return false;
    }


    /**
     * The recipient field uses the email box's raw text, not the lower-cased and trimmed copy used
     * for the lookup. The body is the typed message, a newline, the budget name, another newline,
     * and the link. The chooser lets the user pick which app sends it.
     */
    public void shareLink(Uri dynamicLinkUri) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{mEmailInvite.getText().toString()});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.invite_share_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT,mMessageInvite.getText().toString()
                +"\n"+mBudgetName+" \n"
                +dynamicLinkUri.toString());
        startActivity(Intent.createChooser(sendIntent,getString(R.string.invite_share_via)));
    }
}
