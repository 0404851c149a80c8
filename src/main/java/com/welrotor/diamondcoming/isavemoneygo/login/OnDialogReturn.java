/*
 * Callback that returns a dialog's result packed in a Bundle.
 */
package com.welrotor.diamondcoming.isavemoneygo.login;

import android.os.Bundle;

public interface OnDialogReturn {
    void onReturn(Bundle data);
}
