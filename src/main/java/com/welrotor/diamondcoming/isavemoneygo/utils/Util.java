package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.res.Resources;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import androidx.core.content.res.ResourcesCompat;

import java.text.Normalizer;
import java.util.Calendar;
import java.util.Map;

/**
 * Small shared helpers: text checks and parsing of typed amounts, day and month bounds in
 * milliseconds, the stored time stamp in seconds, and reading typed values back from a document
 * map.
 */
public class Util {

    /**
     * True for a non-null text that holds more than blanks, such as a document id.
     */
    public static boolean validString(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Seconds since the epoch, as the documents store last_used and last_update.
     */
    public static int getTimeStamp() {
        // An int of seconds can hold at most 2147483647.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * The same day at 00:00:00.000.
     */
    public static long getFirstHourOfDay(long timeInMillis) {
        // Calendar.getInstance uses the default time zone, so these are the bounds of the local
        // day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The same day at 23:59:59.999.
     */
    public static long getLastHourOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * First day of the month at 00:00; month counts from 0 as in Calendar.MONTH.
     */
    public static long getFirstDateOfMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() empties the time fields so that only year, month and day are set; otherwise the
        // current time of day would carry over.
        calendar.clear();
        calendar.set(year, month, 1);
        return getFirstHourOfDay(calendar.getTimeInMillis());
    }

    /**
     * Last day of the month at 23:59:59.999; month counts from 0 as in Calendar.MONTH.
     */
    public static long getLastDateOfMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // getActualMaximum gives 28 to 31 for the month and counts leap years, e.g. month 1 gives
        // 29 or 28.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getLastHourOfDay(calendar.getTimeInMillis());
    }

    /**
     * Moves the date onto the last Monday of its month and keeps the time of day.
     */
    public static Calendar getLastMonday(Calendar calendar) {
        // The passed calendar itself is changed and returned. The loop steps back at most six
        // days.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar;
    }

    /**
     * Reads a typed amount; a decimal comma counts as a point, so "12,5" and "12.5" give 12.5.
     * Empty or unreadable text gives 0.
     */
    public static double getDoubleFromString(String value) {
        if (value == null) {
            return 0.0;
        }
        // "1,234.5" becomes "1.234.5", which cannot be parsed and so gives 0.
        String text = value.trim().replace(',', '.');
        if (text.length() == 0) {
            return 0.0;
        }
        try {
            // parseDouble also accepts forms such as "1e3", which gives 1000.0.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * The text of an amount field, read as getDoubleFromString does.
     */
    public static double getDoubleFromTextEdit(String value) {
        return getDoubleFromString(value);
    }

    /**
     * The whole number typed in the field; empty or unreadable text gives 0.
     */
    public static int getIntFromTextEdit(EditText editText) {
        // A decimal such as "12.5" is not a whole number and gives 0.
        String text = editText.getText().toString().trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text without accents, so "Épargne" sorts as "Epargne".
     */
    public static String sansAccent(String value) {
        // NFD splits "É" into "E" plus a combining accent, and the replace then removes the
        // accent.
        String decomposed = Normalizer.normalize(value, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Text longer than maxLength is cut and ends with "...", keeping maxLength characters.
     */
    public static String cutString(String value, int maxLength) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        // E.g. "Groceries" with maxLength 6 gives "Gro...".
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static int getColor(int colorId, Resources resources) {
        return ResourcesCompat.getColor(resources, colorId, null);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * The stored value as text; null when the key is missing.
     */
    public static String getValString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A stored Boolean, a number (non-zero is true) or the text "true".
     */
    public static boolean getValBoolean(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates, so a stored 0.5 reads as false.
            return ((Number) value).intValue() != 0;
        }
        // Boolean.parseBoolean ignores case, so "TRUE" is true and any other text is false.
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    /**
     * Any stored number, whether written as Integer, Long or Double, or its text; otherwise 0.
     */
    public static long getValLong(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            // longValue truncates a Double toward zero, e.g. 3.7 gives 3.
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                // Parsing through Double lets "12.0" be read. A fraction is truncated, so "12.9"
                // gives 12.
                return (long) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    public static int getValInt(Map<String, Object> map, String key) {
        // The cast keeps the low 32 bits, so values outside the int range wrap.
        return (int) getValLong(map, key);
    }
}
