/*
 * Wraps the platform TimePickerDialog. It opens at the current hour and minute, uses the device's
 * 12- or 24-hour setting, and forwards the confirmed hour and minute to the OnTimeSelected
 * listener set through setSelector.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends BaseForm implements TimePickerDialog.OnTimeSetListener {
    OnTimeSelected selectedListener;

    public static TimePickerFragment newInstance(Bundle bundle) {
        TimePickerFragment dialogFragment = new TimePickerFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Pass the chosen time to the listener
        Bundle savedTime = new Bundle();
        if (selectedListener != null) {
            selectedListener.onSelected(hour, minute);
        }
    }

    /**
     * The listener is a plain field, not an argument, so it must be set before the user confirms,
     * and a re-created fragment has none.
     */
    public void setSelector(OnTimeSelected listener) {
        this.selectedListener = listener;
    }

    public interface OnTimeSelected {
        void onSelected(int hour, int minute);
    }
}
