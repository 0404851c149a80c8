/*
 * Collects Account records by gid and turns them into ComboBoxItem lists of name and gid; adding
 * an account whose gid is already stored replaces it.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.welrotor.diamondcoming.isavemoneygo.models.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CBAccount extends Account {


    private HashMap<String,Account> accountMap;
    ArrayList<ComboBoxItem> comboBoxItems;

    public CBAccount(){
        init();
    }

    public void addAccount(Account account){
        accountMap.put(account.gid,account);
    }
    /**
     * Rebuilds the list on each call and keeps it in comboBoxItems; its order follows HashMap
     * iteration, so it is unspecified.
     */
    public ArrayList<ComboBoxItem> getForComboBox(){
        comboBoxItems = new ArrayList<ComboBoxItem>();
        for (Map.Entry<String, Account> entry : accountMap.entrySet()) {
            comboBoxItems.add(new ComboBoxItem(entry.getValue().name,entry.getValue().gid));
        }
        return comboBoxItems;
    }
    public void init(){
        accountMap = new  HashMap<String,Account>();
    }

    public void removeAccount(Account p){
        Account oldP = accountMap.get(p.gid);
        if(oldP != null){
            accountMap.remove(p.gid);
        }
    }

}
