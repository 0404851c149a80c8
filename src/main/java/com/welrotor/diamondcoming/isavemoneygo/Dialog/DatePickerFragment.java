/*
 * Wraps DatePickerDialog in a fragment. The starting date and the lower and upper bounds come from
 * millisecond timestamps in the arguments, where 0 means unset. When the user confirms, onDateSet
 * builds a Calendar for the chosen day and passes it to the listener registered with setListener.
 * Unlike the other dialogs here, it extends DialogFragment directly, not BaseForm.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.welrotor.diamondcoming.isavemoneygo.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Optional; a confirmed date is dropped when no listener is set.
     */
    OnDateSelected listener;

    // When 55, the earliest selectable date is today
    int minTodayFlag;

    public DatePickerFragment(){

    }

    public static DatePickerFragment newInstance(Bundle args){
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();

        // Each value is in epoch milliseconds, and the default 0 leaves that bound or starting
        // date unset.
        long minDate =  getArguments().getLong("min_date", 0);
        long maxDate =  getArguments().getLong("max_date", 0);
        long currentDate =  getArguments().getLong("current_date", 0);


        // Without current_date, c stays at now, so the picker opens on today.
        if(currentDate != 0) {
            c.setTimeInMillis(currentDate);
        }

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and DatePickerDialog takes the same zero-based month, so
        // no adjustment is needed.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        Calendar cal = Calendar.getInstance();


        DatePickerDialog dialog =  new DatePickerDialog(getContext(), R.style.DialogTheme, this, year, month, day);

        // A non-zero min_date becomes the earliest selectable day.
        if(minDate != 0) {

            if(minDate > maxDate) {
                new Throwable("Min date should be less or equal to Max date");
            }

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(minDate);
            dialog.getDatePicker().setMinDate(cal2.getTimeInMillis());
        }
        // A non-zero max_date becomes the latest selectable day.
        if(maxDate != 0) {

            if(minDate > maxDate) {
                new Throwable("Min date should be less or equal to Max date");
            }

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(maxDate);
            dialog.getDatePicker().setMaxDate(cal2.getTimeInMillis());
        }

        // This runs after min_date is applied, so with the flag at 55 today replaces any earlier
        // lower bound from the arguments.
        if(minTodayFlag == 55) {
            Calendar now = Calendar.getInstance();
            dialog.getDatePicker().setMinDate(now.getTimeInMillis());

        }


        return dialog;
    }

    /**
     * month arrives zero-based from the picker and goes straight into Calendar.MONTH. The Calendar
     * keeps the current time of day, because only day, month and year are set.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.DAY_OF_MONTH,day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);

        if(listener != null)
        listener.onSelected(calendar);
    }

    public void setListener(OnDateSelected listener){
        this.listener = listener;
    }

    /**
     * Receives the chosen date as a Calendar.
     */
    public  interface OnDateSelected{
        void onSelected(Calendar date);
    }
}
