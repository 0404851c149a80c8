/*
 * Callback that returns a dialog's selection packed in a Bundle.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

import android.os.Bundle;

public interface DialogBundleListener {
    void onSelected(Bundle data);
}
