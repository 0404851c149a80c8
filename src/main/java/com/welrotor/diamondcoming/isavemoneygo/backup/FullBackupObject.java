/*
 * Gathers all of a user's data from Firestore into memory and turns it into one JSON backup text.
 * addOnComplete stores the listener and starts the reads with the user's budgets. Each budget then
 * gets a chain of category, expense and income reads, and alongside these runs one chain of payee,
 * payer, account and transfer reads. Every chain ends in readDone, which counts pendingReads down;
 * at zero, getFullBackupText builds the text and the listener gets it. Subclasses can override
 * getFullBackupText to act on the gathered maps instead.
 */
package com.welrotor.diamondcoming.isavemoneygo.backup;

import android.content.Context;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayer;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.listeners.BackupListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FullBackupObject {
     Context context;
     FirebaseFirestore firestore;
     MyPreferences preferences;
     FbBudget budgetDb;
     FbIncome incomeDb;
     FbCategory categoryDb;
     FbExpense expenseDb;
     FbPayee payeeDb;
     FbPayer payerDb;
     FbAccount accountDb;
     FbTransfer transferDb;

    /**
     * Budgets keyed by gid, each holding its categories, expenses and incomes; the four maps below
     * hold the user-level records, also keyed by gid.
     */
    public HashMap<String, BackupBudget> backupBudgetHashMap;
    public HashMap<String, Payee> payeeHashMap;
    public HashMap<String, Payer> payerHashMap;
    public HashMap<String, Account> accountHashMap;
    public HashMap<String, Transfer> transferHashMap;
    /**
     * Set by addOnComplete and called when the count of running read chains reaches zero.
     */
    BackupListener listener;
    /**
     * Number of read chains still running; set in storeBudgets and counted down in readDone.
     */
    private int pendingReads;



    public FullBackupObject(Context context){
        this.context=context;
        this.firestore = FirebaseFirestore.getInstance();
        this.preferences = new MyPreferences(this.context);
        this.budgetDb = new FbBudget(this.firestore);
        this.incomeDb = new FbIncome(this.firestore);
        this.categoryDb = new FbCategory(this.firestore);
        this.expenseDb = new FbExpense(this.firestore);
        this.payeeDb = new FbPayee(this.firestore);
        this.payerDb = new FbPayer(this.firestore);
        this.accountDb = new FbAccount(this.firestore);
        this.transferDb = new FbTransfer(this.firestore);
        this.backupBudgetHashMap=new HashMap<>();
        this.payeeHashMap = new HashMap<>();
        this.payerHashMap = new HashMap<>();
        this.accountHashMap = new HashMap<>();
        this.transferHashMap = new HashMap<>();




    }

    /**
     * Sets the listener before any read starts. Calling it again starts another round of reads
     * into the same maps.
     */
    public void addOnComplete(BackupListener listener){
        this.listener = listener;
        loadBudgets();


    }

    private void loadBudgets(){
        Log.v("FullBackupData","backupBudgets()");
        FbUser user = new FbUser(this.firestore);
        FbBudget budgetsDb = new FbBudget(this.firestore);
        // Uses the user id held in preferences. If this read fails, onError does nothing, so no
        // later read runs and the listener is never called.
        budgetsDb.getAllUserBudgets(this.preferences.getUserIdentifier(), new OnListOfEntryRead<Budget>() {
            @Override
            public void onRead(ArrayList<Budget> list) {
                storeBudgets(list);

            }

            @Override
            public void onError(ISAError error) {

            }
        });

    }

    /**
     * Null entries in the list are skipped; each budget is stored with its categories, their
     * expenses and its incomes, then the user's payees, payers, accounts and transfers are read;
     * the listener gets the text once every read has answered.
     */
    private void storeBudgets(ArrayList<Budget> budgets){
        String user = this.preferences.getUserIdentifier();
        // Starts at 1 for the user-level chain below, and each non-null budget adds one for its
        // own chain. With two budgets the count reaches 3, and the third readDone brings it to 0.
        // The user-level chain starts only after the loop, so the count cannot reach 0 before
        // every budget chain has been counted, even if reads answer at once.
        this.pendingReads = 1;
        for(Budget budget: budgets){
            if (budget !=null){
                BackupBudget backupBudget = new BackupBudget();
                backupBudget.init(budget);
                Log.v("FullBackupData","Budged()"+budget.gid);


                this.backupBudgetHashMap.put(budget.gid,backupBudget);
                this.pendingReads++;
                // Categories first: an expense is kept in the category it belongs to.
                this.categoryDb.getForBudget(budget.gid, gather(backupBudget::addCategory, () ->
                        this.expenseDb.forBudget(budget.gid, gather(backupBudget::addExpense, () ->
                                this.incomeDb.forBudget(budget.gid, gather(backupBudget::addIncome, this::readDone))))));

            }

        }
        // With no budgets, this chain alone takes the count from 1 to 0, and the backup holds an
        // empty budget list.
        this.payeeDb.forUserForBackupPayees(user, gather(payee -> this.payeeHashMap.put(payee.gid, payee), () ->
                this.payerDb.forUser(user, gather(payer -> this.payerHashMap.put(payer.gid, payer), () ->
                        this.accountDb.getUserAccounts(user, gather(account -> this.accountHashMap.put(account.gid, account), () ->
                                this.transferDb.getForUser(user, gather(transfer -> this.transferHashMap.put(transfer.gid, transfer), this::readDone))))))));
    }

    /**
     * Tells gather where each read entry goes: a budget wrapper's add method or one of the
     * user-level maps.
     */
    private interface Store<T> {
        void put(T item);
    }

    /** Stores each read entry, then goes on to the next read, also when this one fails. */
    private <T> OnListOfEntryRead<T> gather(Store<T> store, Runnable next){
        return new OnListOfEntryRead<T>() {
            @Override
            public void onRead(ArrayList<T> list) {
                // Null items are skipped. next runs once per answer, so each chain reaches
                // readDone once as long as every read answers once; a read that never answers
                // keeps the count above zero.
                for (T item : list) if (item != null) store.put(item);
                next.run();
            }

            @Override
            public void onError(ISAError error) {
                // A failed read leaves that part of the backup empty but still lets the chain and
                // the count go on.
                next.run();
            }
        };
    }

    private void readDone(){
        // All is read: hand the backup text to the listener.
        if (--this.pendingReads == 0 && this.listener != null) {
            this.listener.onComplete(getFullBackupText());
        }
    }


    /**
     * Builds the text with json-simple, whose object and array are a HashMap and an ArrayList. The
     * budget entries are org.json objects from BackupBudget.getJSON; json-simple writes values of
     * types it does not know through toString, which for org.json objects is their JSON text.
     */
    public String getFullBackupText() {
        JSONObject fullBackup = new JSONObject();
        fullBackup.put("version","iSaveMoneyGo");
        ArrayList budgetsJSON = new JSONArray();
        // Sections are filled in HashMap order, so the order of entries in each array is not
        // fixed.
        for(Map.Entry<String, BackupBudget> entry: this.backupBudgetHashMap.entrySet()){
            budgetsJSON.add(entry.getValue().getJSON());
        }


        fullBackup.put("budgets",budgetsJSON);
        ArrayList payeesJSON = new JSONArray();

        for(Map.Entry<String, Payee> entry: this.payeeHashMap.entrySet())
            payeesJSON.add(entry.getValue().getJSON());
        fullBackup.put("payees",payeesJSON);
        ArrayList payersJSON = new JSONArray();
        for(Map.Entry<String, Payer> entry: this.payerHashMap.entrySet())
            payersJSON.add(entry.getValue().getJSON());
        fullBackup.put("payers",payersJSON);
        ArrayList accountsJSON = new JSONArray();
        for(Map.Entry<String, Account> entry: this.accountHashMap.entrySet())
            accountsJSON.add(entry.getValue().getJSON());
        fullBackup.put("accounts",accountsJSON);
        ArrayList transfersJSON = new JSONArray();
        for(Map.Entry<String, Transfer> entry: this.transferHashMap.entrySet())
            transfersJSON.add(entry.getValue().getJSON());
        fullBackup.put("transfers",transfersJSON);
        // Returns compact JSON text; when nothing was read, every section is an empty array.
        return fullBackup.toJSONString();


    }

}
