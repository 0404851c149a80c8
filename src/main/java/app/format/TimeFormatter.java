/*
 * Formats a Unix timestamp given in seconds with a caller-supplied SimpleDateFormat pattern, using
 * the default locale and time zone.
 */
package app.format;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeFormatter {
    public static String formatTimestamp(long timestamp, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(timestamp * 1000L));
    }
}
