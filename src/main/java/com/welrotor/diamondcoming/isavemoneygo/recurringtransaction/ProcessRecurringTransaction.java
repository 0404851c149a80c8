/*
 * Drives the replay of one schedule, with results reported through the OnProcess callbacks.
 * ReminderService builds one instance per due schedule and calls setListener, which stores the
 * listener, fixes nextRunTime and then starts the work. A transfer is read and written again in
 * one step. Income and expense pass through two asynchronous reads, the user's budgets and then,
 * for an expense, the budget's categories, before the write. Every failure path that reports goes
 * to OnNotifyFailed with the schedule, and a successful income or expense write goes to OnNotify.
 */
package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import android.content.Context;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnProcess;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import app.crash.CrashReporter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Replays one recurring schedule: a transfer (type 4) is written again, an income (0) or an
 * expense (1) goes through getUserBudgets into the budget that holds the run date.
 */
public class ProcessRecurringTransaction {


    /**
     * Callbacks call this without a null check, so it must be set before they run. setListener
     * assigns it first.
     */
    OnProcess listener;
    Context context;
    Schedule schedule;
    MyPreferences preferences;
    FirebaseFirestore firestore;
    String[] months, entityTypes;
    private String cycleCode = "ism041";
    /**
     * Time of the replayed occurrence in milliseconds. setListener sets it before either path
     * reads it.
     */
    long nextRunTime;

    public ProcessRecurringTransaction(Schedule schedule, Context context) {
        this.schedule = schedule;
        this.context = context;
        preferences = new MyPreferences(this.context);
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Writes the schedule's income or expense again, at the run date, into the user's budget whose
     * period holds it; an expense goes to that budget's category of the same gid or title. Without
     * such a budget or category, the listener is told of the failure.
     */
    public void getUserBudgets() {
        // Budget bounds are compared in seconds. For example, a nextRunTime of 1,700,000,000,000
        // ms gives a runDate of 1,700,000,000.
        final long runDate = nextRunTime / 1000L;
        new FbBudget(firestore).getUserBudgets(schedule.user_gid, new OnListOfEntryRead<UserOwnBudget>() {
            @Override
            public void onRead(ArrayList<UserOwnBudget> budgets) {
                // Both bounds are inclusive, and the first budget whose period holds runDate wins.
                // An empty list falls through to the failure call.
                for (UserOwnBudget budget : budgets) {
                    if (budget.start_date <= runDate && runDate <= budget.end_date) {
                        // The return ends the loop, so at most one budget receives the entry.
                        replayInto(budget.budgetGid, runDate);
                        return;
                    }
                }
                listener.OnNotifyFailed(context.getString(R.string.no_budget_found), schedule);
            }

            @Override
            public void onError(ISAError error) {
                listener.OnNotifyFailed(error.message, schedule);
            }
        });
    }

    private void replayInto(final String budgetGid, final long runDate) {
        // Taken once, before the asynchronous category read. Income and expense therefore get the
        // replay's start time in seconds, not the time of the write.
        final int now = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        // Type 0 is income. Any other type reaching this method takes the expense branch, because
        // setListener sends type 4 elsewhere.
        if (schedule.transaction_type == 0) {
            Income income = new Income();
            // The stored transaction_str is the template. Only the budget and the two dates are
            // replaced.
            income.fromMap(schedule.transaction_str);
            income.budget_gid = budgetGid;
            income.transaction_date = runDate;
            income.insert_date = now;
            new FbIncome(firestore).write(income, notifier(income.title));
            return;
        }
        final Expense expense = new Expense();
        expense.fromMap(schedule.transaction_str);
        // The categories are read from the chosen budget, and the expense's category_gid is
        // rewritten to the one found there.
        new FbCategory(firestore).getForBudget(budgetGid, new OnListOfEntryRead<Category>() {
            @Override
            public void onRead(ArrayList<Category> categories) {
                for (Category category : categories) {
                    // One test covers both conditions, so the first category matching either the
                    // gid or the title wins, even if a later category matches the gid.
                    if (category.gid.equals(expense.category_gid) || category.title.equals(expense.category_str)) {
                        expense.budget_gid = budgetGid;
                        expense.category_gid = category.gid;
                        expense.transaction_date = runDate;
                        expense.insert_date = now;
                        new FbExpense(firestore).write(expense, notifier(expense.title));
                        return;
                    }
                }
                listener.OnNotifyFailed(context.getString(R.string.new_expense_please_pick_category), schedule);
            }

            @Override
            public void onError(ISAError error) {
                listener.OnNotifyFailed(error.message, schedule);
            }
        });
    }

    /**
     * Tells the listener how the write of the replayed entry ended.
     */
    private <T> OnEntryRead<T> notifier(final String title) {
        // Generic so the same callbacks serve both the FbIncome and FbExpense writes. onRead
        // reports success, and a delete notice is ignored.
        return new OnEntryRead<T>() {
            @Override
            public void onRead(T entry) {
                listener.OnNotify(schedule, title, context.getString(R.string.alert_save_success));
            }

            @Override
            public void onDelete(T entry) {
            }

            @Override
            public void onError(ISAError error) {
                listener.OnNotifyFailed(error.message, schedule);
            }
        };
    }

    /**
     * Setting the listener also starts the replay, so each call runs the schedule again.
     */
    public void setListener(final OnProcess listener) {
        this.listener = listener;

        //load the preferences
        this.preferences = new MyPreferences(this.context);
        final FbSchedule scheduleDb = new FbSchedule(firestore);
        months = context.getResources().getStringArray(R.array.months_array);
        // Called before the replay starts, whatever its outcome.
        scheduleDb.fire(schedule);
        //the transaction runs at the next alarm time when one is set, otherwise now
        nextRunTime = Calendar.getInstance().getTimeInMillis();

        // When an alarm time exists it replaces now. An occurrence due at 08:00 but processed at
        // 10:00 is therefore dated 08:00.
        if (schedule != null && schedule.getNextAlarm() != null) {
            nextRunTime = schedule.getNextAlarm().getTimeInMillis();
        }
        // 4 is a transfer
        if (schedule.transaction_type == 4) {
            // The transfer is read by transaction_gid from its own store, not rebuilt from
            // transaction_str.
            try {
                entityTypes = this.context.getResources().getStringArray(R.array.entities_types);
                final FbTransfer transferDb = new FbTransfer(firestore);
                final FbAccount accountDb = new FbAccount(firestore);
                transferDb.get(schedule.transaction_gid, new OnEntryRead<Transfer>() {
                    @Override
                    public void onRead(Transfer transfer) {
                        if (transfer != null) {
                            // Both dates are stored in seconds: the due time and the real insert
                            // time.
                            transfer.transaction_date = (int) (nextRunTime / 1000L);
                            transfer.insert_date = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
                            transferDb.write(transfer);
                            String step1 = transfer.from_str + " ->> " + transfer.to_str;
                            // The listener is told as soon as write is called, since this write
                            // takes no callback.
                            ProcessRecurringTransaction.this.listener.OnNotify(schedule, step1, context.getResources().getString(R.string.transfer_completed));
                        } else {
                            //the transfer no longer exists, drop its schedule
                            scheduleDb.delete(schedule);
                        }
                    }

                    @Override
                    public void onDelete(Transfer o) {
                        //Nothing to do
                    }

                    // A failed transfer read makes no listener call.
                    @Override
                    public void onError(ISAError error) {
                        //Nothing to do
                    }
                });
            } catch (Exception e) {
                // Setup errors, such as a missing resource, are reported and logged without a
                // listener call.
                CrashReporter.logException(e);
                android.util.Log.v("ReminderService", e.getMessage());
            }
        } else {

            // Incomes and expenses take the budget path.
            getUserBudgets();
        }

    }

}
