package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the list of category ids and reads them one at a time, the next once the rows of the one
 * before are written, marking only the final id as last.
 */
class CsvCategoryListener implements OnListOfEntryRead<String> {
    final GenerateEmailFromBudget generator;
    final FbCategory category;
    Iterator<String> i;

    CsvCategoryListener(GenerateEmailFromBudget generator, FbCategory category) {
        this.generator = generator;
        this.category = category;
    }

    @Override
    public void onRead(ArrayList<String> categories) {
        //for each category
        i =categories.iterator();
        // With no categories, no expense listener ever runs, so the file is committed and sent
        // here.
        if(!i.hasNext()){
            //end of categories list
            generator.emailSender.send(generator.csvFile.commit());
        }
        readNext();
    }

    /** Reads the next category; its expense listener calls this again once its rows are written. */
    void readNext() {
        if (i.hasNext()){
            String category_id = i.next();
            // As the categories are read one at a time, the last in the list is also the last
            // written.
            boolean last = !i.hasNext();
            //read category and write it to the file
            category.get(category_id, new CsvCategoryEntryListener(this, last));
        }
    }

    @Override
    public void onError(ISAError isaError) {

    }
}
