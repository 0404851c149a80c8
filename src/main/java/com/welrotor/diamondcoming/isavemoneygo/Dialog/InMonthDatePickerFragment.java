/*
 * Shows a platform date picker that allows no day after today and forwards the chosen day to the
 * hosting activity. onAttach requires the activity to implement OnFragmentInteractionListener.
 * onCreate reads the caller's action code, and onDateSet sends that code back with year, month and
 * day in one Bundle. The caller can then tell which request the date answers.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class InMonthDatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Bundle args);
    }
    OnFragmentInteractionListener listener;
    int action;
    public InMonthDatePickerFragment() {}
    /**
     * Fails fast with ClassCastException when the host activity does not implement the listener,
     * since onDateSet always calls it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }
    public static InMonthDatePickerFragment newInstance(Bundle args) {
        InMonthDatePickerFragment fragment = new InMonthDatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Requires arguments; newInstance sets them, and a missing action reads as 0.
        action = bundle.getInt("action");
    }
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // Days after the current moment cannot be picked.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        return dialog;
    }
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        listener.onFragmentInteraction(args);
    }
}
