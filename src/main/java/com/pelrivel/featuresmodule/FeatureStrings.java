package com.pelrivel.featuresmodule;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Strings the column item pages show.
 */
public final class FeatureStrings {
    /**
     * Label shown next to a column's number on item pages.
     */
    public static final int colunm_number = R.string.column_number_label;

    private FeatureStrings() {
    }
}
