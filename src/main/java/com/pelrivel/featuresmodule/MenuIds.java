package com.pelrivel.featuresmodule;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Menus of the import screens.
 */
public final class MenuIds {
    public static final int assignColumnsMenu = R.menu.assign_columns;

    private MenuIds() {
    }
}
