/*
 * Manages backup files in an isavemoney_backup folder under StorageHelper's base directory. The
 * static helpers build paths and list files without any setup. The instance methods delete and
 * writeData use fileHelper, which is created only in init, so init must run first or they throw
 * NullPointerException. Storage failures are reported to CrashReporter and logged rather than
 * thrown.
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

public class ExternalBackup {
    Context context;
    String fileName;
    String backupDirName = "isavemoney_backup";
    MyPreferences preferences;
    StorageHelper fileHelper;

    /**
     * readLine drops line terminators and nothing is put back, so lines are concatenated: a file
     * holding "a\nb" yields "ab".
     */
    public static String convertStreamToString(String path) throws Exception {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path)));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();

        String content = sb.toString();
        return content;
    }

    boolean overwriteFlag;

    public ExternalBackup(Context context, String fileName, boolean overwriteFlag) {
        this.context = context;
        this.fileName = fileName;
        this.overwriteFlag = overwriteFlag;
        preferences = new MyPreferences(context);
    }

    /**
     * Builds the path string only and does not check that the file or folder exists.
     */
    public static String getCompletePath(String fileName, Context context) {
        StorageHelper helper = new StorageHelper(context);
        return helper.getBaseDirectory().getAbsolutePath() + File.separator + "isavemoney_backup" + File.separator + fileName;
    }

    /**
     * Returns only plain-file names, not full paths. A missing folder makes listFiles return null,
     * which yields an empty list.
     */
    public static ArrayList<String> listAllBackUp(Context context) {
        ArrayList<String> list = new ArrayList<>();
        StorageHelper helper = new StorageHelper(context);
        String baseDir = helper.getBaseDirectory().getAbsolutePath() + File.separator + "isavemoney_backup" + File.separator;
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
     * Deletes this instance's fileName inside the backup folder; needs init first.
     */
    public void delete() {
        File myDir = new File(fileHelper.getBaseDirectory() + File.separator + backupDirName + File.separator + fileName);
        fileHelper.delete(myDir);
    }
    /**
     * Creates fileHelper and then ensures the backup folder exists. A creation failure is reported
     * but not thrown, so a later writeData can still fail.
     */
    public void init() {
        fileHelper = new StorageHelper(context);
        if (!fileHelper.exists(backupDirName, fileHelper.getBaseDirectory())) {
            try {
                Log.v("AllFiles", "Create directory: " + backupDirName);
                fileHelper.createDirectory(fileHelper.getBaseDirectory(), backupDirName);
            } catch (StorageHelper.StorageException e) {
                CrashReporter.logException(e);
                Log.v("AllFiles", "Fail create directory: " + backupDirName);
            }
        } else {
            try {
                Log.v("AllFiles", "Directory exists:  " + fileHelper.getBaseDirectory().getAbsolutePath());
            } catch (Exception e) {
                CrashReporter.logException(e);
                Log.v("AllFiles", "Fail create directory: " + backupDirName);
            }
        }
    }

    /**
     * Writes data as fileName inside the backup folder. A StorageException is reported and
     * swallowed, so the caller gets no signal that the write failed.
     */
    public void writeData(String data) {
        File myDir = new File(fileHelper.getBaseDirectory() + File.separator + backupDirName + File.separator);
        try {
            fileHelper.writeFile(myDir, fileName, data);
        } catch (StorageHelper.StorageException e) {
            CrashReporter.logException(e);
        }
    }


}
