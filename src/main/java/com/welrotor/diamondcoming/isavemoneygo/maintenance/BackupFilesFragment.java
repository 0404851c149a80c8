/*
 * Lists the signed-in user's backup files kept in Firebase and lets the user delete one or restore
 * from one. onViewCreated builds the list adapter and subscribes through FbBackup to the user's
 * file records, adding or removing rows as records arrive and switching between the list and an
 * empty-state view. A row's delete or restore button opens a confirmation dialog. Delete removes
 * the stored object and then its record. Restore downloads the object, writes it to a local JSON
 * file and passes that file's path to RestoreBackupActivity. The Firebase handles and the FbBackup
 * listener set up in onViewCreated are used again by these later steps and by onDestroyView.
 */
package com.welrotor.diamondcoming.isavemoneygo.maintenance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBackup;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.UserFilesAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.BackupOperationListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.EntryEventListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.models.UserFile;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.ExternalBackupTemp;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Calendar;

public class BackupFilesFragment extends BaseFragment {
  /**
   * Returned by getTagText and used as the prefix of the back-press log message.
   */
  private String tagText = "BackupFilesFragment";
  private String logTag = tagText;
  private View rootView;
  private String screenCode = "ism004";
  RecyclerView filesRecycler;
  LinearLayout emptyView;

  private RecyclerView.LayoutManager layoutManager;
  UserFilesAdapter filesAdapter;
  MyPreferences preferences;

  private FbBackup fileBackup;

  FirebaseFirestore firestore;
  FirebaseStorage storage;

  /**
   * The arguments bundle stays empty because the fragment needs no parameters when it is created.
   */
  public static BackupFilesFragment newInstance() {
    BackupFilesFragment fragment = new BackupFilesFragment();
    Bundle args = new Bundle();

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public String getTagText() {
    return tagText;
  }

  /**
   * Logs the press and returns true, which tells the caller this fragment has handled the back
   * press.
   */
  @Override
  public boolean onBackPressed() {
    Log.v("iSaveMoney", tagText + " consuming back button ");

    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only the views are looked up here; the adapter and data listener are attached in
    // onViewCreated, which runs after this returns.
    rootView = inflater.inflate(R.layout.fragment_backup_files, container, false);
    filesRecycler = (RecyclerView) rootView.findViewById(R.id.filesList);
    emptyView = (LinearLayout) rootView.findViewById(R.id.empty_recyclerView);
    return rootView;
  }

  /**
   * The listener registered by fileBackup.get in onViewCreated is removed with the view, so no
   * adapter updates arrive after it is gone and the list stays current while another screen is on
   * top.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (fileBackup != null)
      fileBackup.removeFileBackupByUserChildListener();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setHasOptionsMenu(true);
    // Both Firebase handles are kept in fields because deleteFile and downloadAndRestore use them
    // later, from dialog callbacks.
    storage = FirebaseStorage.getInstance();

    firestore = FirebaseFirestore.getInstance();
    // An empty array gives this screen no option buttons.
    hostActivityInterface.setOptionButtons(new int[0]);
    hostActivityInterface.setTitleForFragment(getString(R.string.backup_restore_title), false);
    preferences = new MyPreferences(getContext());

    filesRecycler.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(getActivity());
    filesRecycler.setLayoutManager(layoutManager);
    // The adapter starts empty and is attached before fileBackup.get subscribes, so every incoming
    // record has a list to go into.
    filesAdapter = new UserFilesAdapter(new ArrayList<>(), getContext());
    filesRecycler.setAdapter(filesAdapter);
    // Row buttons report adapter positions, and each one is turned into a confirmation dialog.
    filesAdapter.setOnActions(new BackupOperationListener() {
      @Override
      public void onDelete(int position) {
        confirmDelete(position);
      }

      @Override
      public void onRestore(int position) {
        confirmRestore(position);
      }
    });

    // FbBackup is kept in a field so that onDestroyView can remove the listener registered on the
    // next line.
    fileBackup = new FbBackup(firestore);
    // Records are requested for the user id from MyPreferences. An added or removed record updates
    // the adapter and then the empty view, and a null child only refreshes visibility. Changed,
    // moved and error events do nothing.
    fileBackup.get(preferences.getUserIdentifier(), new EntryEventListener<UserFile>() {
      @Override
      public void onChildAdded(UserFile child) {
        if (child != null)
          filesAdapter.addItem(child);
        updateEmptyView();
      }

      @Override
      public void onChildRemoved(UserFile child) {
        if (child != null)
          filesAdapter.removeItem(child);
        updateEmptyView();
      }

      @Override
      public void onChildChanged(UserFile child) {

      }

      @Override
      public void onChildMoved(UserFile child) {

      }

      @Override
      public void onError(ISAError error) {

      }
    });
  }

  /**
   * The file is taken from the adapter when the dialog opens, so Yes deletes the file it names
   * even if the list changed meanwhile.
   */
  private void confirmDelete(final int position) {
    final UserFile file = filesAdapter.get(position);
    // The "[file]" placeholder becomes the file name: if the template read "Delete [file]?" and
    // the name were "may.json", the dialog would show "Delete may.json?". Cancel has a null
    // listener, so it only closes the dialog.
    String mess = getStr(R.string.backup_confirm_delete).replace("[file]", file.name);
    new AlertDialog.Builder(getActivity())
            .setMessage(mess)
            .setPositiveButton(getStr(R.string.backup_confirm_yes), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                deleteFile(file);
              }
            })
            .setNegativeButton(getStr(R.string.backup_confirm_cancel), null)
            .create()
            .show();
  }

  /**
   * As with delete, the file is read from the adapter when the dialog opens, so Yes restores the
   * file it names.
   */
  private void confirmRestore(final int position) {
    final UserFile file = filesAdapter.get(position);
    // Built the same way as the delete dialog, but from the restore template, and Yes leads to
    // downloadAndRestore.
    String mess = getStr(R.string.backup_confirm_restore).replace("[file]", file.name);
    new AlertDialog.Builder(getActivity())
            .setMessage(mess)
            .setPositiveButton(getStr(R.string.backup_confirm_yes), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                downloadAndRestore(file);
              }
            })
            .setNegativeButton(getStr(R.string.backup_confirm_cancel), null)
            .create()
            .show();
  }

  /**
   * Decided by the adapter count. With 0 items the list is hidden and the empty layout is shown,
   * and with 1 or more items it is the other way round. Runs after every add or remove event.
   */
  private void updateEmptyView() {
    if (filesAdapter.getItemCount() > 0) {
      filesRecycler.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    } else {
      filesRecycler.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  private void deleteFile(final UserFile userFile) {
    // filePath is resolved as a child of the storage root reference.
    StorageReference fileRef = storage.getReference().child(userFile.filePath);
    final ProgressDialog prog = new ProgressDialog(getActivity());
    prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    // The spinner cannot be cancelled, so it blocks the screen until the request ends; both the
    // success and failure listeners dismiss it.
    prog.setCancelable(false);
    prog.setMessage(getString(R.string.storage_option_wait));
    prog.show();
    fileRef.delete()
            .addOnSuccessListener(new OnSuccessListener<Void>() {
              @Override
              public void onSuccess(Void aVoid) {
                prog.dismiss();
                // The record is deleted only after the stored object is gone. If the storage
                // delete fails, the record and its list row stay.
                new FbBackup(firestore).delete(userFile);
                // The screen may have been left before the request ended.
                if (getContext() != null)
                  Toast.makeText(getContext(), getStr(R.string.success_while_deleting), Toast.LENGTH_LONG).show();
              }
            })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                prog.dismiss();
                if (getContext() != null)
                  Toast.makeText(getContext(), getStr(R.string.error_while_deleting), Toast.LENGTH_LONG).show();
              }
            });
  }

  private void downloadAndRestore(UserFile userFile) {
    StorageReference fileRef = storage.getReference().child(userFile.filePath);
    final ProgressDialog prog = new ProgressDialog(getActivity());
    prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    prog.setCancelable(false);
    prog.setMessage(getString(R.string.storage_option_wait));
    prog.show();
    // 1024 * 1024 = 1,048,576 bytes. If the stored object is larger than this cap, getBytes fails
    // and the failure listener shows the download error.
    final long ONE_MEGABYTE = 1024 * 1024;
    fileRef.getBytes(ONE_MEGABYTE)
            .addOnSuccessListener(new OnSuccessListener<byte[]>() {
              @Override
              public void onSuccess(byte[] bytes) {
                prog.dismiss();
                // Nothing to restore into once the screen has been left.
                if (getContext() == null)
                  return;
                // The bytes are decoded with the platform default charset.
                String jsonContent = new String(bytes);

                // The name contains the current time formatted by DateFormatterClass.fileDate, so
                // each restore writes under a time-stamped name.
                String fileName = "i_save_money_backup_" +
                        DateFormatterClass.fileDate(Calendar.getInstance().getTimeInMillis()) + ".json";
                ExternalBackupTemp fileMgr = new ExternalBackupTemp(getContext(), fileName, false);
                fileMgr.init();

                // cleanListAllBackup runs before writeData, so whatever it clears is removed
                // before the new file exists.
                fileMgr.cleanListAllBackup();

                fileMgr.writeData(jsonContent);
                Intent toRestore = new Intent(getActivity(), RestoreBackupActivity.class);
                Bundle b = new Bundle();
                // The restore activity receives the written file's full path under the key
                // "fullFilePath". 121 is the request code that comes back with its result.
                b.putString("fullFilePath", fileMgr.getCompletePath());
                toRestore.putExtras(b);
                startActivityForResult(toRestore, 121);

                Log.v("ListBackups", "onChildRemoved- length " + jsonContent.length());

              }
            })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                prog.dismiss();
                if (getContext() != null)
                  Toast.makeText(getContext(), getStr(R.string.error_while_download), Toast.LENGTH_LONG).show();
              }
            });
  }
}
