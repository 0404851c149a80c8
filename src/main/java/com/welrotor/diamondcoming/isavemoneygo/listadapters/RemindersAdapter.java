/*
 * Shows a list of Schedule reminders in a RecyclerView, sorted by nextOccurred with the latest
 * first once addItem or removeItem has run. Callers add, replace or drop entries by gid through
 * addItem and removeItem, or work by position through remove and reset. Binding colors an alarm
 * icon by whether the schedule is exhausted, on time or more than six hours overdue, and builds
 * the row text from the schedule's own description plus its next run. When a schedule has no
 * cached name, loadTransactionTitle reads the linked income, expense or transfer from Firestore,
 * shows its title and saves the entry back onto the schedule, or deletes the schedule when the
 * link is empty or the read returns null.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class RemindersAdapter extends RecyclerView.Adapter<RemindersAdapter.ViewHolder> {
    /**
     * Shared Firestore handle for the FbSchedule, FbIncome, FbExpense and FbTransfer helpers that
     * loadTransactionTitle creates for each lookup.
     */
    FirebaseFirestore firestore;
    MyPreferences preferences;
    boolean needsRefresh = true;

    /**
     * Caches the row's views once; refreshIcon visibility is reset on every bind because one
     * holder is recycled across many schedules.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView dateTimeView;
        ImageView alarmIcon;
        ImageView refreshIcon;
        public ViewHolder (View v){
            super(v);
            nameView = v.findViewById(R.id.name);
            dateTimeView = v.findViewById(R.id.date_time);
            alarmIcon = v.findViewById(R.id.alarm_on);
            refreshIcon = v.findViewById(R.id.refresh_schedule);
        }
    }

    private ArrayList<Schedule> schedules;
    private int selectedPosition;
    private Context context;
    /**
     * Keeps the caller's list itself rather than a copy, so changes made here show in that list
     * too; the list is not sorted until addItem or removeItem runs.
     */
    public RemindersAdapter(ArrayList<Schedule> items, Context context){
        schedules = items;
        selectedPosition = 0;
        this.context = context;
        firestore = FirebaseFirestore.getInstance();
        preferences = new MyPreferences(this.context);
    }

    /**
     * Removes by position and animates only that row; the list is not re-sorted.
     */
    public void remove(int position){
        schedules.remove(position);
        needsRefresh = true;
        notifyItemRemoved(position);
    }

    /**
     * Swaps in the new list reference as given, without sorting, and redraws every row.
     */
    public void reset(ArrayList<Schedule> items){
        schedules = items;
        needsRefresh = true;
        notifyDataSetChanged();
    }

    /**
     * Inserts or replaces a schedule matched by gid, then re-sorts; a status of -1 removes the
     * match instead. Only the first entry with that gid is replaced, and every stored schedule
     * needs a non-null gid because equals is called on it.
     */
    public void addItem(Schedule s){
        if (s.status == -1) {
            removeItem(s);
            return;
        }
        boolean added = false;
        int index = 0;
        for (Schedule item : schedules) {
            if (item.gid.equals(s.gid)) {
                schedules.set(index, s);
                sortSchedules();
                added = true;
                break;
            }
            index++;
        }
        // No gid matched, so the schedule is appended and the sort moves it into place.
        if (!added){
            schedules.add(s);
            sortSchedules();
        }
    }

    /**
     * Sorts by nextOccurred in descending order because t1 is compared before schedule: values
     * 100, 300, 200 end up as 300, 200, 100. The whole list is redrawn afterwards, so callers of
     * addItem and removeItem need no further notify.
     */
    private void sortSchedules() {
        Collections.sort(schedules, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule schedule, Schedule t1) {
                return Double.compare(t1.nextOccurred, schedule.nextOccurred);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Deletes the first schedule with the same gid and re-sorts; if nothing matches, the list is
     * untouched and no notify is sent.
     */
    public void removeItem(Schedule s) {
        int index = 0;
        for (Schedule item : schedules) {
            if (item.gid.equals(s.gid)) {
                schedules.remove(index);
                sortSchedules();
                return;
            }
            index++;
        }
    }

    public int getItemCount(){
        return schedules.size();
    }

    public Schedule getSelectedItem(int position){
        return schedules.get(position);
    }

    /**
     * Fills one row: decides lateness, colors the alarm icon, builds the schedule text, then sets
     * the cached title or starts a fetch for it.
     */
    @Override
    public void onBindViewHolder (@NonNull ViewHolder viewHolder, final int i){
        final Schedule schedule = schedules.get(i);
        final Calendar cl = Calendar.getInstance();

        boolean isLate;
        viewHolder.refreshIcon.setVisibility(View.GONE);
        // nextOccurred is in seconds, so it is turned into milliseconds and given six hours of
        // grace (6*3600*1000 = 21,600,000 ms) before counting as late; for example nextOccurred
        // 1,000,000 is late once the clock passes 1,021,600,000 ms.
        if (schedule != null && schedule.nextOccurred * 1000L + 6*3600*1000 < cl.getTimeInMillis()){
            isLate = true;
        } else {
            isLate = false;
        }
        if (!isLate){
            // typeMaxOccur 2 with numberEvent at or below zero gets the same muted icon in both
            // the on-time and the late branch, and never shows the refresh icon.
            if (schedule.typeMaxOccur == 2 && schedule.numberEvent <= 0){
                viewHolder.alarmIcon.setColorFilter(Color.parseColor("#999999"));
            } else {
                viewHolder.alarmIcon.setColorFilter(Color.parseColor("#49A93D"));
            }
            viewHolder.refreshIcon.setVisibility(View.GONE);
        } else {
            if (schedule.typeMaxOccur == 2 && schedule.numberEvent <= 0){
                viewHolder.alarmIcon.setColorFilter(Color.parseColor("#999999"));
                viewHolder.refreshIcon.setVisibility(View.GONE);
            } else {
                viewHolder.alarmIcon.setColorFilter(Color.parseColor("#E65100"));
                viewHolder.refreshIcon.setVisibility(View.VISIBLE);
                // Clicking refresh only hides the icon in this holder; the next bind works out its
                // visibility again from the schedule.
                viewHolder.refreshIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.refreshIcon.setVisibility(View.GONE);
                    }
                });
            }
        }

        String schedule_conf = schedule.verboseSchedule(context);
        // A zero nextOccurred adds no next-run line, and neither does the exhausted case;
        // otherwise [date] and [hour] in the string resource are replaced with the formatted next
        // run.
        if (schedule.nextOccurred != 0){
            if (schedule.typeMaxOccur == 2 && schedule.numberEvent <= 0){
                schedule_conf += "";
            } else {
                schedule_conf += ".\n" + context.getResources().getString(R.string.scheduler_next_process)
                        .replace("[date]", DateFormatterClass.formatInput(schedule.nextOccurred * 1000L, context))
                        .replace("[hour]", DateFormatterClass.hour(schedule.nextOccurred * 1000L));
            }
        }
        // Only a null or empty name starts a Firestore read, and that read starts again on every
        // bind of such a schedule.
        String transaction_name = schedule.getBudgetTransactionName();
        // If no name is cached, the title is cleared until loadTransactionTitle calls back, and
        // the callback only sets it while the holder is still bound to the same schedule.
        viewHolder.nameView.setTag(schedule);
        if (transaction_name != null && transaction_name.length() > 0){
            viewHolder.nameView.setText(transaction_name);
            viewHolder.dateTimeView.setText(schedule_conf);
        } else {
            viewHolder.dateTimeView.setText(schedule_conf);
            viewHolder.nameView.setText("");
            loadTransactionTitle(schedule, new TitleCallback() {
                @Override
                public void onTitleReady(String title) {
                    if (viewHolder.nameView.getTag() == schedule) {
                        viewHolder.nameView.setText(title);
                    }
                }
            });
        }

    }

    /**
     * Theme 4 inflates the dark row layout; every other theme uses the default layout.
     */
    @Override
    public RemindersAdapter.ViewHolder onCreateViewHolder (final ViewGroup parent, int viewType){
        View v;
        if (preferences.getChooseTheme() == 4){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item_dark, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item, parent, false);
        }

        return new RemindersAdapter.ViewHolder(v);
    }

    /**
     * Looks up the linked transaction by transaction_type: 0 is an income read through
     * getFromChildGid, 1 an expense, 4 a transfer; any other type does nothing and the title stays
     * blank. An empty or null transaction_gid deletes the schedule from Firestore without calling
     * back.
     */
    private void loadTransactionTitle(Schedule schedule, final TitleCallback titleCallback) {
        final FbSchedule fbSchedule = new FbSchedule(firestore);
        if (schedule.transaction_gid == null || schedule.transaction_gid.length() <= 0){
            fbSchedule.delete(schedule);
            return;
        }
        switch (schedule.transaction_type){
            case 0:
                FbIncome fbIncome = new FbIncome(firestore);
                fbIncome.getFromChildGid(schedule.transaction_gid, new OnEntryRead<Income>() {
                    @Override
                    public void onRead(Income entry) {
                        // On a hit the title is shown, the entry's map is stored on the schedule
                        // and the schedule is written back to Firestore; a null read deletes the
                        // schedule.
                        if (entry != null){
                            titleCallback.onTitleReady(entry.title);
                            schedule.transaction_str = entry.toMap();
                            Log.v("GetTitleContent", schedule.transaction_str.toString());
                            fbSchedule.update(schedule);
                        } else {
                            fbSchedule.delete(schedule);
                        }

                    }

                    // Delete and error events are ignored here and in the other two branches, so
                    // after a failed read the title stays empty.
                    @Override
                    public void onDelete(Income entry) {

                    }

                    @Override
                    public void onError(ISAError error) {

                    }
                });
                break;
            case 1:
                FbExpense fbExpense = new FbExpense(firestore);
                fbExpense.get(schedule.transaction_gid, new OnEntryRead<Expense>() {
                    @Override
                    public void onRead(Expense entry) {
                        if (entry != null){
                            titleCallback.onTitleReady(entry.title);
                            schedule.transaction_str = entry.toMap();
                            Log.v("GetTitleContent", schedule.transaction_str.toString());
                            fbSchedule.update(schedule);
                        } else {
                            fbSchedule.delete(schedule);
                        }

                    }

                    @Override
                    public void onDelete(Expense entry) {

                    }

                    @Override
                    public void onError(ISAError error) {

                    }
                });
                break;
            case 4:
                FbTransfer fbTransfer = new FbTransfer(firestore);
                fbTransfer.get(schedule.transaction_gid, new OnEntryRead<Transfer>() {
                    @Override
                    public void onRead(Transfer entry) {
                        if (entry != null){
                            // A transfer has no single title, so the row shows its source and
                            // target joined as "from -> to".
                            titleCallback.onTitleReady(entry.from_str + " -> " + entry.to_str);
                            schedule.transaction_str = entry.toMap();
                            Log.v("GetTitleContent", schedule.transaction_str.toString());
                            fbSchedule.update(schedule);
                        } else {
                            fbSchedule.delete(schedule);
                        }

                    }

                    @Override
                    public void onDelete(Transfer entry) {

                    }

                    @Override
                    public void onError(ISAError error) {

                    }
                });
                break;
        }
    }

    /**
     * Hands a fetched title back to onBindViewHolder, which applies it only if the holder is still
     * tagged with the same schedule.
     */
    interface TitleCallback {
        void onTitleReady(String title);
    }
}
