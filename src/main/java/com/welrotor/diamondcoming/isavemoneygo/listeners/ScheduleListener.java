/*
 * Groups callbacks that deliver a read Schedule or a count of schedules.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;

public class ScheduleListener {
    public interface OnScheduleReadListener{
        void onRead(Schedule schedule);
    }
    public interface OnCountScheduleListener{
        void onCount(int count);
    }
}
