package com.pelrivel.featuresmodule.importer;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import d.b.a.a;

/**
 * Manages files in a temp folder named "isavemoney_backup_temp" under the path that storage.h()
 * returns.
 */
public class BackupFiles {

    Context context;
    boolean keepOriginal;
    /**
     * Only assigned by createTempDirectory, so deleteFile and getTempPath need that method to run
     * first.
     */
    a storage;
    String fileName;
    String tempDirName = "isavemoney_backup_temp";

    public BackupFiles(Context context, String fileName, boolean keepOriginal) {
        this.context = context;
        this.fileName = fileName;
        this.keepOriginal = keepOriginal;
    }

    /**
     * Gathers the names of plain files in the temp folder and deletes each one as it goes, so a
     * second call finds nothing.
     */
    public ArrayList<String> listBackupFiles(){
        ArrayList<String> filesList = new ArrayList<>();
        a storageHelper = new a(context);

        String folderPath = storageHelper.h().getAbsolutePath()+ File.separator+this.tempDirName+ File.separator;
        Log.v("AllFiles", folderPath);

        File directory = new File(folderPath);
        // listFiles returns null when the folder is missing or unreadable, which the check below
        // turns into an empty list.
        File[] files = directory.listFiles();
        if(files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    filesList.add(file.getName());
                    // Goes through deleteFile, which reads the storage field, so
                    // createTempDirectory must have run before this call.
                    this.deleteFile(file.getName());
                }
            }
        }

        return filesList;
    }

    public void deleteFile(String fileName) {
        File temp = new File(this.storage.h() + File.separator + this.tempDirName + File.separator + fileName);
        this.storage.e(temp);
    }

    public String getTempPath() {
        return this.storage.h().getAbsolutePath() + File.separator + this.tempDirName + File.separator + this.fileName;
    }

    public void createTempDirectory() {
        this.storage = new a(this.context);
        // The folder is created only when the existence check fails; a failed create is logged and
        // nothing is thrown.
        if (!this.storage.i(this.tempDirName, this.storage.h())) {
            try {
                this.storage.d(this.storage.h(), this.tempDirName);
            } catch (a.a_2 e) {
                Log.v("AllFiles", "Fail create directory: " + this.tempDirName);
            }
        } else {
            try {
                Log.v("AllFiles", "Directory exists:  " + storage.h().getAbsolutePath());
            } catch (Exception e) {
                Log.v("AllFiles", "Fail create directory: " + this.tempDirName);
            }

        }
    }


}
