/*
 * Callback that passes a Bundle when a save has finished.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

import android.os.Bundle;

public interface OnUpdate {
    void saveCompleted(Bundle data);
}
