/*
 * Models a repeating transaction schedule that can be stored as a database map, carried in an
 * Android Parcel and described as text for the user. The recurrence is set by type (a day, week,
 * month or year unit), step and a limit kind in typeMaxOccur. getNextAlarm adds one period to
 * lastOccurred and returns null once the limit is reached, while setLastOccurrence works backwards
 * from a wanted date. writeToParcel and the Parcel constructor must keep the same field order, and
 * toMap builds the row for the database. getBudgetTransactionName rebuilds the linked transaction
 * from transaction_str according to transaction_type.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.database.Exclude;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class Schedule implements Parcelable {

    public static final Companion Companion = new Companion();
    public String gid;
    private String schedule_gid;
    public String user_gid;
    public String transaction_gid;
    public String transaction_title;
    public int transaction_type;
    /**
     * Map form of the linked transaction; getBudgetTransactionName rebuilds an Income, Expense or
     * Transfer from it and toMap writes it unchanged. It is not parcelled, so it is null after
     * unparcelling.
     */
    public Map<String, ? extends Object> transaction_str;
    public Income income;
    public Expense expense;
    public Transfer transfer;
    /**
     * Period unit for getNextAlarm and setLastOccurrence: 0 adds days, 1 weeks, 2 months and 3
     * years; the no-argument constructor picks 2.
     */
    public int type;
    /**
     * Number of units per repeat; verboseSchedule resets a negative value to 1 but leaves 0 alone,
     * and getNextAlarm with a step of 0 returns lastOccurred itself.
     */
    public int step;
    /**
     * -1 means no weekday; otherwise it is an index into the scheduler_week_day array, and
     * isDayOfTheWeek matches 0 with Calendar.SUNDAY through 6 with Calendar.SATURDAY.
     */
    public int weeklyDay;
    public int monthlyOption;
    public long dateLimitOccur;
    /**
     * Limit kind: 0 repeats without end and only changes the text, 1 stops after dateLimitOccur,
     * and 2 stops once numberEvent is 0 or below.
     */
    public int typeMaxOccur;
    public int numberEvent;
    /**
     * Base time in milliseconds that getNextAlarm advances; setLastOccurrence derives it from a
     * target date.
     */
    public long lastOccurred;
    /**
     * The no-argument constructor stores this in seconds (millis / 1000); the constructor with
     * arguments leaves it at 0.
     */
    public long nextOccurred;
    public int active;
    public int invalid;
    public int status;
    public long insert_date;
    private long last_update;
    /**
     * The defaults give a schedule every 1 month with no weekday, no month option and no end
     * limit.
     */
    public Schedule() {
        this.invalid = 1;
        this.status = 1;
        this.type = 2;
        this.step = 1;
        this.weeklyDay = -1;
        this.monthlyOption = -1;
        this.numberEvent = 0;
        this.dateLimitOccur = 0;
        this.typeMaxOccur = 0;
        Calendar calendar = Calendar.getInstance();
        this.nextOccurred = calendar.getTimeInMillis() / 1000;

    }

    /**
     * Argument order differs from field order (transaction_gid and transaction_title come before
     * user_gid and schedule_gid), so check positions when adding fields. nextOccurred stays 0, and
     * transaction_str and the linked objects stay null.
     */
    public Schedule(String gid,String transaction_gid, String transaction_title, String user_gid,String schedule_gid, int transaction_type,int type,int step,int weeklyDay,int monthlyOption,int typeMaxOccur,int numberEvent,long dateLimitOccur,int active, long insert_date, long last_update, long lastOccurred) {
        this.invalid = 1;
        this.status = 1;
        this.gid = gid;
        this.schedule_gid = schedule_gid;
        this.user_gid = user_gid;
        this.transaction_gid = transaction_gid;
        this.transaction_title = transaction_title;
        this.transaction_type = transaction_type;
        this.type = type;
        this.step = step;
        this.weeklyDay = weeklyDay;
        this.monthlyOption = monthlyOption;
        this.typeMaxOccur = typeMaxOccur;
        this.numberEvent = numberEvent;
        this.dateLimitOccur = dateLimitOccur;
        this.active = active;
        this.invalid = 1;
        this.insert_date = insert_date;
        this.last_update = last_update;
        this.lastOccurred = lastOccurred;
    }

    private String getStr(int id, Context context){
        return context.getResources().getString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Exclude
    public final String getBudgetTransactionName() {
        String name = "";
        Map mapBudget = transaction_str;
        if (mapBudget == null){
            return "";
        }else{
            try {
                Log.v("GetTitleContent", String.valueOf(mapBudget));
                // Types 0 and 1 use the rebuilt title, and 4 joins the transfer ends, so from_str
                // "Cash" and to_str "Bank" give "Cash -> Bank". Any other type leaves the name
                // empty, and String.valueOf turns a null title into "null".
                switch (transaction_type) {
                    case 0: {
                        Income this_obj = new Income();
                        this_obj.fromMap(transaction_str);
                        name = String.valueOf(this_obj.title);
                        Log.v("GetTitleContent", this_obj.toString());
                        break;
                    }
                    case 1: {
                        Expense this_obj = new Expense();
                        this_obj.fromMap(transaction_str);
                        name = String.valueOf(this_obj.title);
                        Log.v("GetTitleContent", this_obj.toString());
                        break;
                    }
                    case 4: {
                        Transfer thisClass = new Transfer();
                        thisClass.fromMap(transaction_str);
                        name = thisClass.from_str + " -> " + thisClass.to_str;
                        Log.v("GetTitleContent", thisClass.toString());
                        break;
                    }
                }
            }
            catch (Exception e) {
                // A failing fromMap is only logged; the method then returns the name as it stood
                // before the failure.
                String dateException = e.getMessage();
                Log.v("GetTitleException", String.valueOf(dateException));
            }
        }

        return name;
    }


    /**
     * The write order must match the Parcel constructor exactly; transaction_str and the Income,
     * Expense and Transfer objects are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.gid);
        parcel.writeString(this.schedule_gid);
        parcel.writeString(this.user_gid);
        parcel.writeString(this.transaction_gid);
        parcel.writeInt(this.transaction_type);
        parcel.writeString(this.transaction_title);
        parcel.writeInt(this.type);
        parcel.writeInt(this.step);
        parcel.writeInt(this.weeklyDay);
        parcel.writeInt(this.monthlyOption);
        parcel.writeInt(this.typeMaxOccur);
        parcel.writeInt(this.numberEvent);
        parcel.writeLong(this.dateLimitOccur);
        parcel.writeInt(this.active);
        parcel.writeInt(this.invalid);
        parcel.writeInt(this.status);
        parcel.writeLong(this.insert_date);
        parcel.writeLong(this.last_update);
        parcel.writeLong(this.lastOccurred);
        parcel.writeLong(this.nextOccurred);
    }

    public final long getLast_update() {
        return this.last_update;
    }

    /**
     * Example: type 1, step 2 and a lastOccurred on a Monday give the Monday two weeks later; if
     * typeMaxOccur is 1 and dateLimitOccur is before that Monday, the result is null. A type
     * outside 0-3 returns lastOccurred unchanged, and weeklyDay is not consulted.
     */
    @Exclude
    public final Calendar getNextAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.lastOccurred);
        switch (this.type) {
            case 0: {
                calendar.add(Calendar.DAY_OF_YEAR, this.step);
                break;
            }
            case 1: {
                calendar.add(Calendar.WEEK_OF_YEAR, this.step);
                break;
            }
            case 2: {
                // Option 1 and the final else branch do the same thing; only option 2 also passes
                // the date through Util.getLastMonday.
                if (this.monthlyOption == 1) {
                    calendar.add(Calendar.MONTH, this.step);
                } else if (this.monthlyOption == 2) {
                    calendar.add(Calendar.MONTH, this.step);
                    calendar = Util.getLastMonday(calendar);
                } else {
                    calendar.add(Calendar.MONTH, this.step);
                }
                break;
            }
            case 3: {
                calendar.add(Calendar.YEAR, this.step);
                break;
            }
        }

        // No further alarm once the end date or the number of events is exhausted
        switch (this.typeMaxOccur) {
            case 1: {
                long dateLimit = (long) this.dateLimitOccur;
                // An alarm exactly at dateLimitOccur is still returned, because only a strictly
                // later time is rejected.
                if (dateLimit < calendar.getTimeInMillis()) {
                    calendar = null;
                }
                break;
            }
            case 2: {
                if (this.numberEvent <= 0) {
                    calendar = null;
                }
                break;
            }
        }

        return calendar;
    }

    public final String getSchedule_gid() {
        return this.schedule_gid;
    }

    // Steps back one period from the given time and keeps the current time of day
    public final void setLastOccurrence(long lastOccurrence) {
        // This undoes getNextAlarm for day, week and year units, so the next alarm lands on the
        // given date. Months can drift: 31 March minus one month clamps to the end of February,
        // and adding a month back gives 28 or 29 March.
        Calendar budgetTransactionDate = Calendar.getInstance();
        budgetTransactionDate.setTimeInMillis(lastOccurrence);
        switch (this.type) {
            case 0: {
                budgetTransactionDate.add(Calendar.DAY_OF_YEAR, this.step * -1);
                break;
            }
            case 1: {
                budgetTransactionDate.add(Calendar.WEEK_OF_YEAR, this.step * -1);
                break;
            }
            case 2: {
                budgetTransactionDate.add(Calendar.MONTH, this.step * -1);
                break;
            }
            case 3: {
                budgetTransactionDate.add(Calendar.YEAR, this.step * -1);
                break;
            }
            // Unknown types fall back to days here, while getNextAlarm leaves the time unchanged
            // for them.
            default: {
                budgetTransactionDate.add(Calendar.DAY_OF_YEAR, this.step * -1);
                break;
            }
        }

        // The time of day is taken from now. HOUR is the 12-hour field, so AM_PM must be copied
        // too; otherwise a current 15:00 would come out as 03:00 on a morning date.
        Calendar time = Calendar.getInstance();
        budgetTransactionDate.set(Calendar.HOUR, time.get(Calendar.HOUR));
        budgetTransactionDate.set(Calendar.AM_PM, time.get(Calendar.AM_PM));
        budgetTransactionDate.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        budgetTransactionDate.set(Calendar.SECOND, time.get(Calendar.SECOND));
        budgetTransactionDate.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));

        this.lastOccurred = budgetTransactionDate.getTimeInMillis();
    }

    public final void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    public final void setSchedule_gid(String schedule_gid) {
        this.schedule_gid = schedule_gid;
    }

    /**
     * Keys match the field names, transaction_str goes in as the same map object and updatedNext
     * is always true; status and the Income, Expense and Transfer objects are left out.
     */
    @Exclude
    public final Map<String,Object> toMap() {
        HashMap row = new HashMap();
        row.put("gid", this.gid);
        row.put("schedule_gid", this.schedule_gid);
        row.put("user_gid", this.user_gid);
        row.put("transaction_gid", this.transaction_gid);
        row.put("transaction_type", this.transaction_type);
        row.put("transaction_title", this.transaction_title);
        row.put("type", this.type);
        row.put("step", this.step);
        row.put("weeklyDay", this.weeklyDay);
        row.put("monthlyOption", this.monthlyOption);
        row.put("typeMaxOccur", this.typeMaxOccur);
        row.put("numberEvent", this.numberEvent);
        row.put("dateLimitOccur", this.dateLimitOccur);
        row.put("active", this.active);
        row.put("invalid", this.invalid);
        row.put("insert_date", this.insert_date);
        row.put("last_update", this.last_update);
        row.put("lastOccurred", this.lastOccurred);
        row.put("nextOccurred", this.nextOccurred);

        Object o = this.transaction_str;
        row.put("transaction_str", o);
        row.put("updatedNext", true);
        return row;
    }

    /**
     * Builds "<every> <step> <unit>" from string resources, plus any weekday or last-Monday note,
     * then the limit text. Example: type 0, step 2, typeMaxOccur 2 and numberEvent 5 give the
     * every text, " 2 ", the daily text, "; " and the count text with [x] replaced by 5.
     */
    @Exclude
    public final String verboseSchedule(final Context context) {

        String verboseText = "";
        String typeStr = "";
        String schedulerWeelyStr = "";
        String optionStr = "";
        String maxText = "";
        String[] week_days = context.getResources().getStringArray(R.array.scheduler_week_day);

        // Side effect: the corrected step is written back to the object and so also changes later
        // getNextAlarm results.
        if (this.step < 0){
            this.step = 1;
        }

        // A type outside 0-3 leaves the text empty, so a limit part that follows makes the result
        // begin with "; ".
        switch (this.type) {
            case 0: {
                typeStr = this.getStr(R.string.scheduler_every,context) + " " + this.step + " ";
                verboseText = typeStr + this.getStr(R.string.scheduler_daily_step,context);
                break;
            }
            case 1: {
                typeStr = this.getStr(R.string.scheduler_every,context) + " " + this.step + " ";
                String weely_day="";
                // weeklyDay must be -1 or a valid index of the week-day array; any other value
                // makes the array access throw ArrayIndexOutOfBoundsException.
                if (this.weeklyDay != -1){
                    weely_day = " (" + week_days[this.weeklyDay] + ")";
                    schedulerWeelyStr = this.getStr(R.string.scheduler_weely_step,context) + weely_day;
                }
                else{
                    schedulerWeelyStr = this.getStr(R.string.scheduler_weely_step,context);
                }
                verboseText = typeStr + schedulerWeelyStr;
                break;
            }
            case 2: {
                typeStr = this.getStr(R.string.scheduler_every,context) + " " + this.step + " ";
                verboseText = typeStr + this.getStr(R.string.scheduler_monthly_step,context);
                if (this.monthlyOption == 2) {
                    String iconTxt = this.getStr(R.string.scheduler_monthly_last_monday,context);
                    optionStr = " (" + iconTxt + ")";
                    verboseText = verboseText + optionStr;
                }
                break;
            }
            case 3: {
                typeStr = this.getStr(R.string.scheduler_every,context) + " " + this.step + " ";
                verboseText = typeStr + this.getStr(R.string.scheduler_yearly_step,context);
                break;
            }
        }

        switch (this.typeMaxOccur) {
            case 0:
                maxText = this.getStr(R.string.scheduler_for_ever_text,context);
                verboseText = verboseText + "; " + maxText;
                break;
            case 1: {
                String dateEntry = DateFormatterClass.formatInput(dateLimitOccur,context);
                maxText = this.getStr(R.string.scheduler_until_text,context);
                maxText = maxText.replace("[date]", dateEntry);
                verboseText = verboseText + "; " + maxText;
                break;
            }
            case 2: {
                if (this.numberEvent > 0) {
                    String number = Integer.toString(this.numberEvent);
                    maxText = this.getStr(R.string.scheduler_number_time_text,context);
                    maxText = maxText.replace("[x]", number);
                    verboseText = verboseText + "; " + maxText;
                } else {
                    // This branch adds no "; " separator, so the text follows the period text
                    // directly.
                    maxText = this.getStr(R.string.scheduler_number_time_max,context);
                    verboseText = verboseText + maxText;
                }
                break;
            }
        }

        return verboseText;
    }

    public static final class Companion {
        private Companion() {
        }

        public final Parcelable.Creator<Schedule> getCREATOR() {
            return CREATOR;
        }
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; the invalid and status defaults
     * are replaced by the parcelled values.
     */
    protected Schedule(Parcel parcel) {
        this.invalid = 1;
        this.status = 1;

        this.gid = parcel.readString();
        this.schedule_gid = parcel.readString();
        this.user_gid = parcel.readString();
        this.transaction_gid = parcel.readString();
        this.transaction_type = parcel.readInt();
        this.transaction_title = parcel.readString();

        this.type = parcel.readInt();
        this.step = parcel.readInt();
        this.weeklyDay = parcel.readInt();
        this.monthlyOption = parcel.readInt();
        this.typeMaxOccur = parcel.readInt();
        this.numberEvent = parcel.readInt();
        this.dateLimitOccur = parcel.readLong();
        this.active = parcel.readInt();
        this.invalid = parcel.readInt();
        this.status = parcel.readInt();
        this.insert_date = parcel.readLong();
        this.last_update = parcel.readLong();
        this.lastOccurred = parcel.readLong();
        this.nextOccurred = parcel.readLong();
    }

    /**
     * Maps weeklyDay 0..6 to Calendar.DAY_OF_WEEK 1..7, so the result is true only when
     * DAY_OF_WEEK equals weeklyDay + 1, and -1 or any other value gives false. Example: weeklyDay
     * 3 matches a Wednesday.
     */
    @Exclude
    private final boolean isDayOfTheWeek(final int weeklyDay, final Calendar calendario) {
        boolean valid = false;
        switch (weeklyDay) {
            case 0:
                if (calendario.get(Calendar.DAY_OF_WEEK) == 1) {
                    valid = true;
                }
                break;
            case 1:
                if (calendario.get(Calendar.DAY_OF_WEEK) == 2) {
                    valid = true;
                }
                break;
            case 2:
                if (calendario.get(Calendar.DAY_OF_WEEK) == 3) {
                    valid = true;
                }
                break;
            case 3:
                if (calendario.get(Calendar.DAY_OF_WEEK) == 4) {
                    valid = true;
                }
                break;
            case 4:
                if (calendario.get(Calendar.DAY_OF_WEEK) == 5) {
                    valid = true;
                }
                break;
            case 5:
                if (calendario.get(Calendar.DAY_OF_WEEK) == 6) {
                    valid = true;
                }
                break;
            case 6:
                if (calendario.get(Calendar.DAY_OF_WEEK) == 7) {
                    valid = true;
                }
                break;
        }
        return valid;
    }


    /**
     * Public, as the framework requires; it can also be reached through Companion.getCREATOR().
     */
    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel parcel) {
            return new Schedule(parcel);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

}
