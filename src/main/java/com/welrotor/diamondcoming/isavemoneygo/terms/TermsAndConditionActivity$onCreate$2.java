package com.welrotor.diamondcoming.isavemoneygo.terms;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Attached as the page's chrome client; it overrides progress updates and does nothing with them.
 */
public final class TermsAndConditionActivity$onCreate$2 extends WebChromeClient {
    TermsAndConditionActivity$onCreate$2() {}

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
