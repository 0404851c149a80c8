/*
 * Static helpers that turn timestamps into display strings, file-name fragments and budget titles.
 * Some methods take epoch seconds and multiply by 1000 (consTransactionDate, format,
 * formatTransactionDate, makeTitle). The rest take milliseconds. Patterns come from fixed strings,
 * string resources or MyPreferences. A budget's own comment or title is used when it is non-empty;
 * otherwise a date-range title is built by makeTitle (seconds) or makeTitleNet (milliseconds).
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public final class DateFormatterClass {

    /**
     * Takes milliseconds and formats them with the DATE_FORMAT_SHORT string resource as the
     * pattern.
     */
    public static String DateShort(long date_created, Context context) {
        return new SimpleDateFormat(context.getResources().getString(R.string.DATE_FORMAT_SHORT)).format(new Date(date_created));
    }

    /**
     * The caller supplies the SimpleDateFormat pattern, so a malformed pattern makes the
     * constructor throw IllegalArgumentException.
     */
    public static String allFormat(long date, String formatTack) {
        return new SimpleDateFormat(formatTack).format(new Date(date));
    }
    public static String budgetFilePath(Budget budget, Context context, String[] allDrawerFilters) {
        // Budget dates are stored in seconds, so they are scaled to milliseconds before DateShort
        // fills the [start] and [end] placeholders of the budget_name resource.
        return context.getResources().getString(R.string.budget_name).replace("[start]", DateShort(budget.start_date * 1000L, context)).replace("[end]", DateShort(budget.end_date * 1000L, context));
    }

    /**
     * Returns "" for a null budget and the comment when it is non-empty. Otherwise it builds a
     * range title, converting seconds to milliseconds because makeTitleNet expects milliseconds.
     */
    public static String budgetTitle(Budget budget, Context context, String[] allDrawerFilters) {
        if (budget == null) {
            return "";
        }

        if (budget.comment != null && !budget.comment.equals("")) {
            return budget.comment;
        } else {
            return makeTitleNet(budget.start_date * 1000L, budget.end_date * 1000L, context);
        }
    }

    /**
     * Takes seconds. A stamp falling on 5 March 2021 with code "X" gives "X_05032021", in the
     * device's default time zone.
     */
    public static String consTransactionDate(long dateTransStamp, Context context, String code) {
        return code + "_" + new SimpleDateFormat("ddMMyyyy").format(new Date(dateTransStamp * 1000));
    }

    /**
     * Takes milliseconds and appends a 12-hour clock hour and AM/PM marker to the short date
     * pattern, giving something like "<date> @ 03 PM".
     */
    public static String emailDate(long date_transaction, Context context) {
        return new SimpleDateFormat(context.getResources().getString(R.string.DATE_FORMAT_SHORT) + " @ hh a").format(new Date(date_transaction));
    }

    /**
     * Full month name, two-digit day and four-digit year, such as "March 05 2021", from a
     * millisecond value.
     */
    public static String fileBackupName(long dateMill) {
        return new SimpleDateFormat("MMMM dd yyyy").format(new Date(dateMill));
    }

    /**
     * Underscore-separated pattern with no spaces or slashes, so the result can be embedded in a
     * file name; hh is the 12-hour clock.
     */
    public static String fileDate(long date) {
        return new SimpleDateFormat("MMMM_dd_yyyy_hh_mm_ss").format(new Date(date));
    }

    /**
     * Takes seconds. It joins the user's preferred date and time patterns with a space and builds
     * a new MyPreferences on every call.
     */
    public static String format(long dateTransStamp, Context context) {
        MyPreferences preferences = new MyPreferences(context);
        return new SimpleDateFormat(preferences.getDateFormat() + " " + preferences.getTimeFormat()).format(new Date(dateTransStamp * 1000));
    }
    /**
     * Takes milliseconds and returns "" when there is no context, so it can be called from a
     * detached screen without failing.
     */
    public static String formatInput(long date_transaction, Context context) {
        if (context == null) {
            return "";
        }
        MyPreferences preferences = new MyPreferences(context);
        return new SimpleDateFormat(preferences.getDateFormat()).format(new Date(date_transaction));
    }


    /**
     * Takes milliseconds. Unlike formatInput, it has no null-context guard.
     */
    public static String formatInputTime(long date_transaction, Context context) {
        MyPreferences preferences = new MyPreferences(context);
        return new SimpleDateFormat(preferences.getTimeFormat()).format(new Date(date_transaction));
    }


    public static String formatMonthYear(long dateTransStamp) {
        return new SimpleDateFormat("MMMM yyyy").format(new Date(dateTransStamp));
    }

    /**
     * Same result as format: takes seconds and uses the preference date and time patterns
     * separated by a space.
     */
    public static String formatTransactionDate(long dateTransStamp, Context context) {
        MyPreferences preferences = new MyPreferences(context);
        return new SimpleDateFormat(preferences.getDateFormat() + " " + preferences.getTimeFormat()).format(new Date(dateTransStamp * 1000));
    }

    /**
     * Returns a random UUID in its 36-character string form and also writes it to the verbose log.
     */
    public static String getToken() {
        UUID id = UUID.randomUUID();
        Log.v("UUID", "UUID: " + id.toString());
        return id.toString();
    }

    public static String hour(long date_transaction) {
        return new SimpleDateFormat("hh a").format(new Date(date_transaction));
    }

    /**
     * Takes seconds. It picks one of four title resources by how much of the date the start and
     * end share, and returns "" without a context.
     */
    public static String makeTitle(long dateBegin, long dateEnd, Context context) {
        if (context == null) {
            return "";
        }
        // Calendar.MONTH is zero-based, so both arrays are indexed 0 to 11 and must hold at least
        // twelve entries.
        String[] monthsArray = context.getResources().getStringArray(R.array.months_array);
        String[] monthsShortArray = context.getResources().getStringArray(R.array.short_months_array);

        String title = "";
        Calendar calStart = Calendar.getInstance();
        // Multiplied by 1000 because callers pass seconds; the fields below are read in the
        // device's default time zone.
        calStart.setTimeInMillis(dateBegin * 1000);
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(dateEnd * 1000);
        int yearStart = calStart.get(Calendar.YEAR);
        int monthStart = calStart.get(Calendar.MONTH);
        int dayStart = calStart.get(Calendar.DAY_OF_MONTH);

        int yearEnd = calEnd.get(Calendar.YEAR);
        int monthEnd = calEnd.get(Calendar.MONTH);
        int dayEnd = calEnd.get(Calendar.DAY_OF_MONTH);

        Log.v("SEEDATE", yearStart + " " + monthStart + " " + dayStart + "/" + yearEnd + " " + monthEnd + " " + dayEnd);

        // Same day gives title_format_1 with the full month name. Same month gives title_format_2
        // with both days. Same year gives title_format_3. Different years give title_format_4. For
        // example, 3 to 17 March 2024 fills title_format_2 with short month index 2, day 3,
        // day_end 17 and year 2024.
        if (yearEnd == yearStart) {
            if (monthStart == monthEnd) {
                if (dayStart == dayEnd) {
                    title = context.getResources().getString(R.string.title_format_1).replace("[month]", monthsArray[monthStart]).replace("[day]", dayStart + "");
                } else {
                    title = context.getResources().getString(R.string.title_format_2).replace("[month]", monthsShortArray[monthStart]).replace("[day]", dayStart + "").replace("[day_end]", dayEnd + "");
                }
                title = title.replace("[year]", Integer.toString(yearStart));
            } else {
                title = context.getResources().getString(R.string.title_format_3)
                        .replace("[month]", monthsShortArray[monthStart])
                        .replace("[day]", dayStart + "")
                        .replace("[month_end]", monthsShortArray[monthEnd])
                        .replace("[day_end]", dayEnd + "");
                // substring(2) keeps the last two digits of a four-digit year, so 2024 becomes
                // "24" in cross-month titles.
                title = title.replace("[year]", Integer.toString(yearStart).substring(2));
            }

        } else {
            title = context.getResources().getString(R.string.title_format_4).replace("[month]", monthsShortArray[monthStart]).replace("[day]", "" + dayStart)
                    .replace("[year]", Integer.toString(yearStart).substring(2))
                    .replace("[month_end]", monthsShortArray[monthEnd])
                    .replace("[day_end]", "" + dayEnd)
                    .replace("[year_end]", Integer.toString(yearEnd).substring(2));
        }

        return title;
    }

    /**
     * Same four-case title logic as makeTitle, but dates are already in milliseconds and a null
     * context is not guarded.
     */
    public static String makeTitleNet(long dateBegin, long dateEnd, Context context) {

        String[] monthsArray = context.getResources().getStringArray(R.array.months_array);
        String[] monthsShortArray = context.getResources().getStringArray(R.array.short_months_array);

        String title = "";
        Calendar calStart = Calendar.getInstance();
        calStart.setTimeInMillis(dateBegin);
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(dateEnd);
        int yearStart = calStart.get(Calendar.YEAR);
        int monthStart = calStart.get(Calendar.MONTH);
        int dayStart = calStart.get(Calendar.DAY_OF_MONTH);

        int yearEnd = calEnd.get(Calendar.YEAR);
        int monthEnd = calEnd.get(Calendar.MONTH);
        int dayEnd = calEnd.get(Calendar.DAY_OF_MONTH);

        Log.v("SEEDATE", yearStart + " " + monthStart + " " + dayStart + "/" + yearEnd + " " + monthEnd + " " + dayEnd);

        if (yearEnd == yearStart) {
            if (monthStart == monthEnd) {
                if (dayStart == dayEnd) {
                    title = context.getResources().getString(R.string.title_format_1).replace("[month]", monthsArray[monthStart]).replace("[day]", dayStart + "");
                } else {
                    title = context.getResources().getString(R.string.title_format_2).replace("[month]", monthsShortArray[monthStart]).replace("[day]", dayStart + "").replace("[day_end]", dayEnd + "");
                }
                title = title.replace("[year]", Integer.toString(yearStart));
            } else {
                title = context.getResources().getString(R.string.title_format_3)
                        .replace("[month]", monthsShortArray[monthStart])
                        .replace("[day]", dayStart + "")
                        .replace("[month_end]", monthsShortArray[monthEnd])
                        .replace("[day_end]", dayEnd + "");
                title = title.replace("[year]", Integer.toString(yearStart).substring(2));
            }

        } else {
            title = context.getResources().getString(R.string.title_format_4).replace("[month]", monthsShortArray[monthStart]).replace("[day]", "" + dayStart)
                    .replace("[year]", Integer.toString(yearStart).substring(2))
                    .replace("[month_end]", monthsShortArray[monthEnd])
                    .replace("[day_end]", "" + dayEnd)
                    .replace("[year_end]", Integer.toString(yearEnd).substring(2));
        }

        return title;
    }


    /**
     * Builds local midnight for the given day. month is zero-based as in Calendar, so 0 is
     * January.
     */
    public static long returnMilliseconds(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        // Calendar resolves fields only when getTimeInMillis runs, so this last DAY_OF_MONTH wins.
        // Being lenient, it rolls over: day 31 with month 1 lands in early March.
        calendar.set(Calendar.DAY_OF_MONTH, day);

        return calendar.getTimeInMillis();
    }

    /**
     * Falls back to makeTitle, passing the stored seconds unchanged because makeTitle does the
     * scaling itself.
     */
    public static String titleBudget(Budget budget, Context context) {
        if (budget == null) {
            return "";
        }

        if (budget.comment != null && !budget.comment.equals("")) {
            return budget.comment;
        } else {
            return makeTitle(budget.start_date, budget.end_date, context);
        }
    }

    /**
     * Same rule as the Budget overload, but the non-empty budgetTitle field takes precedence.
     */
    public static String titleBudget(UserOwnBudget budget, Context context) {
        if (budget == null) {
            return "";
        }

        if (budget.budgetTitle != null && !budget.budgetTitle.equals("")) {
            return budget.budgetTitle;
        } else {
            return makeTitle(budget.start_date, budget.end_date, context);
        }
    }
}
