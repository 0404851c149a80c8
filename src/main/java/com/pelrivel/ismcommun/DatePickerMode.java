package com.pelrivel.ismcommun;

/**
 * Picker modes read by DatePickerFragment. MIN_TODAY makes today the earliest selectable date
 * (the same flag value 55 as the current Dialog/DatePickerFragment).
 */
public class DatePickerMode {
    /**
     * Must stay 55 to match the flag DatePickerFragment checks.
     */
    public static final int MIN_TODAY = 55;
}
