/*
 * Shows a system date picker dialog whose start date and bounds come from millisecond values in
 * the arguments bundle. The chosen day is returned as a Calendar through DateSelectedListener,
 * which must be set with setOnDateSelectedListener to be told. In each of the three date
 * arguments, 0 means the value is not set.
 */
package com.pelrivel.ismcommun;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * When equal to DatePickerMode.MIN_TODAY, the earliest pickable date is the moment the dialog
     * is built.
     */
    int pickerMode;

    /**
     * Static builder
     */
    public static DatePickerFragment newInstance(Bundle args){
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback struct
     */
    public interface DateSelectedListener {
        public void onSelected(Calendar date);
    }
    DateSelectedListener listener;
    public void setOnDateSelectedListener(DateSelectedListener listener){
        this.listener = listener;
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();

        long minDate = getArguments().getLong("min_date",0);
        long maxDate = getArguments().getLong("max_date",0);
        // If absent or 0, the picker opens on today.
        long currentDate = getArguments().getLong("current_date",0);

        if (currentDate != 0) {
            c.setTimeInMillis(currentDate);
        }

        int year = c.get(Calendar.YEAR);
        // Calendar months run from 0 (January), which is also what DatePickerDialog expects, so
        // the value is passed unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        Calendar dateMin = Calendar.getInstance();
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getContext(), this, year, month, day);

        if (minDate!=0){
            if (minDate > maxDate){
                new Throwable("Min date should be less or equal to Max date");
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(minDate);
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }

        if (maxDate!=0){
            if (minDate > maxDate){
                new Throwable("Min date should be less or equal to Max date");
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(maxDate);
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }

        if (pickerMode == DatePickerMode.MIN_TODAY){
            Calendar calendar = Calendar.getInstance();
            // Runs after the min_date bound is applied, so it replaces any minimum set from the
            // arguments.
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Begins from the current moment, so the returned Calendar keeps the time of day at which
        // the user confirmed; only the date fields are replaced.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);

        if (listener!=null){
            listener.onSelected(c);
        }
    }
}
