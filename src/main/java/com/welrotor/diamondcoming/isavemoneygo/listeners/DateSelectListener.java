/*
 * Click callback that reports which date picker id was chosen.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public class DateSelectListener {
    public interface OnClickListener{
        void onClick(int datePickerId);
    };
}
