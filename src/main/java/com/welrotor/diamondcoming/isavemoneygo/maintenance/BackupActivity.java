/*
 * Lists the signed-in user's backup records, keeps that list live through a Firestore listener,
 * and lets the user create, restore or delete a backup. loadFiles subscribes through
 * FbUserFile.getAllSync for the identifier stored in MyPreferences. Each read or delete event
 * updates filesByGid, and refreshList then rebuilds the adapter from that map. The subscription is
 * opened in onResume, reopened by pull-to-refresh and after a backup is written or deleted, and
 * removed in onStop. Row buttons lead to confirmation dialogs, and new backups go through
 * pushBackupToStorage, which is blocked once 30 files are loaded.
 */
package com.welrotor.diamondcoming.isavemoneygo.maintenance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.RootActivity;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUserFile;
import com.welrotor.diamondcoming.isavemoneygo.functions.backup.OnRestoreCompleted;
import com.welrotor.diamondcoming.isavemoneygo.functions.backup.RestoreBackupFunc;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.UserFilesAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.UserFile;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BackupActivity extends RootActivity {

    private String appCode = "ism999";

    MyPreferences preferences;
    RecyclerView recyclerView;
    UserFilesAdapter filesAdapter;
    ProgressBar progressBar;
    LinearLayout emptyView;
    FirebaseStorage storage;

    FirebaseFirestore firestore;
    Button backupButton;

    FbUserFile fbUserFile;
    SwipeRefreshLayout refreshLayout;
    ListenerRegistration listenerRegistration;

    int selectedIndex = -1;

    ArrayList<UserFile> files = new ArrayList<>();
    /**
     * Keyed by gid, so a repeated read of the same record replaces its entry instead of adding a
     * duplicate row.
     */
    Map<String, UserFile> filesByGid = new HashMap<>();
    /**
     * The file is taken when the dialog opens, so the one used is the one named in the message,
     * whatever happens to the list before the user confirms.
     */
    private void confirmRestore(int index){
        final UserFile selectedFile = filesAdapter.get(index);
        String message = (getString(R.string.backup_confirm_restore)).replace("[file]", selectedFile.name);

        new AlertDialog.Builder(BackupActivity.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.backup_confirm_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final UserFile userFile = selectedFile;
                        final RestoreBackupFunc restoreFunc = new RestoreBackupFunc();
                        // The progress bar is shown before the restore starts and is hidden by
                        // whichever callback doRestore reports through.
                        showProgress(true);
                        restoreFunc.doRestore(userFile.filePath, new OnRestoreCompleted(){
                            @Override
                            public void error(){
                                showProgress(false);
                                Toast.makeText(getApplicationContext(), getString(R.string.restoration_failed), Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void completed(){
                                showProgress(false);
                                Toast.makeText(getApplicationContext(), getString(R.string.restoration_completed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.backup_confirm_cancel), null)
                .create().show();
    }

    private void confirmDelete(int index){
        final UserFile selectedFile = filesAdapter.get(index);
        String message = (getString(R.string.backup_confirm_delete)).replace("[file]", selectedFile.name);

        new AlertDialog.Builder(BackupActivity.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.backup_confirm_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final UserFile userFile = selectedFile;
                        // The success toast and the reload follow the delete call directly, with
                        // no result awaited. loadFiles clears the list and resubscribes, so the
                        // list shows the records that remain.
                        new FbUserFile(firestore).delete(userFile);
                        Toast.makeText(getApplicationContext(), getString(R.string.success_while_deleting), Toast.LENGTH_LONG).show();
                        loadFiles();
                    }
                })
                .setNegativeButton(getString(R.string.backup_confirm_cancel), null)
                .create().show();
    }
    private void updateEmptyState(){
        Log.v("TraceFiles", "@3");
        // Shows the list or the empty view according to the adapter's current count. It runs after
        // each reset so the visible view matches the data.
        if(filesAdapter.getItemCount() > 0){
            Log.v("TraceFiles", "@4");
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else{
            Log.v("TraceFiles", "@5");
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private void startBackup() {
        pushBackupToStorage();
    }

    /**
     * Creates the adapter that the other methods read and reset, so it must run before the first
     * loadFiles. onCreate calls it, and onResume, where loadFiles first runs, comes after
     * onCreate.
     */
    private void setupList(RecyclerView recyclerView, ArrayList<UserFile> filesList){
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        filesAdapter = new UserFilesAdapter(filesList, getApplicationContext());
        recyclerView.setAdapter(filesAdapter);

        // Create a generic swipe-to-dismiss touch listener.
        SwipeToDismissTouchListener listener = new SwipeToDismissTouchListener<>(
                new RecyclerViewAdapter(recyclerView),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Returning false means no row is ever dismissed by swiping; removal goes
                        // through the delete button instead.
                        return false;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {
                    }
                });

        recyclerView.setOnTouchListener(listener);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) listener.makeScrollListener());

        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(this, new OnItemClickListener(){

            @Override
            public void onItemClick(View view, int position) {
                // The clicked child view decides the action, and position is the adapter index
                // that confirmDelete and confirmRestore use to look up the file. Taps elsewhere on
                // the row do nothing.
                if(view.getId() == R.id.delete_button){
                    confirmDelete(position);
                }else if(view.getId() == R.id.restore_button) {
                    confirmRestore(position);
                }
            }
        }));
    }

    private void loadFiles(){
        // Removing the old registration first keeps a single listener feeding filesByGid. Without
        // it, each reload would add another listener and every event would be handled more than
        // once.
        if(listenerRegistration != null){
            listenerRegistration.remove();
        }
        fbUserFile = new FbUserFile(firestore);
        // The list is emptied and the map replaced before subscribing. The listener's first reads
        // then rebuild the list from scratch, and records deleted in the meantime do not linger.
        filesAdapter.reset(new ArrayList<UserFile>());
        updateEmptyState();

        filesByGid = new HashMap<>();
        Log.v("TraceReadFiles", preferences.getUserIdentifier());

        listenerRegistration = fbUserFile.getAllSync(preferences.getUserIdentifier(), new OnEntryRead<UserFile>() {
            @Override
            public void onRead(UserFile readItem) {
                filesByGid.put(readItem.gid, readItem);
                refreshList();
            }
            @Override
            public void onDelete(UserFile deletedItem) {
                filesByGid.remove(deletedItem.gid);
                refreshList();
            }
            @Override
            public void onError(ISAError error) {
                // On error only the refresh spinner stops; the list keeps whatever it already
                // showed.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    void showProgress(Boolean doShow){
        if(progressBar != null) progressBar.setVisibility(doShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the whole adapter from the map on each event. Rows follow HashMap iteration order,
     * not the order in which records arrived.
     */
    void refreshList() {
        ArrayList<UserFile> allFiles = new ArrayList<UserFile>();
        for (Map.Entry<String, UserFile> entry : filesByGid.entrySet()) {
            Log.v("TraceReadFiles", "All backup: " +  entry.getValue().toMap().toString());
            allFiles.add(entry.getValue());
        }

        filesAdapter.reset(allFiles);
        updateEmptyState();

        // Ends the pull-to-refresh spinner once data has arrived.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new MyPreferences(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getString(R.string.tools_backup));
        ab.setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.filesList);
        emptyView = (LinearLayout) findViewById(R.id.empty_recyclerView);
        backupButton = (Button) findViewById(R.id.button_backup);
        progressBar = (ProgressBar) findViewById(R.id.loadingProgress);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);


        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts the records currently loaded in the adapter, so it covers only
                // what the listener has delivered so far. With 30 or more, the dialog's OK button
                // just closes it.
                if(filesAdapter.getItemCount() >= 30){
                    new AlertDialog.Builder(BackupActivity.this)
                            .setMessage(getString(R.string.exceed_backup_number).replace("[count]", Integer.toString(30)))
                            .setNegativeButton(getString(R.string.select_two_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .create().show();
                }else{
                    startBackup();
                }
            }
        });

        storage = FirebaseStorage.getInstance();
        firestore = FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getApplicationContext());

        setupList(recyclerView, new ArrayList<UserFile>());


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This method performs the actual data-refresh operation.
                loadFiles();
            }
        });


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.backup, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }else if(id == R.id.full_backup){
            // Same limit and dialog as the backup button.
            if(filesAdapter.getItemCount() >= 30){
                new AlertDialog.Builder(BackupActivity.this)
                        .setMessage(getString(R.string.exceed_backup_number).replace("[count]", Integer.toString(30)))
                        .setNegativeButton(getString(R.string.select_two_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create().show();
            }else{
                startBackup();
            }

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing here and unsubscribing in onStop keeps the listener active only while the
        // screen is in use.
        loadFiles();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();

        if(this.listenerRegistration != null){
            this.listenerRegistration.remove();
        }
    }


    public void pushBackupToStorage(){

        // The filename and the display name both come from the current time. The record path
        // places the file under the user's identifier, as in
        // backupIsaveMoneyGo/<user>/<filename>.json.
        String filename = DateFormatterClass.fileDate(Calendar.getInstance().getTimeInMillis()) + ".json";
        final String name = getString(R.string.file_backup_name).replace("[name]",  DateFormatterClass.fileBackupName(Calendar.getInstance().getTimeInMillis()));
        final String filePath = "backupIsaveMoneyGo/" + preferences.getUserIdentifier() + "/" + filename;

        final UserFile uf = new UserFile();
        uf.user_gid = preferences.getUserIdentifier();
        uf.name = name;
        uf.filename = filename;
        uf.filePath = filePath;
        uf.active = 0;
        // Stored in seconds, with integer division; for example, 12345678 ms becomes 12345.
        uf.insert_date = Calendar.getInstance().getTimeInMillis()/1000;

        final FbUserFile userFileStore  = new FbUserFile(firestore);

        final ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so the screen stays blocked until the write reports
        // success or error, and both callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.storage_option_wait));
        progressDialog.show();

        Log.v("WRITEBACKUP", "Start writing backup file...");

        userFileStore.write(uf, new OnEntryRead<UserFile>() {
            @Override
            public void onRead(UserFile readItem) {
                Log.v("WRITEBACKUP", "end writing backup file...");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Reloading resubscribes the listener so the new record appears in the list.
                loadFiles();
            }

            @Override
            public void onDelete(UserFile deletedItem) {

            }

            @Override
            public void onError(ISAError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), error.message, Toast.LENGTH_LONG).show();
                Log.v("WRITEBACKUP", "Error writing backup file..." + error.message);
            }
        });
    }

}
