/*
 * Empty DialogFragment subclass that adds no members or behavior.
 */
package com.pelrivel.pinprotect;

import androidx.fragment.app.DialogFragment;

public class BaseForm  extends DialogFragment {

}
