/*
 * Shows a platform DatePickerDialog set to today's date and, once the dialog is created, hides the
 * child view that the resource name android:id/year resolves to. The context saved in onAttach is
 * used for that lookup, so the fragment must be attached before the dialog's onCreate runs.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

public class MonthPickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{

    Context context;

    private Context getAttachedContext()
    {
        return context;
    }

    @Override
    public void onAttach ( Context context )
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDateSet ( DatePicker view , int year , int month , int day ) {

    }

    @Override
    public Dialog onCreateDialog ( Bundle savedInstanceState ) {
        // Retaining the instance keeps this fragment object across configuration changes.
        this.setRetainInstance(true);
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);

        // This fragment is the date-set listener, and its onDateSet leaves the chosen date unused.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day) {
            @Override
            protected void onCreate ( Bundle savedInstanceState ) {
                super.onCreate(savedInstanceState);

                // getIdentifier returns 0 for an unknown name, and findViewById may still return
                // null, so in either case the picker is left unchanged.
                int mDaySpinnerId = getAttachedContext().getResources().getIdentifier("android:id/year", null, null);
                if(mDaySpinnerId != 0)
                {
                    DatePicker dp = getDatePicker();
                    View daySpinner = dp.findViewById(mDaySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }
            }
        };
        return datePickerDialog;
    }
}
