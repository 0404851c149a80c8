/*
 * Collects Category records by gid, replacing any entry with the same gid, and returns them as
 * ComboBoxItem lists of title and gid sorted by name.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CBCategory extends Category {

    HashMap<String,Category> categoryMap;

    public CBCategory(){
        init();
    }

    public void addCategory(Category category){
        categoryMap.put(category.gid,category);
    }
    public ArrayList<ComboBoxItem> getForComboBox(){
        ArrayList<ComboBoxItem> comboBoxItems = new ArrayList<ComboBoxItem>();
        for (Map.Entry<String, Category> entry : categoryMap.entrySet()) {
            comboBoxItems.add(new ComboBoxItem(entry.getValue().title,entry.getValue().gid));
        }

        // Sort by name, ignoring accents, surrounding spaces and case
        Collections.sort(comboBoxItems, new Comparator<ComboBoxItem>() {
            @Override
            public int compare (ComboBoxItem t, ComboBoxItem t1){
                // A null on either side yields 1; every item added above is non-null, so this
                // branch is not reached from this method.
                if (t1 == null || t == null) return 1;
                String s1 = Util.sansAccent(t.getName()).trim().toLowerCase();
                String s2 = Util.sansAccent(t1.getName()).trim().toLowerCase();
                // Compares the normalised, trimmed, lower-cased names: " Food" and "bills" become
                // "food" and "bills", so bills sorts first.
                return s1.compareTo(s2);
            }
        });
        return comboBoxItems;
    }
    public void init(){
        categoryMap = new  HashMap<String,Category>();
    }

    /**
     * Removing a gid that is not stored leaves the map unchanged.
     */
    public void removeCategory(Category p){
        Category oldP = categoryMap.get(p.gid);
        if(oldP != null){
            categoryMap.remove(p.gid);
        }
    }

}
