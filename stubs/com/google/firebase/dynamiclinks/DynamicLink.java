// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase is not served): a link
// built from its parameters. The long form is
//   <domain prefix>/?link=<deep link>&apn=<android package>&ibi=<iOS bundle id>&isi=<App Store id>
// (each parameter only when set, values URL-encoded).
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Unlike Firebase's DynamicLink, this has no getUri() and its Builder has no buildDynamicLink().
 */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private final FirebaseDynamicLinks links;
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        /** The short link is made (and remembered, to be read back) on the main looper. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // The short link is made by FirebaseDynamicLinks in this process, not by Firebase's
            // link service, so only this process can expand it.
            return links.shorten(domainUriPrefix, link, longLink());
        }

        /**
         * The real builder can also add social, analytics and other parameters, but they have no
         * setters here, so the long link only ever holds link, apn, ibi and isi.
         */
        private Uri longLink() {
            if (domainUriPrefix == null || link == null) return null;
            String base = domainUriPrefix.endsWith("/") ? domainUriPrefix : domainUriPrefix + "/";
            Uri.Builder uri = Uri.parse(base).buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.packageName != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (iosParameters != null) {
                uri.appendQueryParameter("ibi", iosParameters.bundleId);
                if (iosParameters.appStoreId != null) uri.appendQueryParameter("isi", iosParameters.appStoreId);
            }
            return uri.build();
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /** For this app's own package. */
            public Builder() {
                Application app = ActivityThread.currentApplication();
                this.packageName = app != null ? app.getPackageName() : null;
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;

        IosParameters(String bundleId, String appStoreId) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId);
            }
        }
    }
}
