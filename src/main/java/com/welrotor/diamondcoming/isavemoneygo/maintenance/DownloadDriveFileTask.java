/*
 * Copies the content behind a Uri into a local file on a background thread and reports the result
 * to a Callback on the main thread. doInBackground streams the input in 1024-byte chunks into
 * filePath and returns the file's absolute path. It returns null when filePath is null or the copy
 * throws. onPostExecute passes that result to the callback.
 */
package com.welrotor.diamondcoming.isavemoneygo.maintenance;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.crash.CrashReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadDriveFileTask extends AsyncTask<Uri, Void, String> {

  private final Context context;
  private final Callback callback;
  private Exception error;
  String filePath;

  public DownloadDriveFileTask(Context context, String filePath, Callback callback) {
    this.context = context;
    this.filePath = filePath;
    this.callback = callback;
  }

  @Override
  protected String doInBackground(Uri... params) {
    // Only the first Uri given to execute is used.
    Uri uri = params[0];
    String filePath = this.filePath;
    if (filePath == null)
      return null;

    try {
      {
        Log.v("FileDownload", "Start here");
        File outputFile = new File(filePath);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
          inputStream = context.getContentResolver().openInputStream(uri);
          outputStream = new FileOutputStream(outputFile);
          byte[] buffer = new byte[1024];
          int bytesRead;
          // read returns -1 at the end of the stream, which ends the loop.
          while((bytesRead = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, bytesRead);
            Log.v("FileDownload", "Read line");

          }
          Log.v("FileDownload", "return path: " + outputFile.getAbsolutePath());
          return outputFile.getAbsolutePath();
        } catch(Exception e) {
          e.printStackTrace();
        }finally {
          if (inputStream != null)
            inputStream.close();
          if (outputStream != null)
            outputStream.close();
        }
      }

    } catch(Exception e) {
      CrashReporter.logException(e);
      Log.v("DownloadError", e.getMessage());
    }

    return null;
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);

    // A null result from doInBackground still reaches onDownloadComplete, so callers must check
    // the path before using it.
    if (error != null) {
      callback.onError(error);
    } else {
      callback.onDownloadComplete(result);
    }
  }

  public interface Callback {
    void onDownloadComplete(String filePath);

    void onError(Exception e);
  }
}
