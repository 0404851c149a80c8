package com.pelrivel.featuresmodule;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Layouts the column item pages inflate.
 */
public final class FeatureLayouts {
    /**
     * Holds the same resource as LayoutIds.fragmentColumnList.
     */
    public static final int fragment_feat_item_list = R.layout.fragment_column_list;

    private FeatureLayouts() {
    }
}
