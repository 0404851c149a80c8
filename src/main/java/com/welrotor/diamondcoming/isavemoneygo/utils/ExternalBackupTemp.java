/*
 * Works like ExternalBackup but on an isavemoney_backup_temp folder, adding bulk cleanup, per-name
 * deletion and path getters. init creates fileHelper, so it must run before delete, either path
 * getter, writeData or cleanListAllBackup. cleanListAllBackup lists through its own StorageHelper
 * but deletes through fileHelper. Storage failures are reported and logged, not thrown.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;
import android.util.Log;

import app.storage.files.StorageHelper;
import app.crash.CrashReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ExternalBackupTemp {
    Context context;
    String fileName;
    String tempDirName = "isavemoney_backup_temp";
    MyPreferences preferences;
    StorageHelper fileHelper;
    /**
     * Unlike ExternalBackup's version, this appends "\n" after every line. Line breaks survive,
     * normalised to "\n", with a trailing one: "a\r\nb" becomes "a\nb\n".
     */
    public static String convertStreamToString(String path) throws Exception {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path)));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();

        String content = sb.toString();
        return content;
    }

    boolean overwriteFlag;
    public ExternalBackupTemp(Context context, String fileName, boolean overwriteFlag) {
        this.context = context;
        this.fileName = fileName;
        this.overwriteFlag = overwriteFlag;
        preferences = new MyPreferences(context);
    }

    /**
     * Lists plain-file names in the temp folder; a missing folder gives an empty list.
     */
    public static ArrayList<String> listAllBackUp(Context context) {
        ArrayList<String> list = new ArrayList<>();
        StorageHelper helper = new StorageHelper(context);
        String baseDir = helper.getBaseDirectory().getAbsolutePath() + File.separator + "isavemoney_backup_temp" + File.separator;
        Log.v("AllFiles", baseDir);
        File filedir = new File(baseDir);
        File files[] = filedir.listFiles();
        if (files != null) {

            for (File file : files) {
                if (!file.isDirectory()) {
                    list.add(file.getName());
                    Log.v("AllFiles", file.getName());
                }

            }
        }

        return (list);
    }

    /**
     * Deletes every plain file in the temp folder and returns the names it attempted to delete.
     * Subfolders are left alone.
     */
    public ArrayList<String> cleanListAllBackup() {
        ArrayList<String> list = new ArrayList<>();
        StorageHelper helper = new StorageHelper(context);
        String baseDir = helper.getBaseDirectory().getAbsolutePath() + File.separator + tempDirName + File.separator;
        Log.v("AllFiles", baseDir);
        File filedir = new File(baseDir);
        File files[] = filedir.listFiles();
        if (files != null) {

            for (File file : files) {
                if (!file.isDirectory()) {
                    list.add(file.getName());
                    delete(file.getName());
                }

            }
        }

        return (list);
    }

    public void delete() {
        File myDir = new File(fileHelper.getBaseDirectory() + File.separator + tempDirName + File.separator + fileName);
        fileHelper.delete(myDir);
    }

    /**
     * The parameter hides the field, so this removes the named file rather than the instance's own
     * fileName.
     */
    public void delete(String fileName) {
        File myDir = new File(fileHelper.getBaseDirectory() + File.separator + tempDirName + File.separator + fileName);
        fileHelper.delete(myDir);
    }

    /**
     * Returns only the base directory with a trailing separator; the temp folder name is not
     * included.
     */
    public String getCompleteDirPath() {
        return fileHelper.getBaseDirectory().getAbsolutePath() + File.separator;
    }


    /**
     * Full path of this instance's file inside the temp folder, valid only after init.
     */
    public String getCompletePath() {
        return fileHelper.getBaseDirectory().getAbsolutePath() + File.separator + tempDirName + File.separator + fileName;
    }

    /**
     * Creates fileHelper and the temp folder if needed. Failure is reported, not thrown.
     */
    public void init() {
        fileHelper = new StorageHelper(context);
        if (!fileHelper.exists(tempDirName, fileHelper.getBaseDirectory())) {
            try {
                fileHelper.createDirectory(fileHelper.getBaseDirectory(), tempDirName);
            } catch (StorageHelper.StorageException e) {
                CrashReporter.logException(e);
                Log.v("AllFiles", "Fail create directory: " + tempDirName);
            }
        } else {
            try {
                Log.v("AllFiles", "Directory exists:  " + fileHelper.getBaseDirectory().getAbsolutePath());
            } catch (Exception e) {
                CrashReporter.logException(e);
                Log.v("AllFiles", "Fail create directory: " + tempDirName);
            }
        }
    }

    /**
     * Writes data as fileName inside the temp folder. A StorageException is reported and its
     * message logged, but not rethrown.
     */
    public void writeData(String data) {
        File myDir = new File(fileHelper.getBaseDirectory() + File.separator + tempDirName + File.separator);
        try {
            // The size of the backup is written to the log before saving.
            Log.v("TrackRestore", "Backup length: " + (data == null ? 0 : data.length()));
            fileHelper.writeFile(myDir, fileName, data);
        } catch (StorageHelper.StorageException e) {
            CrashReporter.logException(e);
            Log.v("writeDataInFile", e.getMessage());
        }
    }
}
