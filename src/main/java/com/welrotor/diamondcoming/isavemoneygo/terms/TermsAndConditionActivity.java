package com.welrotor.diamondcoming.isavemoneygo.terms;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welrotor.diamondcoming.isavemoneygo.R;

import java.util.HashMap;

/**
 * Shows a web page with the title and URL passed in the launching intent's extras.
 */
public final class TermsAndConditionActivity extends AppCompatActivity {
    public static final String TITLE = "TITLE";
    public static final String URL = "URL";
    public static final Companion Companion = new Companion();
    public Toolbar toolbar;
    public WebView webView;
    private HashMap cachedViews$iSMGo_release;

    public final Toolbar getToolbar() {
        Toolbar toolbar = this.toolbar;
        return toolbar;
    }

    public final void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public final WebView getWebView() {
        WebView webView = this.webView;
        return webView;
    }

    public final void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, url and title both stay null.
        String url = extras != null ? extras.getString("URL") : null;
        Intent intent2 = getIntent();
        Bundle extras2 = intent2.getExtras();
        String title = extras2 != null ? extras2.getString("TITLE") : null;
        View findViewById = findViewById(R.id.webView);
        this.webView = (WebView) findViewById;
        View findViewById2 = findViewById(R.id.toolbar);
        Toolbar toolbar2 = (Toolbar) findViewById2;
        this.toolbar = toolbar2;
        // The title and back navigation are only set on API 21 and above, so older devices get
        // neither.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar2.setTitle(title);
            Toolbar toolbar3 = this.toolbar;
            toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The navigation icon behaves like the system back button.
                    TermsAndConditionActivity.this.onBackPressed();
                }
            });
        }
        WebView webView = this.webView;
        WebSettings settings = webView.getSettings();
        // JavaScript is turned on so scripted pages can run.
        settings.setJavaScriptEnabled(true);
        WebView webView2 = this.webView;
        // Setting the background before loading avoids a default-coloured flash before the page
        // draws.
        webView2.setBackgroundColor(ContextCompat.getColor(this, R.color.fragmentBg));
        WebView webView3 = this.webView;
        webView3.setWebChromeClient(new TermsAndConditionActivity$onCreate$2());
        WebView webView4 = this.webView;
        // A missing URL becomes an empty string, so loadUrl is never given null.
        if (url == null) {
            url = "";
        }
        webView4.loadUrl(url);
    }

    // Looks up a view by id once and caches it for later calls.
    public View _$_findCachedViewById(int i2) {
        if (this.cachedViews$iSMGo_release == null) {
            this.cachedViews$iSMGo_release = new HashMap();
        }
        // A cached null is treated as a miss, so a missing id is looked up again on every call.
        View view = (View) this.cachedViews$iSMGo_release.get(i2);
        if (view == null) {
            view = findViewById(i2);
            this.cachedViews$iSMGo_release.put(i2, view);
        }
        return view;
    }

    /**
     * Drops every cached view so the next lookups go back to findViewById.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews$iSMGo_release;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
