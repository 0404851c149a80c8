/*
 * Constants that alias R.id values, so the import screens look up views and menu items through
 * this class instead of through R directly. ImportCSVActivity reads the block from toolbar to
 * importProgress in onCreate and wires pickFileButton and assignColumnsButton there. The remaining
 * ids are not read by the activity shown.
 */
package com.pelrivel.featuresmodule;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * View and menu item ids the import screens look up.
 */
public final class ViewIds {
    /**
     * The view ImportCSVActivity installs as its support action bar, whose up arrow finishes the
     * activity.
     */
    public static final int toolbar = R.id.my_awesome_toolbar;
    public static final int pickFileButton = R.id.pick_file_button;
    public static final int fileNameText = R.id.file_name_text;
    public static final int separatorSpinner = R.id.separator_spinner;
    public static final int charsetEdit = R.id.charset_edit;
    public static final int dateFormatEdit = R.id.date_format_edit;
    public static final int currencyFormatSpinner = R.id.currency_format_spinner;
    public static final int firstLineEdit = R.id.first_line_edit;
    public static final int assignColumnsButton = R.id.assign_columns_button;
    /**
     * Shown while CsvParseTask runs and hidden again in both callbacks.
     */
    public static final int importProgress = R.id.import_progress;
    public static final int previousColumnButton = R.id.previous_column_button;
    public static final int nextColumnButton = R.id.next_column_button;
    public static final int columnNumberText = R.id.column_number_text;
    public static final int columnTypeSpinner = R.id.column_type_spinner;
    public static final int columnsPager = R.id.columns_pager;
    public static final int actionAssignColumns = R.id.action_assign_columns;
    public static final int columnList = R.id.column_list;
    public static final int columnItemLabel = R.id.column_item_label;
    public static final int columnItemValue = R.id.column_item_value;
    public static final int dispName = R.id.disp_name;

    private ViewIds() {
    }
}
