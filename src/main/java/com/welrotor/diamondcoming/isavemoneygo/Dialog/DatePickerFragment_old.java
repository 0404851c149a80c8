/*
 * Shows a system date picker dialog set up from the fragment arguments and reports the chosen date
 * back as a Bundle. onCreateDialog reads action, current_date, min_date and max_date. onDateSet
 * returns the stored action together with year, month and day to interactionListener, so action
 * must be set in onCreateDialog before any date is picked.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment_old extends BaseForm
        implements DatePickerDialog.OnDateSetListener {
    /**
     * Copied from the arguments in onCreateDialog and sent back in onDateSet, so the receiver can
     * tell which request the date answers.
     */
    int action;

    public static DatePickerFragment_old newInstance(Bundle args) {
        DatePickerFragment_old fragment=new DatePickerFragment_old();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default date in the picker
        action=getArguments().getInt("action");
        final Calendar c = Calendar.getInstance();
        long minDate=getArguments().getLong("min_date");
        long maxDate=getArguments().getLong("max_date");
        // A value of 0 leaves the calendar at the current date; getLong also returns 0 when the
        // key is absent, so a missing current_date opens on today.
        long selectedDate=getArguments().getLong("current_date");
        if(selectedDate!=0)
            c.setTimeInMillis(selectedDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog= new DatePickerDialog(getActivity(), this, year, month, day);
        // Zero means no bound, so min_date is applied only when it is non-zero; max_date below
        // follows the same rule.
        if(minDate!=0){
            if(minDate>maxDate){
                Throwable throwable=new Throwable("Min date should be less or equal to Max date");
            }
            datePickerDialog.getDatePicker().setMinDate(minDate);
        }
        if(maxDate!=0){
            if(minDate>maxDate){
                Throwable throwable=new Throwable("Min date should be less or equal to Max date");
            }
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }
        // Notification dates cannot lie in the past
        if(action== 55){
            // For action 55 the minimum becomes the current moment, which replaces any min_date
            // applied above.
            final Calendar minTime = Calendar.getInstance();
            datePickerDialog.getDatePicker().setMinDate(minTime.getTimeInMillis());
        }
        // Create a new instance of DatePickerDialog and return it
        return datePickerDialog;
    }

    /**
     * month is zero-based as DatePicker delivers it (January is 0) and is passed on unchanged, so
     * receivers must add 1 before showing it.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Bundle fragmentInput=new Bundle();
        fragmentInput.putInt("action",action);
        fragmentInput.putInt("year",year);
        fragmentInput.putInt("month",month);
        fragmentInput.putInt("day",day);
        interactionListener.onFragmentInteraction(fragmentInput);
    }
}
