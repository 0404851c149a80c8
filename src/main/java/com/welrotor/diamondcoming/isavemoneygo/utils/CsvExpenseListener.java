/*
 * Writes one category's expense rows under its category row, then ends that category's step.
 * Ending it means running the totals callback it was given, then either committing and sending the
 * CSV or calling back for the next category. The end step runs before the loop when the list is
 * empty, or after the loop's last element otherwise, so it runs once per call.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes the expense rows of one category, then its total rows. If that category is the last in
 * the list, it commits the file and sends it; else the next category is read.
 */
class CsvExpenseListener implements OnListOfEntryRead<Expense> {
    final CsvCategoryEntryListener entryListener;
    /**
     * Writes the category's separator, total expense and net saving rows; it runs before the
     * commit so those rows are in the sent file.
     */
    final Runnable totals;

    CsvExpenseListener(CsvCategoryEntryListener entryListener, Runnable totals) {
        this.entryListener = entryListener;
        this.totals = totals;
    }

    @Override
    public void onRead(ArrayList<Expense> expenses) {
        Iterator<Expense> i = expenses.iterator();
        // An empty list still gets its total rows and still moves the chain on, and the loop below
        // then does not run.
        if(!i.hasNext()){
            //end of expenses list
            totals.run();
            if (entryListener.last) {
                entryListener.listener.generator
                        .emailSender
                        .send(entryListener.listener.generator.csvFile.commit());
            } else {
                entryListener.listener.readNext();
            }
        }
        while (i.hasNext()) {
            Expense expense = i.next();
            // Null entries write no row but still count toward reaching the end check below.
            if (expense != null) {
                // Columns are the indented title, a blank, the amount under budget, "-" under
                // actual, and the date; transaction_date is taken as seconds and scaled to
                // milliseconds, so 1500 becomes 1500000.
                entryListener.listener
                        .generator
                        .csvFile
                        .writeRow(new String[]{
                                "-- " + expense.title,
                                "",
                                CurrencyFormat.format(expense.amount, entryListener.listener.generator.locale),
                                "-",
                                DateFormatterClass.formatInput(((long) expense.transaction_date) * 1000, entryListener.listener.generator.context)
                        });
            }
            if(!i.hasNext()){
                //end of expenses list
                totals.run();
                if (entryListener.last) {
                    entryListener.listener
                            .generator
                            .emailSender
                            .send(entryListener.listener.generator.csvFile.commit());
                } else {
                    entryListener.listener.readNext();
                }
            }
        }
    }

    @Override
    public void onError(ISAError isaError) {

    }
}
