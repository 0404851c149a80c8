/*
 * Collects rows in memory and writes them as a tab-separated ".csv" file in the root of external
 * storage, then returns the file's absolute path. The call order is constructor, init to pick the
 * file, writeRow for each row, then commit. commit writes every row buffered so far and logs I/O
 * failures to CrashReporter instead of throwing them.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.crash.CrashReporter;
import lib.csv.CsvWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CSVFileExt {

    ArrayList<FileLine> lines;
    String fileName;
    String delimiter = "";
    String fieldPrefix = "";
    String newline = "";
    ArrayList<String> entries;
    Context context;
    File file;
    MyPreferences preferences;

    public class FileLine {
        public ArrayList<String> line;

        public FileLine() {
            super();
            line = new ArrayList<String>();
        }
    }

    public CSVFileExt(Context context, String fileName) {
        this.context = context;
        // Stored without the ".csv" suffix; init appends the suffix only when it builds file.
        this.fileName = fileName;
        delimiter = ",";
        newline = "\n";
        fieldPrefix = "";
        lines = new ArrayList<FileLine>();
        preferences = new MyPreferences(context);
    }

    public void init() throws IOException {

        Log.v("FILE_PATH", "Init file");

        // getExternalStorageDirectory gives the shared storage root, so the file is placed outside
        // app-private storage.
        File dir = Environment.getExternalStorageDirectory();
        Log.v("FILE_PATH", "dir ready"+ dir.getAbsolutePath());
        file = new File(dir, fileName+".csv");
        entries = new ArrayList<String>();

        Log.v("FILE_PATH",file.getAbsolutePath());

    }

    public void writeRow(String[] row) {
        FileLine fl = new FileLine();
        for (String s : row) {
            fl.line.add(s);
        }
        lines.add(fl);
    }

    /**
     * The absolute path is returned in both branches, even after a failure has been logged.
     */
    public String commit() {

        // An existing file is truncated and rewritten by FileOutputStream. A missing file is
        // created first, and the write is still attempted if creation fails.
        if (file.exists()) {
            Log.v("FILE_PATH", "File exist");
            try {
                CsvWriter csvWrite = new CsvWriter(new OutputStreamWriter(new FileOutputStream(file.getPath()), preferences.getEncoding()), '\t');
                for (FileLine fl : lines) {
                    String[] s = new String[fl.line.size()];
                    int index = 0;
                    for (String tmp : fl.line) {
                        // Each "€" becomes "Euro" before writing, in every field of every row.
                        s[index] = tmp.replace("€", "Euro");
                        index++;
                    }
                    csvWrite.writeRow(s);
                }
                csvWrite.close();
            } catch (FileNotFoundException | UnsupportedEncodingException e) {
                CrashReporter.logException(e);
            } catch (IOException e) {
                CrashReporter.logException(e);
            }
        } else {
            Log.v("FILE_PATH", "File don't exists");
            try {
                // The boolean result of createNewFile is not checked; FileOutputStream below also
                // creates a missing file.
                file.createNewFile();
            } catch (IOException e) {
                CrashReporter.logException(e);
                Log.v("FILE_PATH", e.getMessage());
            }

            try {
                CsvWriter csvWrite = new CsvWriter(new OutputStreamWriter(new FileOutputStream(file.getPath()), preferences.getEncoding()), '\t');
                for (FileLine fl : lines) {
                    String[] s = new String[fl.line.size()];
                    int index = 0;
                    for (String tmp : fl.line) {
                        s[index] = tmp.replace("€", "Euro");
                        index++;
                    }
                    csvWrite.writeRow(s);
                }
                csvWrite.close();
            } catch (FileNotFoundException | UnsupportedEncodingException e) {
                CrashReporter.logException(e);
            } catch (IOException e) {
                CrashReporter.logException(e);
            }
        }

        return file.getAbsolutePath();

    }

    public void delete() {
        context.deleteFile(fileName);
    }

    public void close() {

    }

}
