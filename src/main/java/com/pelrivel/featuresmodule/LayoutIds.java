/*
 * Constants that alias the app's R.layout ids, so the import screens name their layouts through
 * one class without importing R.
 */
package com.pelrivel.featuresmodule;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Layouts the import screens inflate.
 */
public final class LayoutIds {
    /**
     * ImportCSVActivity passes this one to setContentView.
     */
    public static final int activityImportCsv = R.layout.activity_import_csv;
    public static final int activityAssignColumns = R.layout.activity_assign_columns;
    public static final int fragmentColumnList = R.layout.fragment_column_list;
    public static final int columnListItem = R.layout.column_list_item;
    public static final int columnItemLayout = R.layout.column_spinner_item;
    public static final int columnDropDownLayout = R.layout.column_drop_down_item;

    private LayoutIds() {
    }
}
