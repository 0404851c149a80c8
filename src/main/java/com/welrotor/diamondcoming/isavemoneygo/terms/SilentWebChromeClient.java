/*
 * A WebChromeClient whose empty onProgressChanged override discards every page-load progress
 * update.
 */
package com.welrotor.diamondcoming.isavemoneygo.terms;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class SilentWebChromeClient extends WebChromeClient {
    SilentWebChromeClient() {}

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
