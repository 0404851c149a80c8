/*
 * Works with a temp folder under the StorageHelper base directory: it creates the folder, builds
 * the path for the configured file name there, and lists or removes files in it.
 * createTempDirectory has to run first, because it is the only method that assigns the storage
 * field used by deleteFile and getTempPath. listBackupFiles builds its own StorageHelper to find
 * the folder, but for each plain file it records the name and then hands it to deleteFile. That
 * means it also depends on createTempDirectory having run.
 */
package com.pelrivel.featuresmodule.importer;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import app.storage.files.StorageHelper;

/**
 * Manages files in a temp folder named "isavemoney_backup_temp" under the path that
 * storage.getBaseDirectory() returns.
 */
public class BackupFiles {

    Context context;
    boolean keepOriginal;
    StorageHelper storage;
    String fileName;
    /**
     * Folder name joined to the base directory by every path this class builds.
     */
    String tempDirName = "isavemoney_backup_temp";

    public BackupFiles(Context context, String fileName, boolean keepOriginal) {
        this.context = context;
        this.fileName = fileName;
        this.keepOriginal = keepOriginal;
    }

    public ArrayList<String> listBackupFiles(){
        ArrayList<String> filesList = new ArrayList<>();
        StorageHelper storageHelper = new StorageHelper(context);

        // Ends with a separator; java.io.File drops the trailing separator when building the
        // directory below.
        String folderPath = storageHelper.getBaseDirectory().getAbsolutePath()+ File.separator+this.tempDirName+ File.separator;
        Log.v("AllFiles", folderPath);

        File directory = new File(folderPath);
        // listFiles returns null when the path is not a directory or cannot be read, which the
        // null check turns into an empty result.
        File[] files = directory.listFiles();
        if(files != null) {
            for (File file : files) {
                // Subdirectories are neither listed nor deleted; only regular entries are.
                if (!file.isDirectory()) {
                    filesList.add(file.getName());
                    this.deleteFile(file.getName());
                }
            }
        }

        return filesList;
    }

    /**
     * Builds the path from the base directory, the temp folder and the given bare name, so the
     * name must not already contain a path.
     */
    public void deleteFile(String fileName) {
        File temp = new File(this.storage.getBaseDirectory() + File.separator + this.tempDirName + File.separator + fileName);
        this.storage.delete(temp);
    }

    /**
     * Points at the file name given to the constructor inside the temp folder; the folder itself
     * exists only if createTempDirectory succeeded.
     */
    public String getTempPath() {
        return this.storage.getBaseDirectory().getAbsolutePath() + File.separator + this.tempDirName + File.separator + this.fileName;
    }

    public void createTempDirectory() {
        this.storage = new StorageHelper(this.context);
        // Creates the folder only when it is missing; a failed creation is only logged, so later
        // paths may point into a folder that is not there.
        if (!this.storage.exists(this.tempDirName, this.storage.getBaseDirectory())) {
            try {
                this.storage.createDirectory(this.storage.getBaseDirectory(), this.tempDirName);
            } catch (StorageHelper.StorageException e) {
                Log.v("AllFiles", "Fail create directory: " + this.tempDirName);
            }
        } else {
            try {
                Log.v("AllFiles", "Directory exists:  " + storage.getBaseDirectory().getAbsolutePath());
            } catch (Exception e) {
                Log.v("AllFiles", "Fail create directory: " + this.tempDirName);
            }

        }
    }


}
