package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the categories of the text report one at a time, the next once the lines of the one before
 * are appended, flagging the final id.
 */
class TextCategoryListener implements OnListOfEntryRead<String> {
    final GenerateEmailFromBudget generator;
    final FbCategory category;
    Iterator<String> i;

    TextCategoryListener(GenerateEmailFromBudget generator, FbCategory category) {
        this.generator = generator;
        this.category = category;
    }

    @Override
    public void onRead(ArrayList<String> categories) {
        //for each category
        i =categories.iterator();
        // With no categories, the footer with totals of zero is written and sent here. The
        // net-saving line then equals the income total.
        if(!i.hasNext()){
            //end of categories list
            generator
                    .textBody.append("<br/><br/>----------------<br/><br/>");
            //total spent
            generator
                    .textBody.append(generator.context.getResources().getString(R.string.dropbox_csv_total_expense)
                            +
                            " / "+CurrencyFormat.format(generator.totalBudgeted, generator.locale)
                            +
                            " / "+CurrencyFormat.format(generator.totalSpent, generator.locale)
                            +
                            " / "+CurrencyFormat.format(generator.totalRemaining, generator.locale)
            );
            generator
                    .textBody.append("<br/>----------------<br/>");
            generator
                    .textBody.append(generator.context.getResources().getString(R.string.dropbox_csv_net_saving_label)
                            +
                            " / "+CurrencyFormat.format((generator.totalIncome - generator.totalBudgeted), generator.locale)
                            +
                            " / "+CurrencyFormat.format((generator.totalIncome - generator.totalSpent), generator.locale)
                            +
                            " / "+CurrencyFormat.format(((0.0 - generator.totalRemaining)), generator.locale)
            );
            generator
                    .textBody.append("<br/><br/>");
            generator
                    .textBody.append("by iSaveMoney app");
            generator.emailSender.send(generator.textBody.toString());
        }
        readNext();
    }

    /** Reads the next category; its expense listener calls this again once its lines are in. */
    void readNext() {
        if (i.hasNext()){
            String category_id = i.next();
            // As the categories are read one at a time, the last in the list is also the last
            // appended, and the footer then holds every category.
            boolean last = !i.hasNext();
            //read category and add it to the text
            category.get(category_id, new TextCategoryEntryListener(this, last));
        }
    }

    @Override
    public void onError(ISAError isaError) {

    }
}
