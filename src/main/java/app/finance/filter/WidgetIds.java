/*
 * Gives the filter dialog's view ids constant names. Each field only copies the id generated for
 * its view, so renaming or removing a view in that layout breaks compilation here first.
 */
package app.finance.filter;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * View ids of the filter dialog layout read by FilterDialog.
 */
public final class WidgetIds {
    public static final int cancelView = R.id.cancelView;
    public static final int applyView = R.id.applyView;
    public static final int incomeOnly = R.id.incomeOnly;
    public static final int expenseOnly = R.id.expenseOnly;
    public static final int displayAll = R.id.displayAll;
    public static final int description = R.id.description;
    public static final int amount = R.id.amount;
    public static final int date = R.id.date;
    public static final int ascending = R.id.ascending;
    public static final int descending = R.id.descending;
}
