/*
 * Exposes the no-data string resource id used by the chart stylers.
 */
package app.resources;

public final class StringRes {
    public static final int noDataText = R.string.no_data_text;
}
