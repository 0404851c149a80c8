/*
 * Appends one category's line to the text report and starts the read of its expenses through
 * TextExpenseListener. That listener later appends the footer or asks for the next category.
 * Unlike the CSV path, this adds the category's amounts to the running totals as soon as the
 * category is read, before its expenses.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;

class TextCategoryEntryListener implements OnEntryRead<Category> {
    final TextCategoryListener listener;
    /**
     * True only for the final id; TextExpenseListener appends the footer and sends the text only
     * when it is set.
     */
    final boolean last;

    TextCategoryEntryListener(TextCategoryListener listener, boolean last) {
        this.listener = listener;
        this.last = last;
    }

    @Override
    public void onRead(Category category) {
        if (category != null) {
            String entryCategory = category.title;
            double entrySpent = category.spent;
            double entryBudgeted = category.amount;
            // With 200 budgeted and 150 spent this gives 50, which is added to the running
            // remaining total below.
            double entryRemaining = entryBudgeted - entrySpent;

            listener.generator.totalSpent = listener.generator.totalSpent + entrySpent;
            listener.generator.totalRemaining = listener.generator.totalRemaining + entryRemaining;
            listener.generator.totalBudgeted = listener.generator.totalBudgeted + entryBudgeted;

            listener.generator.textBody.append("<br/>-" + entryCategory+" / "+ CurrencyFormat.format(entryBudgeted, listener.generator.locale)+" / "+CurrencyFormat.format(entrySpent, listener.generator.locale)+" / "+CurrencyFormat.format(entryRemaining, listener.generator.locale));
            //add all the expenses in this category
            FbExpense fbExpense = new FbExpense(listener.generator.firestore);
            fbExpense.forCategory(category.gid, new TextExpenseListener(this));
        }
    }

    @Override
    public void onError(ISAError isaError) {

    }

    @Override
    public void onDelete(Category category) {

    }
}
