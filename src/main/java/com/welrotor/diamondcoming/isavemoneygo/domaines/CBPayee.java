/*
 * Collects Payee records by gid and turns them into ComboBoxItem lists of name and gid; adding a
 * payee whose gid is already stored replaces it.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.welrotor.diamondcoming.isavemoneygo.models.Payee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CBPayee extends Payee {


    private HashMap<String, Payee> payeeMap;
    ArrayList<ComboBoxItem> comboBoxItems;

    public CBPayee(){
        init();
    }

    public void addPayee(Payee payee){
        payeeMap.put(payee.gid, payee);
    }
    /**
     * Rebuilds the list on each call and keeps it in comboBoxItems; its order follows HashMap
     * iteration, so it is unspecified.
     */
    public ArrayList<ComboBoxItem> getForComboBox(){
        comboBoxItems = new ArrayList<ComboBoxItem>();
        for (Map.Entry<String, Payee> entry : payeeMap.entrySet()) {
            comboBoxItems.add(new ComboBoxItem(entry.getValue().name,entry.getValue().gid));
        }
        return comboBoxItems;
    }
    public void init(){
        payeeMap = new  HashMap<String, Payee>();
    }

    public void removePayee(Payee p){
        Payee oldP = payeeMap.get(p.gid);
        if(oldP != null){
            payeeMap.remove(p.gid);
        }
    }

}
