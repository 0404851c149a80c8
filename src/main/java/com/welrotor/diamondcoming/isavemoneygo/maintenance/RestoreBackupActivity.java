/*
 * Turns a backup file on disk into a checklist of budgets and writes the picked ones back.
 * onCreate reads the file named by the intent into backupContent, and a RestoreBackup built on
 * that text validates it and lists its budgets for RestoreItemAdapter. Taps flip a budget's active
 * flag through the swipe click listener. The restore button hands the same backupContent and the
 * adapter's active ids to a second RestoreBackup, then returns RESULT_OK. backupContent must stay
 * set between the two steps, since the restore parses the text again.
 */
package com.welrotor.diamondcoming.isavemoneygo.maintenance;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.RootActivity;
import com.welrotor.diamondcoming.isavemoneygo.domaines.RestoreItem;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.RestoreItemAdapter;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.utils.RestoreBackup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Restores a downloaded backup file (extra "fullFilePath"): lists the budgets it holds, all
 * picked at first; a tap picks or leaves out a budget, and the restore button writes the picked
 * budgets with their categories and transactions through RestoreBackup.
 */
public class RestoreBackupActivity extends RootActivity {
    RecyclerView itemsList;
    RestoreItemAdapter adapter;
    TextView messageView;
    Button restoreButton;
    String backupContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_backup);

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.restore_backup_title));

        messageView = findViewById(R.id.restore_message);
        restoreButton = findViewById(R.id.restore_button);
        itemsList = findViewById(R.id.restore_items);
        itemsList.setLayoutManager(new LinearLayoutManager(this));

        // A missing extra gives a null path, which readBackup turns into null and the screen into
        // the not-a-backup message.
        backupContent = readBackup(getIntent().getStringExtra("fullFilePath"));
        ArrayList<RestoreItem> budgets = null;
        if (backupContent != null) {
            RestoreBackup reader = new RestoreBackup(this, backupContent);
            if (reader.isFileValid()) {
                budgets = reader.extractBudgets();
            }
        }
        // Null means the file was unreadable or invalid; the empty list still gives the adapter
        // something to show, and the disabled button keeps restore from running on null content. A
        // valid file with no budgets gives an empty but non-null list, so the button stays on and
        // the empty-pick toast answers a tap.
        if (budgets == null) {
            messageView.setText(R.string.restore_not_a_backup);
            restoreButton.setEnabled(false);
            budgets = new ArrayList<>();
        }
        adapter = new RestoreItemAdapter(budgets, this);
        itemsList.setAdapter(adapter);
        itemsList.addOnItemTouchListener(new SwipeableItemClickListener(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RestoreItem item = adapter.getSelectedItem(position);
                // Flips 1 to 0 and any other value to 1.
                item.active = item.active == 1 ? 0 : 1;
                // Redraws only the tapped row so its picked state shows at once.
                adapter.updateItem(item, position);
            }
        }));

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> tokens = adapter.getActiveId();
                // With every budget left out there is nothing to restore, so the screen stays
                // open.
                if (tokens.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.restore_pick_budgets), Toast.LENGTH_LONG).show();
                    return;
                }
                new RestoreBackup(RestoreBackupActivity.this, backupContent, tokens).restore();
                // The toast and finish follow the restore call directly; no result from it is
                // checked.
                Toast.makeText(getApplicationContext(), getString(R.string.restoration_completed), Toast.LENGTH_SHORT).show();
                // Tells the calling screen a restore took place.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    private String readBackup(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // The buffer is sized from the file's length; a missing file gives 0 here and then a
        // FileNotFoundException, which is an IOException and ends in null.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked, so the loop keeps going until the buffer is
            // full or the stream ends with -1. For a 10-byte file, reads of 6 and then 4 fill it
            // in two passes.
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            // Only the bytes actually read are decoded, so a file that shrank after its length was
            // taken does not leave trailing zeros.
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.v("RestoreBackup", "Cannot read " + path + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the home arrow never calls setResult, so the caller gets the default
            // RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
