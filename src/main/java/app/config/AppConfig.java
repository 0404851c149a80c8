/*
 * Holds app-wide constants: digit strings, a shared price format, base URLs for the functions
 * servers, and a verbose logger that tolerates null messages.
 */
package app.config;

import android.util.Log;

import java.text.DecimalFormat;

public final class AppConfig {

    /**
     * Each value is Integer.toString of its number, so stringTen is "10", which is two characters
     * long.
     */
    public static final String stringOne = Integer.toString(1);
    public static final String stringZero = Integer.toString(0);
    public static final String stringNine = Integer.toString(9);
    public static final String stringTen = Integer.toString(10);

    // decimalFormat
    public static DecimalFormat priceFormat = new DecimalFormat("#.##");

    /**
     * Hier kommt die Basis für die Server-URLs hin
     */

    // cloud functions
    public static String functionsBaseUrl = "https://functions.example/";

    // developmentserver cloud functions
    public static String devFunctionsBaseUrl = "https://functions-test.example/";


    /**
     * Logs only when logMessage is non-null, so a null message is dropped instead of being passed
     * to Log.v.
     */
    public static void logVerboseIfPresent(String logTag, String logMessage) {
        if (logMessage != null) {
            Log.v(logTag, logMessage);
        }
    }
}
