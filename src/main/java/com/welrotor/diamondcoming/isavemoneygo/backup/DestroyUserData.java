/*
 * Reuses the inherited backup reads to delete the user's data instead of exporting it. When the
 * read chains finish, readDone calls getFullBackupText, which this class overrides to delete every
 * gathered record. Callers start it with addOnComplete, and the listener then receives an empty
 * string.
 */
package com.welrotor.diamondcoming.isavemoneygo.backup;

import android.content.Context;

import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;

import java.util.Map;

public class DestroyUserData extends FullBackupObject {

    public DestroyUserData(Context context){
        super(context);
    }

    @Override
    public String getFullBackupText(){
        // For each budget, its incomes are deleted first, then each category's expenses before
        // that category, and the budget itself last.
        for(Map.Entry<String, BackupBudget> budgetEntrySet : this.backupBudgetHashMap.entrySet()){
            BackupBudget budget =budgetEntrySet.getValue();
            for(Map.Entry<String,Income> incomeEntrySet: budget.incomeObjectHashMap.entrySet())
                this.incomeDb.delete(incomeEntrySet.getValue());
            for(Map.Entry<String,BackupCategory> categoryEntrySet: budget.categoryObjectHashMap.entrySet()){
                BackupCategory category=categoryEntrySet.getValue();
                for(Map.Entry<String,Expense> expenseEntrySet: category.expenseHashMap.entrySet())
                    this.expenseDb.delete(expenseEntrySet.getValue());
                this.categoryDb.delete(category.getCategory());
            }

            // Deleted by gid; getBudget builds a copy whose gid equals this wrapper's.
            this.budgetDb.delete(budget.getBudget().gid);
        }
        // Payees, payers, accounts and transfers are read per user rather than per budget, so they
        // are deleted after the budget loop.
        for(Map.Entry<String, Payee> payeeEntrySet : this.payeeHashMap.entrySet()){
            this.payeeDb.delete(payeeEntrySet.getValue());

        }

        for(Map.Entry<String, Payer> payerEntrySet : this.payerHashMap.entrySet()){
            this.payerDb.delete(payerEntrySet.getValue());

        }

        for(Map.Entry<String, Account> accountEntrySet : this.accountHashMap.entrySet()){
            this.accountDb.delete(accountEntrySet.getValue());

        }

        for(Map.Entry<String, Transfer> transferEntrySet : this.transferHashMap.entrySet()){
            this.transferDb.delete(transferEntrySet.getValue());

        }


        // This empty string is what the listener passed to addOnComplete receives.
        return "";

    }



}
