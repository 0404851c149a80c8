/*
 * Static helpers that format an epoch-millisecond time with a pattern in the default locale, and
 * hide or show a view.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class AccDetailsFragmentKt {
   public static final String getDate(long milliSeconds, String dateFormat) {
      // A new formatter is created per call, and the Calendar applies the default time zone.
      SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(milliSeconds);
      return formatter.format(calendar.getTime());
   }

   public static final void gone(View view) {
      // GONE also removes the view from layout, unlike INVISIBLE.
      view.setVisibility(View.GONE);
   }

   public static final void visible(View view) {
      view.setVisibility(View.VISIBLE);
   }
}
