/*
 * Formats epoch milliseconds with the default locale and time zone; hh is a 12-hour clock with no
 * AM/PM marker.
 */
package com.pelrivel.featuresmodule.importer;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter {
    public static String formatMillis(long time) {
        return new SimpleDateFormat("MMMM_dd_yyyy_hh_mm_ss").format(new Date(time));
    }
}
