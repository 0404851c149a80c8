/*
 * Wraps a payer record together with the incomes attributed to it, keyed by income gid, and keeps
 * a running sum of their amounts. addPayer copies the payer's own fields onto this object.
 * addIncome and removeIncome change the map and then recompute totalIncome from scratch. The sum
 * is refreshed only inside those two methods, so writing to incomeObjectHashMap directly leaves
 * totalIncome stale.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;

import java.util.HashMap;
import java.util.Map;

public class PayerObject extends Payer {

    /**
     * Sum of amount over every income in the map. It starts at 0 and is rebuilt after each change
     * made through addIncome or removeIncome.
     */
    public double totalIncome=0;
    /**
     * Keyed by income gid, so each gid holds at most one income. The map is public, so callers can
     * change it without the total being refreshed.
     */
    public HashMap<String, IncomeObject> incomeObjectHashMap=new HashMap<>();

    /**
     * Rebuilds the sum by walking the whole map rather than adjusting the previous value, so
     * repeated changes cannot drift it. An empty map gives 0.
     */
    private void recalculateTotalIncome()
    {
        double total=0;
        for(Map.Entry<String, IncomeObject> incomeObjectEntry : incomeObjectHashMap.entrySet())
            total+=incomeObjectEntry.getValue().amount;
        totalIncome=total;
    }

    public void addIncome(Income income)
    {

        // Because a gid already present is left untouched, the first stored copy wins and a later
        // income with the same gid but a new amount does not replace it.
        IncomeObject current=incomeObjectHashMap.get(income.gid);
        if(current!=null)
        {
            //its exist in the list do nothing
        }
        else
        {
            //its new add it to the list
            IncomeObject incomeObject=new IncomeObject();
            incomeObject.gid=income.gid;
            incomeObject.budget_gid=income.budget_gid;
            incomeObject.user_gid=income.user_gid;
            incomeObject.payer_gid=income.payer_gid;
            incomeObject.payer_str=income.payer_str;
            incomeObject.account_gid=income.account_gid;
            incomeObject.account_str=income.account_str;
            incomeObject.schedule_gid=income.schedule_gid;
            incomeObject.title=income.title;
            incomeObject.amount=income.amount;
            incomeObject.comment=income.comment;
            incomeObject.transaction_date=income.transaction_date;
            incomeObject.active=income.active;
            incomeObject.invalid=income.invalid;
            incomeObject.insert_date=income.insert_date;
            incomeObject.last_update=income.last_update;
            // Example: with incomes of 100 and 50 already stored, adding a new gid with amount 25
            // makes totalIncome 175.
            incomeObjectHashMap.put(income.gid,incomeObject);
            //calculate total
            recalculateTotalIncome();
        }
    }

    public void addPayer(Payer payer)
    {
        this.gid=payer.gid;
        this.user_gid=payer.user_gid;
        this.name=payer.name;
        this.telephone=payer.telephone;
        this.address=payer.address;
        this.total=payer.total;
        this.active=payer.active;
        // Every other field comes from the given payer, but invalid is set to 1 whatever the
        // source holds.
        this.invalid=1;
        this.insert_date=payer.insert_date;
        this.last_update=payer.last_update;
    }

    public void removeIncome(Income income)
    {
        // Lookup and removal go by gid only. Example: after removing the 50 from stored incomes of
        // 100 and 50, the total becomes 100.
        IncomeObject current=incomeObjectHashMap.get(income.gid);
        if(current!=null) {
            incomeObjectHashMap.remove(income.gid);
            //calculate total
            recalculateTotalIncome();
        }
        else
        {
            //not exist do nothing
        }
    }
}
