// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase is not served).
// Short links are made here: <domain prefix>/<code>, the code counting up in this process, and
// each is remembered with its long link. getDynamicLink(intent) reads the intent's data: a short
// link made here is expanded to its long link, and the deep link is the long link's `link`
// parameter; an intent without such a link gives null. Tasks complete on the main looper.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The map lives in memory only, so short links made before a restart no longer expand.
     * Firebase's short links persist.
     */
    private final Map<String, Uri> shortToLong = new HashMap<>();
    private int lastCode;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks();
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        Uri data = intent != null ? intent.getData() : null;
        mainHandler.post(() -> {
            Uri longLink = data != null && shortToLong.containsKey(data.toString()) ? shortToLong.get(data.toString()) : data;
            String deepLink = null;
            if (longLink != null && longLink.isHierarchical()) deepLink = longLink.getQueryParameter("link");
            source.setResult(deepLink != null ? new PendingDynamicLinkData(Uri.parse(deepLink)) : null);
        });
        return source.getTask();
    }

    Task<ShortDynamicLink> shorten(String domainUriPrefix, Uri link, Uri longLink) {
        TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            if (longLink == null) {
                source.setException(new IllegalArgumentException(
                        link == null ? "The link to shorten is missing." : "The domain URI prefix is missing."));
                return;
            }
            Uri shortLink = Uri.parse(domainUriPrefix).buildUpon().appendPath(Integer.toString(++lastCode, 36)).build();
            shortToLong.put(shortLink.toString(), longLink);
            Uri preview = longLink.buildUpon().appendQueryParameter("d", "1").build();
            source.setResult(new ShortDynamicLink(shortLink, preview));
        });
        return source.getTask();
    }
}
