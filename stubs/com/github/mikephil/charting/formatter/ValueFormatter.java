// Stand-in for MPAndroidChart's ValueFormatter (the chart library is not served): turns a drawn
// value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /**
     * Abstract here; MPAndroidChart's version returns String.valueOf(value) by default.
     */
    public abstract String getFormattedValue(float value);
}
