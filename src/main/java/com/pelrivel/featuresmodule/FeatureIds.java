package com.pelrivel.featuresmodule;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * View ids the column item pages look up.
 */
public final class FeatureIds {
    /**
     * Holds the same resource as ViewIds.columnList, R.id.column_list.
     */
    public static final int list = R.id.column_list;

    private FeatureIds() {
    }
}
