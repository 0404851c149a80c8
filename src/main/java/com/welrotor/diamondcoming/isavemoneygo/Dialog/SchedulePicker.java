/*
 * Edits a repeating Schedule in a dialog: its period (day, week, month or year), its step, an
 * optional limit on the number of events, and its first date and time. A picker built by
 * newInstance or offer keeps the Schedule in a field and in its arguments, and onCreate takes it
 * back from the arguments when the field is empty. onCreateDialog copies the schedule into the
 * widgets and wires listeners that keep scheduleType and limitType current. The date and time
 * pickers write nextOccurred (in seconds) straight into the schedule. The positive button writes
 * the rest into the same object and hands it to the listener set by setPositiveButtonListener.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.gateways.AppProFeatures;
import com.welrotor.diamondcoming.isavemoneygo.gateways.CheckOutGateway;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Calendar;

public class SchedulePicker extends BaseForm {
    AlertDialog.Builder dialogBuilder;

    String[] schedulerTypes;

    EditText stepNumberInput, repeatNumberInput;

    SegmentedGroup stepTypeGroup, limitRepeatGroup;
    RadioButton forXTimesButton, foreverButton;

    // 0 = day, 1 = week, 2 = month, 3 = year
    int scheduleType = 2;
    // 0 = no limit, otherwise limited by a number of events
    int limitType = 0;

    String[] placeholderChoices = {"Please search..."};

    public ArrayAdapter<String> myAdapter;

    Button negativeButton;
    Button positiveButton;

    RadioButton dayRadio;
    RadioButton weekRadio;
    RadioButton monthRadio;
    RadioButton yearRadio;

    Button firstDateButton;
    Button firstTimeButton;

    /**
     * The one Schedule edited in place; the positive button passes this same instance to the
     * listener, and nextOccurred is kept in seconds, so it is multiplied by 1000 wherever a
     * Calendar or formatter needs milliseconds.
     */
    Schedule schedule;

    // Set by offer for a new repeat: its first date follows the period and step until the user
    // picks a date.
    boolean firstDateFollowsPeriod;

    OnScheduleSetListener scheduleSetListener;

    /**
     * The schedule is kept in a field and also in the arguments, from which a picker the system
     * re-creates takes it back. onCreateDialog dereferences it, so it must be non-null.
     */
    public static SchedulePicker newInstance(Schedule schedule) {
        SchedulePicker frag = new SchedulePicker();
        frag.schedule = schedule;
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putParcelable("schedule", schedule);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is empty when the picker was re-created rather than built by newInstance, so
        // the schedule is read back from the arguments.
        if (schedule == null)
            schedule = getArguments().getParcelable("schedule");
        schedulerTypes = getGlobalApplication().getResources().getStringArray(R.array.scheduler_type);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is passed; the AlertDialog becomes the parent through setView.
        LinearLayout dl = (LinearLayout) inflater.inflate(R.layout.schedule_picker, null);

        stepNumberInput = (EditText) dl.findViewById(R.id.number_step_picker);
        repeatNumberInput = (EditText) dl.findViewById(R.id.number_repeat_picker);

        stepTypeGroup = (SegmentedGroup) dl.findViewById(R.id.type_step);

        limitRepeatGroup = (SegmentedGroup) dl.findViewById(R.id.limit_repeat);

        forXTimesButton = (RadioButton) dl.findViewById(R.id.for_x_time);
        foreverButton = (RadioButton) dl.findViewById(R.id.for_ever);

        negativeButton = (Button) dl.findViewById(R.id.negativeButton);
        positiveButton = (Button) dl.findViewById(R.id.positiveButton);

        dayRadio = (RadioButton) dl.findViewById(R.id.choice_day);
        weekRadio = (RadioButton) dl.findViewById(R.id.choice_week);
        monthRadio = (RadioButton) dl.findViewById(R.id.choice_month);
        yearRadio = (RadioButton) dl.findViewById(R.id.choice_year);

        firstDateButton = (Button) dl.findViewById(R.id.first_goes_off_date);
        firstTimeButton = (Button) dl.findViewById(R.id.first_goes_off_time);

        stepNumberInput.setText(Integer.toString(1));
        // The step text is replaced just below; the repeat text stays at 2 when no limit is set,
        // so switching to a limited count later starts at the smallest value the focus listener
        // and the confirm step accept.
        repeatNumberInput.setText(Integer.toString(2));


        stepNumberInput.setText(Integer.toString(schedule.step));
        // A non-zero typeMaxOccur means a limit on the number of events: its count is shown and
        // the limited choice is checked. Otherwise the count field is hidden and the forever
        // choice is checked.
        if (schedule.typeMaxOccur != 0) {
            limitType = schedule.typeMaxOccur;
            repeatNumberInput.setText(Integer.toString(schedule.numberEvent));
            repeatNumberInput.setVisibility(View.VISIBLE);
            forXTimesButton.setChecked(true);
        } else {
            limitType = schedule.typeMaxOccur;
            repeatNumberInput.setVisibility(View.GONE);
            foreverButton.setChecked(true);
        }

        // Types 0 to 3 check the matching radio; any other value leaves none checked, but
        // scheduleType still holds it until the user picks a period.
        scheduleType = schedule.type;
        switch (scheduleType) {
            case 0:
                dayRadio.setChecked(true);
                break;
            case 1:

                weekRadio.setChecked(true);
                break;
            case 2:
                monthRadio.setChecked(true);
                break;
            case 3:
                yearRadio.setChecked(true);
                break;
        }

        // When the step field loses focus, a value below 1 is put back to 1 (for example 0 becomes
        // 1).
        stepNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (Util.getIntFromTextEdit(stepNumberInput) < 1) {
                        stepNumberInput.setText(Integer.toString(1));
                    }
                }
            }
        });

        // When the count field loses focus, a value below 2 is put back to 2 (for example 1
        // becomes 2), so a limited repeat has at least two events.
        repeatNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (Util.getIntFromTextEdit(repeatNumberInput) < 2) {
                        repeatNumberInput.setText(Integer.toString(2));
                    }
                }
            }
        });

        // A count-limited schedule (typeMaxOccur 2) with no positive count is given one event.
        if (schedule.typeMaxOccur == 2 && schedule.numberEvent <= 0) {
            schedule.numberEvent = 1;
        }

        // nextOccurred is in seconds and the formatters take milliseconds.
        firstDateButton.setText(DateFormatterClass.formatInput(schedule.nextOccurred*1000, appContext));
        firstTimeButton.setText(DateFormatterClass.formatInputTime(schedule.nextOccurred*1000, appContext));

        // Choosing a limited count shows the count field and sets limitType to 2; the forever
        // choice below does the reverse and sets it to 0.
        forXTimesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                if (checked) {
                    repeatNumberInput.setVisibility(View.VISIBLE);
                    limitType = 2;
                } else {
                    repeatNumberInput.setVisibility(View.GONE);
                    limitType = 0;
                }
            }
        });

        foreverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                if (checked) {
                    repeatNumberInput.setVisibility(View.GONE);
                    limitType = 0;
                } else {
                    repeatNumberInput.setVisibility(View.VISIBLE);
                    limitType = 2;
                }
            }
        });

        // Each period radio records its type (0 day, 1 week, 2 month, 3 year) and calls
        // followPeriod, which moves the first date only for a new repeat whose date the user has
        // not picked.
        dayRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                if (checked) {
                    scheduleType = 0;
                    followPeriod();
                }
            }
        });

        weekRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                if (checked) {
                    scheduleType = 1;
                    followPeriod();

                }
            }
        });

        monthRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                if (checked) {
                    scheduleType = 2;
                    followPeriod();
                }
            }
        });

        yearRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();
                if (checked) {
                    scheduleType = 3;
                    followPeriod();
                }
            }
        });


        // read the user input into the schedule and pass it to the listener
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is the typed value if it is above 0, else 1: "3" gives 3, while "0"
                // gives 1.
                schedule.type = scheduleType;
                schedule.step =
                        Util.getIntFromTextEdit(stepNumberInput) > 0 ?
                                Util.getIntFromTextEdit(stepNumberInput) :
                                1;

                // Runs after type and step are stored, so a new repeat's first date reflects the
                // final choices.
                followPeriod();
                // The picker sets no weekday, monthly option or end date, so those are cleared.
                schedule.weeklyDay = -1;
                schedule.monthlyOption = -1;

                // No limit stores 0 events; a limited repeat stores the typed count if it is above
                // 1, else 2: "5" gives 5, while "1" gives 2.
                schedule.numberEvent =
                        (limitType == 0 ? 0 :
                                Util.getIntFromTextEdit(repeatNumberInput) > 1 ?
                                        Util.getIntFromTextEdit(repeatNumberInput) :
                                        2);
                schedule.dateLimitOccur = 0;
                schedule.typeMaxOccur = limitType;

                if (scheduleSetListener != null) {
                    // Without a listener the schedule is still changed in place, but nobody is
                    // told.
                    scheduleSetListener.onSetSchedule(schedule);
                }

                getDialog().cancel();
            }
        });

        // cancel button
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        firstDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleDate = new Bundle();
                // The date picker receives the current first date in milliseconds.
                bundleDate.putLong("current_date", schedule.nextOccurred*1000);
                DatePickerFragment datePicker = DatePickerFragment.newInstance(bundleDate);

                datePicker.setListener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onSelected(Calendar date) {
                        // Picking a date stores it in seconds and clears firstDateFollowsPeriod,
                        // so later period or step changes no longer move a date the user chose.
                        schedule.nextOccurred = date.getTimeInMillis() / 1000;
                        firstDateFollowsPeriod = false;
                        firstDateButton.setText(DateFormatterClass.formatInput(schedule.nextOccurred*1000, appContext));
                    }
                });

                datePicker.show(getFragmentManager(), "date_picker");
            }
        });

        firstTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleTime = new Bundle();
                // Only the hour and minute picked are used: the date part of nextOccurred is kept
                // and seconds are zeroed. For example, a first time of 08:15:42 becomes 19:30:00
                // on the same day when 19:30 is picked. firstDateFollowsPeriod is not cleared
                // here, and followPeriod copies hour and minute from nextOccurred, so the picked
                // time survives later period changes.
                bundleTime.putLong("current_date", schedule.getNextAlarm().getTimeInMillis());
                TimePickerFragment timePicker = TimePickerFragment.newInstance(bundleTime);
                timePicker.setSelector(new TimePickerFragment.OnTimeSelected() {
                    @Override
                    public void onSelected(int hour, int minute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(schedule.nextOccurred*1000);
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        schedule.nextOccurred = calendar.getTimeInMillis()/1000;
                        firstTimeButton.setText(DateFormatterClass.formatInputTime(schedule.nextOccurred*1000, appContext));
                    }
                });
                timePicker.show(getFragmentManager(), "time_picker");
            }
        });


        // set the custom layout
        dialogBuilder.setView(dl);

        // create the alert dialog and return it
        return dialogBuilder.create();
    }

    /**
     * The repeat offered by a new entry's form (expense, income, transfer): an unpaid user gets the
     * upgrade dialog, a premium one this picker on the current repeat, or on a new schedule that
     * first goes off one period after the entry's date.
     */
    public static void offer(Fragment form, Schedule current, Calendar entryDate, OnScheduleSetListener listener) {
        // A non-premium user gets only the upgrade dialog; no picker is shown and the listener is
        // never called.
        if (!CheckOutGateway.isPremium(form.getContext())) {
            CheckOutGateway.upgradeDialog(form.getChildFragmentManager(), form.getContext(), AppProFeatures.RECURRING_TRANSACTIONS);
            return;
        }
        Schedule picked = current;
        if (picked == null) {
            picked = new Schedule();
            // The new schedule starts from the entry's date, and its first event is the next alarm
            // computed from that, converted to seconds.
            picked.lastOccurred = entryDate.getTimeInMillis();
            picked.nextOccurred = picked.getNextAlarm().getTimeInMillis() / 1000;
        }
        SchedulePicker picker = newInstance(picked);
        // Only a newly made schedule has its first date follow the period; editing an existing
        // repeat leaves its first date as stored.
        picker.firstDateFollowsPeriod = current == null;
        picker.setPositiveButtonListener(listener);
        picker.show(form.getChildFragmentManager(), "schedulePicker");
    }

    /**
     * A new repeat first goes off one chosen period (step times day, week, month or year) after the
     * entry's date, at the time of day shown.
     */
    void followPeriod() {
        // After the user picks a date, or for an existing repeat, the first date stays put.
        if (!firstDateFollowsPeriod) {
            return;
        }
        // Type and step are stored first so getNextAlarm works from the current choices; a step
        // field below 1 counts as 1.
        schedule.type = scheduleType;
        schedule.step = Math.max(1, Util.getIntFromTextEdit(stepNumberInput));
        // getNextAlarm supplies the date, while the hour and minute come from the first date now
        // shown, so a time the user set is kept when the period changes.
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(schedule.nextOccurred * 1000);
        Calendar first = schedule.getNextAlarm();
        first.set(Calendar.HOUR_OF_DAY, shown.get(Calendar.HOUR_OF_DAY));
        first.set(Calendar.MINUTE, shown.get(Calendar.MINUTE));
        schedule.nextOccurred = first.getTimeInMillis() / 1000;
        firstDateButton.setText(DateFormatterClass.formatInput(schedule.nextOccurred*1000, appContext));
    }

    /**
     * Must be set before the user confirms; offer sets it before show. It is a plain field, so a
     * re-created picker starts without one.
     */
    public void setPositiveButtonListener(OnScheduleSetListener listener) {
        this.scheduleSetListener = listener;
    }

    /**
     * Receives the same Schedule instance the picker edited, not a copy made here.
     */
    public interface OnScheduleSetListener {
        void onSetSchedule(Schedule schedule);
    }
}
