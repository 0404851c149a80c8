package com.pelrivel.featuresmodule.importer;

import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns the text of CSV fields into dates and amounts.
 */
public final class CsvParseUtils {
    private CsvParseUtils() {
    }

    public static void log(String message) {
        Log.v("CsvParse", message);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * The date in milliseconds, read with the pattern (e.g. MM/dd/yyyy); 0 when the text does not
     * follow the pattern.
     */
    public static long parseDate(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into a later date.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // parse(text, position) stops at the end of the pattern. The index check rejects
            // trailing text, e.g. "01/02/2020x" with MM/dd/yyyy.
            if (date == null || position.getIndex() != text.length()) {
                return 0;
            }
            return date.getTime();
        } catch (IllegalArgumentException e) {
            log("Bad date pattern " + pattern);
            return 0;
        }
    }

    /**
     * Rewrites an amount written in the currency format (e.g. "0,000.00" or "0.000,00": the
     * second character is the grouping mark, the sixth the decimal mark) with no grouping, a "."
     * decimal mark and no currency signs. Spaces inside the number stay, unless space is the
     * grouping mark.
     */
    public static String normalizeAmount(String text, String currencyFormat) {
        // Example: with "0.000,00" the grouping mark is '.' and the decimal mark ','. "1.234,56"
        // becomes "1234.56". A format shorter than six characters falls back to ',' and '.'.
        char grouping = currencyFormat.length() > 1 ? currencyFormat.charAt(1) : ',';
        char decimal = currencyFormat.length() > 5 ? currencyFormat.charAt(5) : '.';
        StringBuilder amount = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            if (c == grouping) {
                continue;
            }
            if (c == decimal) {
                amount.append('.');
            } else if (Character.isDigit(c) || c == '-' || c == ' ') {
                amount.append(c);
            }
        }
        return amount.toString().trim();
    }

    /**
     * NaN when the text is no number.
     */
    public static double parseAmount(String text) {
        try {
            // A space left inside the number, e.g. "1 234.00" when space is not the grouping mark,
            // gives NaN.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            log("Bad amount " + text);
            return Double.NaN;
        }
    }
}
