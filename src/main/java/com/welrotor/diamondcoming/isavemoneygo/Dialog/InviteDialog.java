/*
 * Lets the user find another account by email and add it as an editor of the budget named in the
 * fragment arguments. onCreateDialog reads budget_title and budget_gid, inflates invite_dialog and
 * calls setupListeners. The look-up handler queries FbUser.isEmailExist, keeps the first user's
 * gid in userGid and slides from the search form to the found-user panel. The invite button runs
 * sendInvite, which checks the budget through FbBudget.lookUpBudgetForUser before calling
 * addEditorToBudget and closing the dialog. Cancel slides back to the search form, and the
 * contacts button hands action 113 to interactionListener and closes the dialog.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

/**
 * Views are bound once in onCreateDialog, and the two ViewGroups inviteForm and userFound are
 * swapped by the slide animations so that one of them is left visible at a time.
 */
public class InviteDialog extends BaseForm {
    ViewGroup inviteForm;
    TextView inviteText;
    TextView errorMessage;
    EditText emailField;
    Button lookUpButton;
    Button contactListButton;
    ViewGroup userFound;
    TextView userEmail;
    Button cancelButton;
    Button inviteButton;
    TextView inviteErrorMessage;

    AlertDialog.Builder dialogBuilder;
    FirebaseFirestore firestore;

    /**
     * Copied from the arguments in onCreateDialog; budgetTitle fills the [budget] placeholder in
     * two strings, and String.replace throws if it is null, so budget_title must be present.
     */
    String budgetTitle;
    String budgetGid;
    /**
     * Set only by a successful look-up and not cleared by Cancel, so a later Invite still targets
     * the last user found.
     */
    String userGid;

    public InviteDialog() {
        // Required empty public constructor!
    }

    /**
     * Factory that attaches the caller's Bundle as the arguments; onCreateDialog reads
     * budget_title and budget_gid from it.
     */
    public static InviteDialog newInstance(Bundle b) {
        InviteDialog fragment = new InviteDialog();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Reverse of showUserFound: the found-user panel slides out while the search form slides in,
     * using the same two right-slide animations.
     */
    private void showInviteForm(){
        Animation out = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_out_right);
        Animation in = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_in_right);

        // The incoming form is made visible when its animation starts, and the outgoing panel is
        // hidden only when that animation ends, so both are on screen during the slide.
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                inviteForm.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                userFound.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        userFound.startAnimation(out);
        inviteForm.startAnimation(in);
    }

    /**
     * Swaps the search form for the found-user panel, with the same visibility timing as
     * showInviteForm.
     */
    private void showUserFound(){
        Animation out = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_out_right);
        Animation in = AnimationUtils.loadAnimation(getGlobalApplication(), R.anim.fragment_slide_in_right);

        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                userFound.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inviteForm.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        inviteForm.startAnimation(out);
        userFound.startAnimation(in);
    }

    /**
     * Sends the invite only when both userGid and budgetGid are non-empty; otherwise it shows the
     * message for the missing id, checking the user first.
     */
    private void sendInvite(){
        FbUser fbUser = new FbUser(firestore);
        FbBudget fbBudget = new FbBudget(firestore);

        Log.v("TraceInvite", "User Gid: " + userGid + " Budget Gid: " + budgetGid);

        // userGid comes from the look-up and budgetGid from the arguments; both must be non-null
        // and non-empty here.
        if(userGid != null && !userGid.equals("") && budgetGid != null && !budgetGid.equals("")) {
            inviteErrorMessage.setVisibility(View.GONE);
            // Queries the budget entries for this user and budget, and the result decides whether
            // the editor is added.
            fbBudget.lookUpBudgetForUser(userGid, budgetGid, new OnListOfEntryRead<UserOwnBudget>() {
                @Override
                public void onRead(ArrayList<UserOwnBudget> items) {
                    // A non-empty result adds the editor, closes the dialog and toasts the sharing
                    // text with [budget] replaced by the title. An empty result keeps the dialog
                    // open and shows the invited_already text.
                    if (items.size() > 0){
                        Log.v("DEEP_LINK", "Adding...");
                        fbBudget.addEditorToBudget(budgetGid, userGid);
                        getDialog().cancel();
                        Toast.makeText(getGlobalApplication(),
                                getGlobalApplication().getString(R.string.invite_user_sharing_now).replace("[budget]", budgetTitle),
                                Toast.LENGTH_LONG).show();
                    } else {
                        inviteErrorMessage.setVisibility(View.VISIBLE);
                        inviteErrorMessage.setText(getGlobalApplication().getString(R.string.invited_already));
                    }
                }

                @Override
                public void onError(ISAError error) {
                    // do nothing
                }
            });
            return;
        } if(userGid == null || userGid.equals("")) {
            inviteErrorMessage.setVisibility(View.VISIBLE);
            inviteErrorMessage.setText(getGlobalApplication().getString(R.string.invite_no_email));
            return;
        } if(budgetGid == null || budgetGid.equals("")) {
            inviteErrorMessage.setVisibility(View.VISIBLE);
            inviteErrorMessage.setText(getGlobalApplication().getString(R.string.invite_no_budget));
            return;
        }
        inviteErrorMessage.setVisibility(View.GONE);
    }

    /**
     * Wires the four buttons; the FbUser is created once here and shared by every look-up click.
     */
    private void setupListeners(){
        final FbUser fbUser = new FbUser(firestore);

        // Look up button
        lookUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the soft keyboard only if some view holds focus, since its window token
                // is needed for the call.
                View view2 = getActivity().getCurrentFocus();
                if (view2 != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }

                // The typed text must match Patterns.EMAIL_ADDRESS; a non-match only sets the
                // error text and sends no query.
                if(!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()){
                    errorMessage.setText(getGlobalApplication().getString(R.string.invalid_email));
                } else {
                    // A non-cancelable spinner stays up until the query answers, and onRead
                    // dismisses it.
                    final ProgressDialog progress = new ProgressDialog(getActivity());
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setCancelable(false);

                    progress.setMessage(getString(R.string.please_wait));
                    progress.show();
                    fbUser.isEmailExist(emailField.getText().toString(), new OnListOfEntryRead<User>() {
                        @Override
                        public void onRead(ArrayList<User> users) {
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            // Only the first non-null user is used: its email is shown, its gid
                            // stored and the panel switched, then the loop stops. A list holding
                            // only nulls switches nothing and shows no error.
                            for (User user : users) {
                                Log.v("SUCCESS_LOGIN", "USER PROFILE FOUND ...");
                                if (user == null) {
                                    continue;
                                }
                                Log.v("SUCCESS_LOGIN", user.toMap().toString());

                                userEmail.setText(user.email);
                                userGid = user.gid;
                                showUserFound();
                                break;
                            }

                            // The not-found message appears only when the list is empty.
                            if (users.size() <= 0){
                                Log.v("SUCCESS_LOGIN", "USER PROFILE NOT FOUND ...");
                                errorMessage.setText(getGlobalApplication().getString(R.string.invite_user_cant_find_user));
                            }
                        }

                        @Override
                        public void onError(ISAError error) {
                            // do nothing
                        }
                    });
                }
            }
        });

        // Cancel Invite
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInviteForm();
            }
        });

        // Invite
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInvite();
            }
        });


        // Contacts
        contactListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();;
                // Sends the host a Bundle with action 113 through interactionListener, then
                // cancels this dialog.
                bundle.putInt("action", 113);
                interactionListener.onFragmentInteraction(bundle);
                getDialog().cancel();
            }
        });
    }

    /**
     * Arguments, the Firestore instance and every view are set before setupListeners runs, because
     * the listeners use them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        FrameLayout layout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.invite_dialog, null);

        // getArguments must be non-null here, which newInstance ensures.
        budgetTitle = getArguments().getString("budget_title");
        budgetGid = getArguments().getString("budget_gid");
        Log.v("TraceInvite", "Budget gid dialog: " + budgetGid);

        firestore = FirebaseFirestore.getInstance();

        // Form Fields
        inviteForm = layout.findViewById(R.id.invite_form);
        inviteText = layout.findViewById(R.id.text_invite_user);
        errorMessage = layout.findViewById(R.id.error_message);
        emailField = layout.findViewById(R.id.textEmail);
        lookUpButton = layout.findViewById(R.id.buttonLookUp);
        contactListButton = layout.findViewById(R.id.buttonContactList);
        userFound = layout.findViewById(R.id.user_found);
        userEmail = layout.findViewById(R.id.user_email);
        cancelButton = layout.findViewById(R.id.cancel_invite);
        inviteButton = layout.findViewById(R.id.button_invite_user);
        inviteErrorMessage = layout.findViewById(R.id.error_invite_message);

        // Fills the [budget] placeholder of the invite_user string with the budget title.
        inviteText.setText(getGlobalApplication().getString(R.string.invite_user).replace("[budget]", budgetTitle));
        errorMessage.setText("");
        // Any focus change on the email field, gained or lost, clears the previous error text.
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                errorMessage.setText("");
            }
        });

        setupListeners();

        dialogBuilder.setView(layout);
        return dialogBuilder.create();
    }
}
