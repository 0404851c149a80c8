/*
 * Wraps an AlertDialog that holds two NumberPickers: months from 0 to monthNames.length - 1, shown
 * by their short names, and years from 1970 to 2099. The constructor inflates the view and loads
 * both name arrays. build finds the pickers, sets their starting values, attaches the button
 * listeners and creates the dialog. show throws IllegalStateException until build has run, and the
 * picker getters and setters also need build first, because the picker fields are assigned there.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.welrotor.diamondcoming.isavemoneygo.R;

import java.util.Calendar;

public class MonthYearPicker {

    private Activity activity;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    /**
     * Set to true by build and checked by show.
     */
    private boolean built = false;

    /**
     * Today's month (0-based, as Calendar gives it) and year, captured on each build call; both
     * read 0 before the first build.
     */
    private int currentMonth;
    private int currentYear;
    /**
     * getSelectedMonthShortName indexes shortMonthNames with values up to monthNames.length - 1,
     * so it needs at least as many entries as monthNames.
     */
    private String[] monthNames;
    private String[] shortMonthNames;

    private View pickerView;

    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    public MonthYearPicker(Activity activity) {
        this.activity = activity;
        pickerView = activity.getLayoutInflater().inflate(R.layout.month_year_picker_view, null);

        Context appContext = activity.getApplicationContext();
        monthNames = appContext.getResources().getStringArray(R.array.months_array);
        shortMonthNames = appContext.getResources().getStringArray(R.array.short_months_array);
    }

    /**
     * Build and create our dialog
     *
     * @param selectedMonth       - Pre-drawn month (use -1 for current month)
     * @param selectedYear        - Pre-drawn year (use -1 for current year)
     */
    public void build(int selectedMonth, int selectedYear, DialogInterface.OnClickListener okButtonListener, DialogInterface.OnClickListener cancelButtonListener) {

        // Today's month and year are read first because they replace any invalid or -1 selection
        // below. For example, month 14 or -5 becomes currentMonth, and year 1969 or 2150 becomes
        // currentYear; a year of -1 is already below 1970 and is replaced by the range check.
        Calendar cal = Calendar.getInstance();

        currentMonth = cal.get(Calendar.MONTH);
        currentYear = cal.get(Calendar.YEAR);

        // If specified month is small/big -> replace it with our current month
        if (selectedMonth > 11 || selectedMonth < -1)
            selectedMonth = currentMonth;

        // If specified year is small/big -> replace it with our current year
        if (selectedYear < 1970 || selectedYear > 2099)
            selectedYear = currentYear;

        // -1 means the current month/year
        if (selectedMonth == -1)
            selectedMonth = currentMonth;
        if (selectedYear == -1)
            selectedYear = currentYear;

        // Building dialog
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(pickerView);

        // Month-picker
        monthPicker = pickerView.findViewById(R.id.monthNumberPicker);
        monthPicker.setDisplayedValues(shortMonthNames);
        monthPicker.setMinValue(0);
        // The month range follows the length of monthNames, so a 12-entry array gives values 0 to
        // 11, which matches the accepted selectedMonth range.
        monthPicker.setMaxValue(monthNames.length - 1);

        // Year-picker
        yearPicker = pickerView.findViewById(R.id.yearNumberPicker);
        yearPicker.setMinValue(1970);
        yearPicker.setMaxValue(2099);

        // Set default values
        monthPicker.setValue(selectedMonth);
        yearPicker.setValue(selectedYear);

        // Block focus on the number pickers' children
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        dialogBuilder.setTitle(activity.getString(R.string.month_picker_title));
        dialogBuilder.setPositiveButton(activity.getString(R.string.month_picker_continue), okButtonListener);
        dialogBuilder.setNegativeButton(activity.getString(R.string.month_picker_cancel), cancelButtonListener);

        // Declare that dialog is built
        built = true;

        // The dialog is created from a builder that carries the view, the title and both button
        // listeners.
        dialog = dialogBuilder.create();
    }

    /**
     * Shorthand that opens on today's month and year by passing -1 for both.
     */
    public void build(DialogInterface.OnClickListener okButtonListener, DialogInterface.OnClickListener cancelButtonListener) {
        build(-1, -1, okButtonListener, cancelButtonListener);
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    /**
     * Returns the 0-based month index, so 0 is the first entry of monthNames.
     */
    public int getSelectedMonth() {
        return monthPicker.getValue();
    }

    public String getSelectedMonthName() {
        return monthNames[monthPicker.getValue()];
    }

    public String getSelectedMonthShortName() {
        return shortMonthNames[monthPicker.getValue()];
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }

    public void setMonthValueChangedListener(NumberPicker.OnValueChangeListener listener) {
        monthPicker.setOnValueChangedListener(listener);
    }

    public void setMonthWrapSelectorWheel(boolean value) {
        monthPicker.setWrapSelectorWheel(value);
    }

    public void setYearValueChangedListener(NumberPicker.OnValueChangeListener listener) {
        yearPicker.setOnValueChangedListener(listener);
    }

    public void setYearWrapSelectorWheel(boolean value) {
        yearPicker.setWrapSelectorWheel(value);
    }

    /**
     * Throws unless build has been called at least once; repeated calls show the same dialog
     * object.
     */
    public void show() {
        if (!built)
            throw new IllegalStateException("Build picker before use");
        dialog.show();
    }
}
