/*
 * Lets the user choose between a 12-hour and a 24-hour clock, saved in MyPreferences. Each radio
 * label has a [time] placeholder, which is replaced with the current time in that format. The
 * saved choice is checked before the change listener is attached. A change stores the matching
 * format string resource, sends a bundle with action 119 to the host through interactionListener
 * and closes the dialog.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.Calendar;

public class TimeFormatDialog extends BaseForm {
    AlertDialog.Builder dialogBuilder;
    RadioGroup formatGroup;
    RadioButton hour24Button;
    RadioButton hour12Button;
    MyPreferences preferences;

    public static TimeFormatDialog newInstance(Bundle bundle) {
        TimeFormatDialog frag = new TimeFormatDialog();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        preferences = new MyPreferences(getGlobalApplication());
        dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout dl = (LinearLayout) inflater.inflate(R.layout.dialog_time_format, null);

        formatGroup = (RadioGroup) dl.findViewById(R.id.time_format);

        hour24Button = (RadioButton) dl.findViewById(R.id.hour_format_24);
        hour12Button = (RadioButton) dl.findViewById(R.id.hour_format_12);
        Calendar c = Calendar.getInstance();
        // The labels preview the present time, for example 14:05 in the 24-hour label and 02:05 PM
        // in the 12-hour one.
        hour24Button.setText(hour24Button.getText().toString().replace("[time]", DateFormatterClass.allFormat(c.getTimeInMillis(), "kk:mm")));
        hour12Button.setText(hour12Button.getText().toString().replace("[time]", DateFormatterClass.allFormat(c.getTimeInMillis(), "hh:mm a")));


        // The saved format is compared, ignoring case, with the 12-hour resource string. A match
        // checks the 12-hour button; any other stored value, the 24-hour string included, checks
        // the 24-hour one. This runs before the listener below is attached, so the initial check
        // does not save anything or close the dialog.
        if (preferences.getTimeFormat().toLowerCase().equals(getGlobalApplication().getResources().getString(R.string.time_format_lang).toLowerCase())) {
            hour12Button.setChecked(true);
            hour24Button.setChecked(false);
        } else {
            hour12Button.setChecked(false);
            hour24Button.setChecked(true);
        }

        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button stores its own format string, sends action 119 so the host can
                // react, and closes the dialog; a checked id matching neither button does nothing.
                int checkedID = formatGroup.getCheckedRadioButtonId();
                Bundle bundle = new Bundle();

                switch (checkedID) {
                    case R.id.hour_format_24:
                        preferences.setTimeFormat(getResources().getString(R.string.time_format_lang_24));
                        bundle.putInt("action", 119);
                        interactionListener.onFragmentInteraction(bundle);
                        getDialog().cancel();
                        break;
                    case R.id.hour_format_12:
                        preferences.setTimeFormat(getResources().getString(R.string.time_format_lang));
                        bundle.putInt("action", 119);
                        interactionListener.onFragmentInteraction(bundle);
                        getDialog().cancel();
                        break;
                }
            }
        });

        dialogBuilder.setView(dl);

        return dialogBuilder.create();

    }
}
