/*
 * Base DialogFragment for the app's dialogs: on attach it requires the host to implement
 * OnFragmentInteractionListener and keeps a context for subclasses, and it offers helpers that set
 * or clear error messages on TextInputLayout fields. Subclasses read interactionListener and
 * getGlobalApplication, so these are usable only after attachment.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.google.android.material.textfield.TextInputLayout;

public class BaseForm extends DialogFragment {
    OnFragmentInteractionListener interactionListener;
    Context appContext;

    public BaseForm() {
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // This overload stores the application context, while the Context overload below stores
        // the given context itself; getGlobalApplication returns whichever assignment ran last.
        try {
            interactionListener = (OnFragmentInteractionListener) activity;
            appContext = activity.getApplicationContext();
        } catch (ClassCastException e) {
            Log.v("OpenDialogCrash", e.getMessage());
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface makes attachment fail with a
            // ClassCastException built from the host's toString.
            interactionListener = (OnFragmentInteractionListener) context;
            appContext = context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public static interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Bundle bundle);

        public ISaveMoneyApplication getISaveMoneyApplication();

        public boolean getFileAccessPerm();
    }

    public static interface OnItemSelectListener {

        public void onSelected(Bundle bundle);
    }

    public Context getGlobalApplication() {
        return appContext;
    }

    public ISaveMoneyApplication getISaveMoneyApplication() {
        return interactionListener.getISaveMoneyApplication();
    }

    /**
     * Re-enables the layout and shows the required-field message; getString needs the fragment to
     * be attached.
     */
    public void invalidateField(TextInputLayout layout) {
        layout.setEnabled(true);
        layout.setError(getString(R.string.required));
    }

    public void invalidateEmail(TextInputLayout layout) {
        layout.setEnabled(true);
        layout.setError(getString(R.string.invalid_email));
    }

    /**
     * A null layout is ignored; otherwise turning error mode off removes the message and the space
     * kept for it.
     */
    public void validateField(TextInputLayout layout) {
        if(layout==null)
            return;
        layout.setErrorEnabled(false);
        layout.setError(null);
    }
}
