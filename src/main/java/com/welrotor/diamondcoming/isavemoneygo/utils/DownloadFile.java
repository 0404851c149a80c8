/*
 * Copies the body of a URL into a content Uri on an AsyncTask. downloadFile stores the context,
 * destination and listener in fields, and the background task reads them when it runs. A second
 * call before the first finishes therefore replaces what the earlier task writes to and notifies.
 * The whole body is buffered in memory and then written through the ContentResolver. The listener
 * is called on the main thread only when nothing failed.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.crash.CrashReporter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile {
    Context context;
    Uri destinationUri;
    OnFileReadCompleted completionListener;
    public void downloadFile(String pathString, Uri destinationUri, Context context, OnFileReadCompleted completionListener) {
        this.context = context;
        this.destinationUri = destinationUri;
        this.completionListener = completionListener;
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(pathString);

    }


    /**
     * The result array's contents carry no data: null means failure and an empty array means
     * success.
     */
    private class DownloadTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {

            // Only the first URL passed to execute is downloaded.
            String file_url = params[0];

            try {
                URL url = new URL(file_url);
                URLConnection connection = url.openConnection();

                // Get the length of the file
                int length = connection.getContentLength();

                DataInputStream input = new DataInputStream(url.openStream());


                Log.v("NowDownloadFile", "Content Length: " + length);
                // Read the whole content into the buffer
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                // Reads in 8 KB chunks until read returns -1, so the entire file sits in memory
                // before anything is written.
                byte[] chunk = new byte[8192];
                int read;
                while ((read = input.read(chunk)) != -1) {
                    content.write(chunk, 0, read);
                }
                input.close();
                byte[] buffer = content.toByteArray();


                // The destination is opened only after the download fully succeeds, so a network
                // failure leaves the Uri untouched.
                DataOutputStream output = new DataOutputStream(context.getContentResolver().openOutputStream(destinationUri));
                output.write(buffer);

                output.flush();

                // closing streams
                output.close();

                Log.v("NowDownloadFile", "Content Length: " + buffer );

            } catch (FileNotFoundException fileNotFoundException) {
                CrashReporter.logException(fileNotFoundException);
                Log.v("NowDownloadFile", fileNotFoundException.getMessage() );
                return null;
            } catch (IOException ioException) {
                CrashReporter.logException(ioException);
                Log.v("NowDownloadFile", ioException.getMessage() );
                return null;
            }

            return new String[] {};
        }

        @Override
        protected void onPostExecute(String[] jsonDrivers) {
            super.onPostExecute(jsonDrivers);
            // A null result (any I/O failure) or a missing listener means no callback.
            if (completionListener != null && jsonDrivers != null) {
                completionListener.onCompleted();
            }
            return;
        }
    }

    public interface OnFileReadCompleted {

        void onCompleted();
    }
}
