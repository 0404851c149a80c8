/*
 * Minimal AppCompatActivity base that only manages one reusable, non-cancelable spinner dialog.
 * Its show and dismiss logic matches BaseActivity's, without the fragment, theme or analytics
 * helpers.
 */
package com.welrotor.diamondcoming.isavemoneygo.base;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

public class RootActivity extends AppCompatActivity {


    protected ProgressDialog pDialog;

    /**
     * Shows a {link ProgressDialog} with given message
     */
    protected void showProgressDialog(String message) {
        // Settings apply only on first creation; later calls just change the message and show the
        // same dialog again.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(message);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);


        } else {
            pDialog.setMessage(message);
        }
        pDialog.show();
    }

    /**
     * Used to dismiss the busy indicator
     */

    protected void dismissProgressDialog() {

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
