/*
 * Shows a tools screen with two actions: starting a cloud backup and wiping all of the user's
 * data. onCreateView loads the preferences and the root view, and onViewCreated needs both.
 * onViewCreated gets the Firebase instances, wires the buttons, builds the wipe confirmation
 * dialog once and finally calls loadUserFiles, which keeps userFiles in step with the user's
 * backup records through a listener that onStop detaches. A backup needs a stored email and
 * premium status. A wipe needs the user to retype a random eight-character word, then runs
 * DestroyUserData behind a spinner and returns to the previous screen.
 */
package com.welrotor.diamondcoming.isavemoneygo.support;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.backup.DestroyUserData;
import com.welrotor.diamondcoming.isavemoneygo.backup.FullBackupObject;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBackup;
import com.welrotor.diamondcoming.isavemoneygo.gateways.CheckOutGateway;
import com.welrotor.diamondcoming.isavemoneygo.listeners.BackupListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.EntryEventListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity;
import com.welrotor.diamondcoming.isavemoneygo.maintenance.BackupActivity;
import com.welrotor.diamondcoming.isavemoneygo.models.UserFile;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Random;

public class ToolsFragment extends BaseFragment {

    private Button backupButton, wipeAllButton;


    /**
     * The wipe confirmation dialog is built once in onViewCreated and reused for every wipe
     * attempt; its views are held in the fields below.
     */
    AlertDialog alertDialog;
    AlertDialog.Builder alertBuilder;

    String[] months;
    Button cancelDeleteButton, deleteAllButton;
    TextView securityWordText;
    EditText securityWordEdit;
    /**
     * Regenerated on each wipe click and null before the first one; the delete button and the text
     * watcher only read it from inside the dialog that this click shows.
     */
    String securityWord;

    FbBackup backup;
    FirebaseFirestore firestore;
    FirebaseStorage storage;

    private String ismCode = "ism057";
    MyPreferences preferences;
    private View rootView;
    private String tagText = "ToolsFragment";
    private String logTag = "ToolsFragment";


    /**
     * Records are appended and removed by the listener registered in loadUserFiles.
     */
    ArrayList<UserFile> userFiles = new ArrayList<>();


    /**
     * Attaches an empty argument bundle, so the fragment reads no arguments.
     */
    public static ToolsFragment newInstance() {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    private void launchBackup() {
        ((ISaveMoneyApplication) getGlobalApplication()).setAppState(1);
        Intent intent = new Intent(getActivity(), BackupActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the current firestore field, so it must run after onViewCreated assigns it. Records for
     * the stored user identifier are appended when added and matched by gid when removed; change,
     * move and error events are ignored.
     */
    private void loadUserFiles() {
        backup = new FbBackup(firestore);
        backup.get(preferences.getUserIdentifier(), new EntryEventListener<UserFile>() {
            @Override
            public void onChildAdded(UserFile userFile) {
                if (userFile != null) {
                    userFiles.add(userFile);
                } // if not null
            }

            @Override
            public void onChildChanged(UserFile userFile) {

            }

            @Override
            public void onChildMoved(UserFile userFile) {

            }

            @Override
            public void onChildRemoved(UserFile userFile) {
                if (userFile != null) {
                    int i = 0;
                    // Returning right after the removal stops the loop from advancing over a list
                    // it has just changed, which would throw ConcurrentModificationException; only
                    // the first record with a matching gid is removed.
                    for (UserFile bfile : userFiles) {
                        if (bfile.gid.equals(userFile.gid)) {
                            userFiles.remove(i);
                            return;
                        } else {
                            i = i + 1;
                        }
                    } // for
                } // if not null
            } // removed

            @Override
            public void onError(ISAError error) {

            }
        });
    } // loadUserFiles

    /**
     * Closes the keyboard left open by the security-word field before the wipe spinner appears.
     */
    public void confirmWipeOutAllData() {
        closeKeyboard();
        swipeOutAllUserData();
    }

    @Override
    public String getTagText() {
        return this.tagText;
    }

    @Override
    public boolean onBackPressed() {
        Log.v("iSaveMoney", "SettingsFragment consuming back button ");
        // Returning true consumes the back press, so the host takes no back action while this
        // screen is showing.
        return true;    // Nothing happens please
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // preferences and rootView are set here because the click handlers and the lookups in
        // onViewCreated depend on them.
        preferences = new MyPreferences(getContext());

        // Generate the view
        rootView = layoutInflater.inflate(R.layout.fragment_tools, container, false);

        months = getResources().getStringArray(R.array.months_array);

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {

        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onStop() {
        super.onStop();
        // backup is only set by loadUserFiles, so it is still null if the view was never created.
        if (backup != null) {
            backup.removeFileBackupByUserChildListener();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // These must be set before loadUserFiles runs at the end of this method, because it reads
        // firestore.
        storage = FirebaseStorage.getInstance();
        firestore = FirebaseFirestore.getInstance();

        hostActivityInterface.setOptionButtons(new int[]{});
        hostActivityInterface.setTitleForFragment(getString(R.string.tools_title), false);

        backupButton = (Button) rootView.findViewById(R.id.button_backup);
        wipeAllButton = (Button) rootView.findViewById(R.id.button_wipe_all);

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored email counts as not logged in and sends the user to the login
                // page. Otherwise backup is allowed only for premium users, and everyone else gets
                // the upgrade dialog.
                if (preferences.getUserEmail().equals("")) {
                    Intent intent = new Intent(getActivity(), LoginSignupActivity.class);
                    intent.putExtra("GOTO_PAGE", "LOGIN");
                    startActivity(intent);
                } else {
                    // Backups are for premium users only
                    if (CheckOutGateway.isPremium(getContext())) {
                        launchBackup();
                    } else {
                        CheckOutGateway.upgradeDialog(getChildFragmentManager(), getContext(), 5);

                    }

                }
            }
        });

        wipeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ask the user to retype a random word before wiping
                if (alertDialog != null) {
                    // The dialog is created further down in this method, before any click can
                    // arrive, so it is already set here.
                    alertDialog.show();
                }

                // Makes eight draws from 0 to 27 that index the 29-character string. A draw of 0
                // maps to index 10 ('A'), so 'Q' (index 0) and '@' (index 28) never appear; for
                // example, draws 0, 1 and 27 give "AW*".
                Random rand = new Random();
                String uppercaseAlpha = "QWERTYUIOPASDFGHJKLZXCVBNM#*@";
                securityWord = "";
                for (int i = 0; i < 8; i++) {
                    int rand_int = rand.nextInt(28);
                    if (rand_int > 0) {
                        securityWord = securityWord + uppercaseAlpha.charAt(rand_int);
                    } else {
                        securityWord = securityWord + uppercaseAlpha.charAt(10);
                    }
                }
                securityWordText.setText(securityWord);

            }
        });

        // The dialog's buttons and fields are taken from this layout into fields so the listeners
        // above and below can reach them.
        alertBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_wipe_out_data, null);

        cancelDeleteButton = (Button) layout.findViewById(R.id.cancelDelete);
        deleteAllButton = (Button) layout.findViewById(R.id.deleteAll);
        securityWordText = (TextView) layout.findViewById(R.id.textSecurityWord);
        securityWordEdit = (EditText) layout.findViewById(R.id.editSecurityWord);
        alertBuilder.setView(layout);
        alertDialog = alertBuilder.create();

        cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison is exact and case-sensitive. On a match the data is wiped and the
                // dialog closes; otherwise an error is shown and the dialog stays open for another
                // try.
                if (securityWord.equals(securityWordEdit.getText().toString())) {
                    confirmWipeOutAllData();
                    // then close all
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                } else {
                    securityWordEdit.setError(getStr(R.string.tool_wipe_all_Copy_text_error));
                }
            }
        });

        securityWordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the error as soon as the typed text matches, without waiting for another
                // press.
                if (securityWord.equals(securityWordEdit.getText().toString())) {
                    securityWordEdit.setError(null);
                }
            }
        });


        // Called last so that firestore is already assigned.
        loadUserFiles();


    } // onViewCreated

    /**
     * A spinner that cannot be cancelled blocks the screen until DestroyUserData reports
     * completion through its BackupListener; then a message asks the user to confirm.
     */
    public void swipeOutAllUserData() {
        FullBackupObject destroyObject;
        destroyObject = new DestroyUserData(getContext());
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.storage_option_wait));
        progressDialog.show();
        destroyObject.addOnComplete(new BackupListener() {
            @Override
            public void onComplete(String data) {
                progressDialog.dismiss();
                new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                        .setMessage(getStr(R.string.tool_wipe_all_confirm_delete))
                        .setPositiveButton(getStr(R.string.request_read_write_access_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Go to main page
                                hostActivityInterface.notifyDrawer();
                                // Pressing OK also dismisses the dialog, so notifyDrawer runs both
                                // here and in onDismiss; the dismiss listener also covers closing
                                // without the button.
                                hostActivityInterface.popBackStack();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        hostActivityInterface.notifyDrawer();
                    }
                }).create().show();
            }
        });


    }


} // class
