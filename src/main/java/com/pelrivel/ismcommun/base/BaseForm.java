/*
 * DialogFragment subclass whose onAttach and onSaveInstanceState overrides only call the
 * superclass, so it behaves like a plain DialogFragment.
 */
package com.pelrivel.ismcommun.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BaseForm  extends DialogFragment {

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

    }

    /**
     * Sauvegarder la page en cours
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }



}
