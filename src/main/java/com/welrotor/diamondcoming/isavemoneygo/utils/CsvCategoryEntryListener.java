/*
 * Writes one budget category into the CSV report. It first writes the category row, then has
 * CsvExpenseListener write that category's expense rows. After those it writes a separator, a
 * running total expense row and a net saving row. All of this goes into the generator reached
 * through its CsvCategoryListener. The category's amounts join the running totals only after its
 * expenses are written, and the last flag tells CsvExpenseListener whether to commit and send the
 * file or ask for the next id.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;

/**
 * Handles one category read: writes its row, starts the expense read, and after its expenses writes
 * the running total rows.
 */
class CsvCategoryEntryListener implements OnEntryRead<Category> {
    /**
     * Path to the generator's file, locale, totals and Firestore instance, and to readNext for the
     * following category.
     */
    final CsvCategoryListener listener;
    /**
     * True only for the final id of the category list; CsvExpenseListener checks it once this
     * category's rows are written.
     */
    final boolean last;

    CsvCategoryEntryListener(CsvCategoryListener listener, boolean last) {
        this.listener = listener;
        this.last = last;
    }

    @Override
    public void onRead(Category category) {
        // A null category writes nothing and starts no expense read, so nothing here requests the
        // next category.
        if (category != null) {
            String entryCategory = category.title;
            double entrySpent = category.spent;
            double entryBudgeted = category.amount;
            // Remaining is budget minus spent, so 200 budgeted and 150 spent gives 50; spending
            // over budget gives a negative value.
            double entryRemaining = entryBudgeted - entrySpent;
            listener.generator.csvFile.writeRow(new String[]{
                    entryCategory,
                    "",
                    CurrencyFormat.format(entryBudgeted, listener.generator.locale),
                    CurrencyFormat.format(entrySpent, listener.generator.locale),
                    CurrencyFormat.format(entryRemaining, listener.generator.locale)
            });
            //add all the expenses in this category
            FbExpense fbExpense = new FbExpense(listener.generator.firestore);
            // The expense read is asynchronous, so the total rows below are written once these
            // expenses are, and "last" controls when the file is committed.
            fbExpense.forCategory(category.gid, new CsvExpenseListener(this, () -> {

            // These sums run across categories, so the total rows written after each category
            // cover it and every category read before it.
            listener.generator.totalSpent = listener.generator.totalSpent + entrySpent;
            listener.generator.totalRemaining = listener.generator.totalRemaining + entryRemaining;
            listener.generator.totalBudgeted = listener.generator.totalBudgeted + entryBudgeted;

            listener.generator.csvFile.writeRow(new String[]{
                    "",
                    "",
                    "",
                    "",
                    "-"
            });
            //total spent
            listener.generator.csvFile.writeRow(new String[]{
                    listener.generator.context.getResources().getString(R.string.dropbox_csv_total_expense),
                    "",
                    CurrencyFormat.format(listener.generator.totalBudgeted, listener.generator.locale),
                    CurrencyFormat.format(listener.generator.totalSpent, listener.generator.locale),
                    CurrencyFormat.format(listener.generator.totalRemaining, listener.generator.locale)
            });
            // Net saving compares total income with the running totals: with 1000 income, 200
            // budgeted, 150 spent and 50 remaining this writes 800, 850 and -50.
            listener.generator.csvFile.writeRow(new String[]{
                    listener.generator.context.getResources().getString(R.string.dropbox_csv_net_saving_label),
                    "",
                    CurrencyFormat.format((listener.generator.totalIncome - listener.generator.totalBudgeted), listener.generator.locale),
                    CurrencyFormat.format((listener.generator.totalIncome - listener.generator.totalSpent), listener.generator.locale),
                    CurrencyFormat.format(((0.0 - listener.generator.totalRemaining)), listener.generator.locale)
            });
            }));
        }
    }

    @Override
    public void onError(ISAError isaError) {
    }

    @Override
    public void onDelete(Category category) {

    }
}
