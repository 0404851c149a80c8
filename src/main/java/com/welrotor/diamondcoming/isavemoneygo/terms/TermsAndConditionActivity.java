/*
 * Shows a web page in a WebView under a toolbar, taking the page address and toolbar title from
 * the starting intent's URL and TITLE extras. onCreate inflates the layout before looking up
 * either view. On API 21 and up it then sets the toolbar title and back navigation, and on every
 * version it enables JavaScript, sets the page background and loads the address. A lazily created
 * map caches views by id for _$_findCachedViewById.
 */
package com.welrotor.diamondcoming.isavemoneygo.terms;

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

public final class TermsAndConditionActivity extends AppCompatActivity {
    /**
     * Intent extra keys that a caller sets to pass the toolbar title and the page address.
     */
    public static final String TITLE = "TITLE";
    public static final String URL = "URL";
    public static final Companion Companion = new Companion();
    public Toolbar toolbar;
    public WebView webView;
    private HashMap cachedViews;

    public final Toolbar getToolbar() {
        return this.toolbar;
    }

    public final void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public final WebView getWebView() {
        return this.webView;
    }

    public final void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        Bundle extras = getIntent().getExtras();
        String url = extras != null ? extras.getString(URL) : null;
        Bundle extras2 = getIntent().getExtras();
        String title = extras2 != null ? extras2.getString(TITLE) : null;
        this.webView = findViewById(R.id.webView);
        this.toolbar = findViewById(R.id.toolbar);
        // On devices below API 21 the toolbar keeps its layout defaults, with no title and no
        // navigation handler set.
        if (Build.VERSION.SDK_INT >= 21) {
            this.toolbar.setTitle(title);
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Tapping the navigation icon acts like the system back key, which normally
                    // finishes this activity.
                    TermsAndConditionActivity.this.onBackPressed();
                }
            });
        }
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        this.webView.setBackgroundColor(ContextCompat.getColor(this, R.color.fragmentBg));
        this.webView.setWebChromeClient(new SilentWebChromeClient());
        // A missing URL extra becomes an empty string, so loadUrl never receives null.
        if (url == null) {
            url = "";
        }
        this.webView.loadUrl(url);
    }

    // Looks up a view by id once and caches it for later calls.
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        // The int id is boxed as the key. A stored null counts as a miss, so an id that was not
        // found is looked up again on every call.
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            view = findViewById(id);
            this.cachedViews.put(id, view);
        }
        return view;
    }

    /**
     * Empties the cache so the next lookups call findViewById again; does nothing if no lookup has
     * created the map.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
