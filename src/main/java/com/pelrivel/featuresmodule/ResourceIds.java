/*
 * Gathers the Android resource ids used by the CSV import flow into one holder. Code in this
 * package can then name these strings and arrays without importing the app's generated R class.
 * Each field takes its value from R when the class is initialized.
 */
package com.pelrivel.featuresmodule;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Strings and arrays of the import screens; the import settings read their defaults from here.
 */
public final class ResourceIds {
    public static final int defaultImportCharset = R.string.default_import_charset;
    public static final int defaultImportDateFormat = R.string.default_import_date_format;
    public static final int importCsvTitle = R.string.import_csv_title;
    /**
     * These two fields hold array resource ids, not string ids, so they have to be looked up as
     * arrays rather than as single strings.
     */
    public static final int separatorNames = R.array.import_separator_names;
    public static final int currencyFormats = R.array.import_currency_formats;
    public static final int noFilePicked = R.string.import_csv_no_file;
    public static final int fileNotRead = R.string.import_csv_file_not_read;
    public static final int assignColumnsTitle = R.string.assign_columns_title;
    public static final int columnNumberLabel = R.string.column_number_label;
    public static final int rowLabel = R.string.column_row_label;
    public static final int dateAndDescriptionRequired = R.string.date_and_description_required;
    /**
     * These are the labels for each kind of column a user can assign.
     */
    public static final int columnTypeNone = R.string.column_type_none;
    public static final int columnTypeDate = R.string.column_type_date;
    public static final int columnTypeDescription = R.string.column_type_description;
    public static final int columnTypeWithdrawals = R.string.column_type_withdrawals;
    public static final int columnTypeDeposits = R.string.column_type_deposits;
    public static final int columnTypeCategories = R.string.column_type_categories;
    public static final int columnTypeWithdrawalsDeposits = R.string.column_type_withdrawals_deposits;

    /**
     * The private constructor, together with the final class, stops anyone from creating or
     * extending this holder.
     */
    private ResourceIds() {
    }
}
