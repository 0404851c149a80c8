/*
 * Callback interface that receives one integer progress value per call.
 */
package com.pelrivel.checkoutmodule.progress;

public interface ProgressListener {
    void onProgress(int i);
}
