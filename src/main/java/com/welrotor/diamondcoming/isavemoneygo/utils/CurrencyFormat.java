package com.welrotor.diamondcoming.isavemoneygo.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats amounts in the currency of the locale built by CCurrency.getCurrencyCode, e.g. 1234.5
 * gives "$1,234.50" for en_US and "1 234,50 €" for fr_FR.
 */
public class CurrencyFormat {

    public static String format(double value, Locale locale) {
        return NumberFormat.getCurrencyInstance(locale).format(value);
    }

    /**
     * Like format, with a "+" before a positive amount; a negative amount keeps its "-", and zero
     * has no sign.
     */
    public static String formatWithSign(double value, Locale locale) {
        String text = format(value, locale);
        // Only a strictly positive value gets the plus, so 5 gives "+" before the formatted amount
        // and 0 gives no sign.
        return value > 0 ? "+" + text : text;
    }
}
