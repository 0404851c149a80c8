package com.welrotor.diamondcoming.isavemoneygo.utils;

import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the list of category ids and starts one read per id, marking only the final id as last.
 */
class CsvCategoryListener implements OnListOfEntryRead<String> {
    final GenerateEmailFromBudget generator;
    final FbCategory category;

    CsvCategoryListener(GenerateEmailFromBudget generator, FbCategory category) {
        this.generator = generator;
        this.category = category;
    }

    @Override
    public void onRead(ArrayList<String> categories) {
        //for each category
        Iterator<String> i =categories.iterator();
        // With no categories, no expense listener ever runs, so the file is committed and sent
        // here.
        if(!i.hasNext()){
            //end of categories list
            generator.emailSender.send(generator.csvFile.commit());
        }
        while (i.hasNext()){
            String category_id = i.next();
            // "last" follows list order, not callback completion order, so the send can happen
            // before earlier categories have finished writing.
            boolean last = !i.hasNext();
            //read category and write it to the file
            category.get(category_id, new CsvCategoryEntryListener(this, last));
        }
    }

    @Override
    public void onError(ISAError isaError) {

    }
}
