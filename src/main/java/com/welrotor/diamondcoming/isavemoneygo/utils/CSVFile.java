/*
 * Buffers rows of strings in memory and writes them all at once as a tab-separated file in the
 * app's cache directory. Callers construct it, call init to fix the target file, add rows with
 * writeRow and then call commit. The file name always gets a ".csv" suffix.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;

import lib.csv.CsvWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class CSVFile {

    String fileName;
    String delimiter = "";
    String fieldPrefix = "";
    String newline = "";
    ArrayList<FileLine> lines;
    Context context;
    MyPreferences preferences;

    public class FileLine {
        public ArrayList<String> line;

        public FileLine() {
            super();
            line = new ArrayList<String>();
        }
    }

    File cacheFile;

    public CSVFile(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName + ".csv";
        delimiter = ",";
        newline = "\r\n";
        fieldPrefix = "";
        lines = new ArrayList<FileLine>();
        preferences = new MyPreferences(context);
    }

    public void init() {
        // commit opens cacheFile, so init must be called first; otherwise the open fails and the
        // error is only printed.
        cacheFile = new File(context.getCacheDir(), fileName);
    }

    public void writeRow(String[] row) {
        FileLine fl = new FileLine();
        for (String s : row) {
            fl.line.add(s);
        }
        lines.add(fl);
    }

    /**
     * Rewrites the whole file on each call from every row buffered so far, because the lines list
     * is never cleared. Each "€" becomes "Euro" before writing.
     */
    public void commit() {

        try {
            // The writer opens cacheFile, using the encoding taken from
            // preferences and a tab separator.
            CsvWriter csvWrite = new CsvWriter(new OutputStreamWriter(new FileOutputStream(cacheFile),
                    preferences.getEncoding()), '\t');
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
        } catch (Exception sqlEx) {
            sqlEx.printStackTrace();
        }


    }

    public void delete() {
        // Passes the name with its ".csv" suffix to Context.deleteFile.
        context.deleteFile(fileName);
    }

    public void close() {

    }

}
