package com.pelrivel.featuresmodule;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Resources the import settings read their defaults from.
 */
public final class ResourceIds {
    public static final int defaultImportCharset = R.string.default_import_charset;
    public static final int defaultImportDateFormat = R.string.default_import_date_format;

    private ResourceIds() {
    }
}
