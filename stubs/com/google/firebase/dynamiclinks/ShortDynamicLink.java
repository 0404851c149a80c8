// Stand-in for com.google.firebase.dynamiclinks.ShortDynamicLink (Firebase is not served).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {

    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    /** The long link with d=1: shows the link's flow instead of following it. */
    public Uri getPreviewLink() {
        return previewLink;
    }
}
