package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.listeners.BackupOperationListener;
import com.welrotor.diamondcoming.isavemoneygo.models.UserFile;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Lists user files in a single row layout, showing each file's backup and restore state.
 */
public class UserFilesAdapter extends RecyclerView.Adapter<UserFilesAdapter.ViewHolder> {

    Context context;
    ArrayList<UserFile> files;
    BackupOperationListener actionListener;
    MyPreferences preferences;

    public UserFilesAdapter(ArrayList<UserFile> files, Context context) {
        this.context = context;
        this.files = files;
        this.preferences = new MyPreferences(this.context);


    }

    // Your "view" creation logic goes here.
    // You can either inflate layout from XML or create the views manually
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_user_file, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    // Your "view" binding logic goes here.
    // This method will be called for EACH item in your items list.
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Get the data model based on position
        final UserFile file = files.get(position);

        // The row's buttons report to the listener set by setOnActions, with the row's position.
        if (actionListener != null) {
            holder.restoreButton.setOnClickListener(v -> actionListener.onRestore(holder.getAdapterPosition()));
            holder.deleteButton.setOnClickListener(v -> actionListener.onDelete(holder.getAdapterPosition()));
        }

        // Set item views based on your views and data model
        holder.nameView.setText(file.name);
        holder.dateView.setText(DateFormatterClass.formatTransactionDate(file.insert_date, context));

        // When active is 0 the row shows "backup in progress" and hides the actions, whatever the
        // value of restore.
        if (file.active == 0) {
            holder.restoreButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.backupInProgressView.setVisibility(View.VISIBLE);
        } else {
            // An active file that is being restored shows only the restoration notice.
            if (file.restore) {
                holder.restoreButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.backupInProgressView.setVisibility(View.GONE);
                holder.restorationInProgressView.setVisibility(View.VISIBLE);
                // This returns early so the shared line below cannot hide the restoration notice
                // again.
                return;
            } else {
                holder.restoreButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.backupInProgressView.setVisibility(View.GONE);
            }
        }

            // This runs for the inactive and the normal active cases. It clears the notice a
            // recycled holder may still show.
            holder.restorationInProgressView.setVisibility(View.GONE);

    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return files.size();
    }

    public UserFile get(int position) {
        return files.get(position);
    }

    public UserFile remove(int position) {
        return files.remove(position);
    }

    public void reset(ArrayList<UserFile> new_files) {
        this.files = new_files;
        this.notifyDataSetChanged();
    }

    public void setOnActions(BackupOperationListener listener) {
        this.actionListener = listener;
    }


    /**
     * Replaces an existing file with the same gid or appends a new one. In both cases the list is
     * kept sorted newest first by insert_date.
     */
    public void addItem(UserFile b) {

        boolean exists = false;
        int i = 0;
        for (UserFile _b : files) {

            if (_b.gid.equals(b.gid)) {
                files.set(i, b);
                // The sort runs after the replacement, so the new insert_date decides the order.
                Collections.sort(files, new Comparator<UserFile>() {
                    @Override
                    public int compare(UserFile amount1, UserFile amount2) {
                        return Double.compare(amount2.insert_date, amount1.insert_date);
                    }
                });
                // Index i is the position before sorting. The item may have moved, so the whole
                // list is refreshed.
                this.notifyDataSetChanged();
                exists = true;
                break;

            }
            i++;
        }

        // Adding can shift every position, so the whole list is refreshed.
        if (!exists) {
            files.add(b);
            Collections.sort(files, new Comparator<UserFile>() {
                @Override
                public int compare(UserFile amount1, UserFile amount2) {
                    return Double.compare(amount2.insert_date, amount1.insert_date);
                }
            });
            this.notifyDataSetChanged();
        }
        Log.v("ListBackups", ":" + files.size());
    }

    /**
     * Matches by gid and removes every entry that shares it.
     */
    public void removeItem(UserFile b) {

        Iterator<UserFile> iterator = files.iterator();
        // The iterator's own remove is used, since removing through the list while looping over it
        // would throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            UserFile _i = iterator.next();
            if (_i.gid.equals(b.gid))
                iterator.remove();
        }

        this.notifyDataSetChanged();
    }



    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        TextView nameView;
        TextView dateView;
        ImageView restoreButton;
        ImageView deleteButton;
        TextView backupInProgressView;
        TextView restorationInProgressView;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            restoreButton = (ImageView) itemView.findViewById(R.id.restore_button);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
            backupInProgressView = (TextView) itemView.findViewById(R.id.backup_in_progress);
            restorationInProgressView = (TextView) itemView.findViewById(R.id.restoration_in_progress);

        }
    }
}
