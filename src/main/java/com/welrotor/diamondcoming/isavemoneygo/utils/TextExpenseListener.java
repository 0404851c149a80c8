/*
 * Appends the expense lines of one category to the text body and then ends that category's step.
 * For the final category it appends the totals footer and sends the whole text; for any other it
 * calls readNext on TextCategoryListener. The end step sits in two places, before the loop for an
 * empty list and inside it after the last element, so it runs once per call. The totals it prints
 * were added by TextCategoryEntryListener as each category was read.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Appends one category's expense lines. When that category is last, it appends the totals and
 * footer and sends the text; else the next category is read.
 */
class TextExpenseListener implements OnListOfEntryRead<Expense> {
    /**
     * Link back to the category step: its last flag, and through it the generator's text body,
     * locale, totals and readNext.
     */
    final TextCategoryEntryListener entryListener;

    TextExpenseListener(TextCategoryEntryListener entryListener) {
        this.entryListener = entryListener;
    }

    @Override
    public void onRead(ArrayList<Expense> expenses) {
        Iterator<Expense> i = expenses.iterator();
        // An empty list skips the loop below, so the end step has to be done here.
        if(!i.hasNext()){
            //end of expenses list
            if (entryListener.last) {
                // These footer lines match the ones TextCategoryListener appends for an empty
                // category list, so the two stay in step only if changed together.
                entryListener.listener.generator
                        .textBody.append("<br/><br/>----------------<br/><br/>");
                //total spent
                entryListener.listener.generator
                        .textBody.append(entryListener.listener.generator.context.getResources().getString(R.string.dropbox_csv_total_expense)
                                +
                                " / "+CurrencyFormat.format(entryListener.listener.generator.totalBudgeted, entryListener.listener.generator.locale)
                                +
                                " / "+CurrencyFormat.format(entryListener.listener.generator.totalSpent, entryListener.listener.generator.locale)
                                +
                                " / "+CurrencyFormat.format(entryListener.listener.generator.totalRemaining, entryListener.listener.generator.locale)
                );
                entryListener.listener.generator
                        .textBody.append("<br/>----------------<br/>");
                // Net saving shows income minus budget, income minus spent, and the negated
                // remaining total; with 2000 income, 500 budgeted, 600 spent and -100 remaining
                // this prints 1500, 1400 and 100.
                entryListener.listener.generator
                        .textBody.append(entryListener.listener.generator.context.getResources().getString(R.string.dropbox_csv_net_saving_label)
                                +
                                " / "+CurrencyFormat.format((entryListener.listener.generator.totalIncome - entryListener.listener.generator.totalBudgeted), entryListener.listener.generator.locale)
                                +
                                " / "+CurrencyFormat.format((entryListener.listener.generator.totalIncome - entryListener.listener.generator.totalSpent), entryListener.listener.generator.locale)
                                +
                                " / "+CurrencyFormat.format(((0.0 - entryListener.listener.generator.totalRemaining)), entryListener.listener.generator.locale)
                );
                entryListener.listener.generator
                        .textBody.append("<br/><br/>");
                entryListener.listener.generator
                        .textBody.append("by iSaveMoney app");
                // Sending ends the run; nothing after this appends to the text body.
                entryListener.listener
                        .generator
                        .emailSender
                        .send(entryListener.listener.generator.textBody.toString());
            } else {
                // Control goes back to the category listener, which starts the next category read;
                // this hand-back keeps the categories in sequence.
                entryListener.listener.readNext();
            }
        }
        while (i.hasNext()) {
            Expense expense = i.next();
            // Null entries add no line but still reach the end check below, so a list ending in
            // null still ends the step.
            if (expense != null) {
                // Each line holds the title after "---", the amount and the date; transaction_date
                // is seconds, cast to long and multiplied by 1000 for milliseconds.
                entryListener.listener
                        .generator
                        .textBody.append(
                                        "<br/>---" + expense.title
                                        + " / " +
                                        CurrencyFormat.format(expense.amount, entryListener.listener.generator.locale)
                                        + " / " +
                                        DateFormatterClass.formatInput(((long) expense.transaction_date) * 1000, entryListener.listener.generator.context)
                        );
            }
            // The footer is built from totals that already include every category, as they are
            // read one at a time.
            if(!i.hasNext()){
                //end of expenses list
                if (entryListener.last) {
                    // The same footer as in the empty-list branch, here appended after this
                    // category's last expense line.
                    entryListener.listener.generator
                            .textBody.append("<br/><br/>----------------<br/><br/>");
                    //total spent
                    entryListener.listener.generator
                            .textBody.append(entryListener.listener.generator.context.getResources().getString(R.string.dropbox_csv_total_expense)
                                    +
                                    " / "+CurrencyFormat.format(entryListener.listener.generator.totalBudgeted, entryListener.listener.generator.locale)
                                    +
                                    " / "+CurrencyFormat.format(entryListener.listener.generator.totalSpent, entryListener.listener.generator.locale)
                                    +
                                    " / "+CurrencyFormat.format(entryListener.listener.generator.totalRemaining, entryListener.listener.generator.locale)
                    );
                    entryListener.listener.generator
                            .textBody.append("<br/>----------------<br/>");
                    entryListener.listener.generator
                            .textBody.append(entryListener.listener.generator.context.getResources().getString(R.string.dropbox_csv_net_saving_label)
                                    +
                                    " / "+CurrencyFormat.format((entryListener.listener.generator.totalIncome - entryListener.listener.generator.totalBudgeted), entryListener.listener.generator.locale)
                                    +
                                    " / "+CurrencyFormat.format((entryListener.listener.generator.totalIncome - entryListener.listener.generator.totalSpent), entryListener.listener.generator.locale)
                                    +
                                    " / "+CurrencyFormat.format(((0.0 - entryListener.listener.generator.totalRemaining)), entryListener.listener.generator.locale)
                    );
                    entryListener.listener.generator
                            .textBody.append("<br/><br/>");
                    entryListener.listener.generator
                            .textBody.append("by iSaveMoney app");
                    entryListener.listener
                            .generator
                            .emailSender
                            .send(entryListener.listener.generator.textBody.toString());
                } else {
                    // Called only after the last element, so the next category starts once all of
                    // this category's lines are in.
                    entryListener.listener.readNext();
                }
            }
        }
    }

    @Override
    public void onError(ISAError isaError) {

    }
}
