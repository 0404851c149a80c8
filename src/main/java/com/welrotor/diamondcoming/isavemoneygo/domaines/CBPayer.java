/*
 * Collects Payer records by gid and turns them into ComboBoxItem lists of name and gid; adding a
 * payer whose gid is already stored replaces it.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.welrotor.diamondcoming.isavemoneygo.models.Payer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CBPayer extends Payer {


    private HashMap<String, Payer> payerMap;
    ArrayList<ComboBoxItem> comboBoxItems;

    public CBPayer(){
        init();
    }

    public void addPayer(Payer payer){
        payerMap.put(payer.gid, payer);
    }
    /**
     * Rebuilds the list on each call and keeps it in comboBoxItems; its order follows HashMap
     * iteration, so it is unspecified.
     */
    public ArrayList<ComboBoxItem> getForComboBox(){
        comboBoxItems = new ArrayList<ComboBoxItem>();
        for (Map.Entry<String, Payer> entry : payerMap.entrySet()) {
            comboBoxItems.add(new ComboBoxItem(entry.getValue().name,entry.getValue().gid));
        }
        return comboBoxItems;
    }
    public void init(){
        payerMap = new  HashMap<String, Payer>();
    }

    public void removePayer(Payer p){
        Payer oldP = payerMap.get(p.gid);
        if(oldP != null){
            payerMap.remove(p.gid);
        }
    }

}
