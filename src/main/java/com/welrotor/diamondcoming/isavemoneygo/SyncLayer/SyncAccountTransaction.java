/*
 * Mirrors one Firestore account and its incomes, expenses, and incoming and outgoing transfers as
 * a running AccountObject plus an ordered set of display rows. onStartListen reads the account
 * once; if it exists, four live listeners are registered, and each added or deleted record is
 * applied to mAccountObject and to mapTransactions, keyed by gid. After every change, the listener
 * given to the constructor receives the aggregate and a fresh row list from getTransactions.
 * onStopListen removes whichever registrations are held, so it is what ends the updates after
 * onStartListen. Row types: 1 income, 2 expense, 3 transfer in, 4 transfer out.
 */
package com.welrotor.diamondcoming.isavemoneygo.SyncLayer;

import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.domaines.AccountObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import app.log.TaggedLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SyncAccountTransaction {

    /**
     * Callback type the owner supplies at construction; it is kept in mOnDeletedAccount and
     * exposed through its getter and setter.
     */
    public interface OnDeletedAccount {
        void accountDeleted();
    }

    private FirebaseFirestore mDatabase;

    private FbIncome fbIncome;
    private ListenerRegistration incomeListener;
    private FbExpense fbExpense;
    private ListenerRegistration expenseListener;

    private FbAccount fbAccount;
    /**
     * Assigned only through setAccountListener; loadAccount reads the account without keeping a
     * registration here.
     */
    private ListenerRegistration accountListener;

    private FbTransfer fbTransferTo;
    private FbTransfer fbTransferFrom;
    private ListenerRegistration transferInListener;
    private ListenerRegistration transferOutListener;

    private String mAccountId;

    /**
     * Set only through setMAccount; the account fetched in loadAccount goes into mAccountObject
     * instead.
     */
    private Account mAccount;
    private AccountObject mAccountObject;
    /**
     * Display rows keyed by gid. Because this is a LinkedHashMap, rows keep first-arrival order,
     * and a later event for a gid already present replaces the row without moving it: with rows A
     * then B, a changed A still lists before B.
     */
    private Map<String, Transaction> mapTransactions;
    /**
     * Created empty in loadAccount and sent with the update that follows the account read;
     * listener events change mapTransactions, not this list.
     */
    private ArrayList<Transaction> aTransactions;

    private OnRequestUpdateAccount mOnRequestUpdateAccount;

    private OnDeletedAccount mOnDeletedAccount;

    private final TaggedLogger logger = new TaggedLogger("SyncAccountTransaction");


    /**
     * Only stores its arguments; nothing is read from Firestore until onStartListen. listener must
     * be non-null, since every add and remove calls its onUpdate.
     */
    public SyncAccountTransaction(FirebaseFirestore db, String accountId, OnRequestUpdateAccount listener, OnDeletedAccount onDeletedAccount) {
        mDatabase = db;
        mAccountId = accountId;
        mapTransactions = new LinkedHashMap<>();
        mAccountObject = new AccountObject();

        mOnRequestUpdateAccount = listener;

        mOnDeletedAccount = onDeletedAccount;
    }

    /**
     * Builds a type 2 row from the expense, passes the expense to the aggregate, then puts the row
     * by gid. onUpdate comes last, so the owner sees both the aggregate and the row map already
     * changed.
     */
    private void addExpense2(Expense expense) {
        logger.infoWithArg("addExpense()", expense.toMap().toString());

        Transaction transaction = new Transaction();
        transaction.setGid(expense.gid);
        // 2: money out
        transaction.setType(2);
        transaction.setDescription(expense.title);
        transaction.setDatetime(expense.transaction_date);
        transaction.setValue(expense.amount);
        transaction.setChecked(expense.getChecked());

        mAccountObject.addExpense(expense);

        mapTransactions.put(transaction.getGid(), transaction);

        mOnRequestUpdateAccount.onUpdate(mAccountObject, getTransactions());
    }

    /**
     * Same steps as addExpense2 for an income, producing a type 1 row.
     */
    private void addIncome2(Income income) {
        logger.infoWithArg("addIncome()", income.toMap().toString());
        logger.infoWithArg("IncomeGid", String.valueOf(income.gid));

        Transaction transaction = new Transaction();
        transaction.setGid(income.gid);
        // 1: money in
        transaction.setType(1);
        transaction.setDescription(income.title);
        transaction.setDatetime(income.transaction_date);
        transaction.setValue(income.amount);
        transaction.setChecked(income.getChecked());

        logger.infoWithArg("IncomeGid", transaction.getDescription());

        mAccountObject.addIncome(income);
        mapTransactions.put(transaction.getGid(), transaction);

        mOnRequestUpdateAccount.onUpdate(mAccountObject, getTransactions());
    }


    private void addTransferIn(Transfer transfer) {

        mAccountObject.addTransferIn(transfer);

        Transaction transaction = new Transaction();
        transaction.setGid(transfer.gid);
        // Only from_str is tested here: a transfer from "Cash" to "Bank" gives the description
        // "Cash  Bank" with two spaces, and a null from_str gives "Unknown".
        if (transfer.from_str != null)
            transaction.setDescription(transfer.from_str + "  " + transfer.to_str);
        else
            transaction.setDescription("Unknown");

        transaction.setDatetime(transfer.transaction_date);
        transaction.setValue(transfer.amount);
        // 3: transfer in
        transaction.setType(3);
        transaction.setChecked(transfer.getChecked());

        mAccountObject.addTransferIn(transfer);
        mapTransactions.put(transaction.getGid(), transaction);

        mOnRequestUpdateAccount.onUpdate(mAccountObject, getTransactions());
    }


    private void addTransferOut(Transfer transfer) {

        mAccountObject.addTransferOut(transfer);

        Transaction transaction = new Transaction();
        transaction.setGid(transfer.gid);
        // Here to_str is the field tested, so a transfer from "Cash" to "Bank" reads "Cash ->
        // Bank", and a null to_str gives "Unknown".
        if (transfer.to_str != null)
            transaction.setDescription(transfer.from_str + " -> " + transfer.to_str);
        else {
            transaction.setDescription("Unknown");
        }

        transaction.setDatetime(transfer.transaction_date);
        transaction.setValue(transfer.amount);
        // 4: transfer out
        transaction.setType(4);
        transaction.setChecked(transfer.getChecked());

        mAccountObject.addTransferOut(transfer);
        mapTransactions.put(transaction.getGid(), transaction);

        mOnRequestUpdateAccount.onUpdate(mAccountObject, getTransactions());
    }

    private void loadAccount() {
        // Recreated on each start, before the asynchronous account read.
        aTransactions = new ArrayList<>();

        fbAccount = new FbAccount(mDatabase);
        fbAccount.getAccount(mAccountId, new OnEntryRead<Account>() {
            @Override
            public void onRead(Account account) {
                // A null account returns early, so no listeners are registered and no update is
                // sent.
                if (account == null)
                    return;
                mAccountObject.addAccount(account);
                // Drops rows from an earlier start before the listeners refill them;
                // mAccountObject is not replaced, so it carries over across restarts.
                mapTransactions = new LinkedHashMap<>();
                listenIncomes(account);
                listenExpenses(account);
                listenTransfersTo(account);
                listenTransfersFrom(account);

                // Sends the aggregate with the list created at the top of loadAccount, which
                // listener events never fill; rows reach the owner through the later updates.
                mOnRequestUpdateAccount.onUpdate(mAccountObject, aTransactions);
            }

            @Override
            public void onDelete(Account entry) {

            }

            @Override
            public void onError(ISAError error) {

            }
        });
    }

    /**
     * Keeps the registration in expenseListener so onStopListen can remove it. Each read goes to
     * addExpense2, and a delete is applied unless the callback passes null.
     */
    private void listenExpenses(Account account) {
        fbExpense = new FbExpense(mDatabase);
        expenseListener = fbExpense.forAccount(account.gid, new OnEntryRead<Expense>() {

            @Override
            public void onRead(Expense expense) {

                logger.infoWithArg("TnxDisplay", expense.toString());

                addExpense2(expense);
            }

            @Override
            public void onDelete(Expense entry) {
                if (entry != null) {
                    removeExpense2(entry);
                }
            }

            @Override
            public void onError(ISAError error) {
                logger.error("ErrorReadData" + error.description);
            }
        });
    }


    /**
     * Income counterpart of listenExpenses; its registration is kept in incomeListener.
     */
    private void listenIncomes(Account account) {
        fbIncome = new FbIncome(mDatabase);
        incomeListener = fbIncome.forAccount(account.gid, new OnEntryRead<Income>() {

            @Override
            public void onRead(Income income) {
                addIncome2(income);
            }

            @Override
            public void onDelete(Income entry) {
                if (entry != null) {
                    removeIncome2(entry);
                }
            }

            @Override
            public void onError(ISAError error) {
                logger.error("ErrorReadData" + error.message);
            }
        });
    }


    /**
     * Listens for transfers into the account through getTransfersTo and routes events to
     * addTransferIn and removeTransferIn.
     */
    private void listenTransfersTo(Account account) {
        fbTransferTo = new FbTransfer(mDatabase);
        transferInListener = fbTransferTo.getTransfersTo(account.gid, new OnEntryRead<Transfer>() {
            @Override
            public void onRead(Transfer transfer) {
                logger.infoWithArg("TnxDisplay", transfer.toString());

                addTransferIn(transfer);
            }

            @Override
            public void onDelete(Transfer entry) {
                if (entry != null) {
                    removeTransferIn(entry);
                }
            }

            @Override
            public void onError(ISAError error) {
                logger.error("ErrorReadData" + error.description);
            }
        });
    }


    /**
     * Outgoing counterpart using getTransfersFrom; its registration is kept in
     * transferOutListener.
     */
    private void listenTransfersFrom(Account account) {

        fbTransferFrom = new FbTransfer(mDatabase);
        transferOutListener = fbTransferFrom.getTransfersFrom(account.gid, new OnEntryRead<Transfer>() {
            @Override
            public void onRead(Transfer transfer) {
                logger.infoWithArg("TnxDisplay", transfer.toString());

                addTransferOut(transfer);
            }

            @Override
            public void onDelete(Transfer entry) {
                if (entry != null) {
                    removeTransferOut(entry);
                }
            }

            @Override
            public void onError(ISAError error) {
                logger.error("ErrorReadData-> " + error.description);
            }
        });
    }


    /**
     * Rows are matched by gid alone, so a deleted expense whose other fields differ from the
     * stored row still removes that row. If the gid has no row, the map stays unchanged but
     * onUpdate still fires.
     */
    private void removeExpense2(Expense expense) {

        logger.infoWithArg("removeExpense()", expense.toMap().toString());

        mAccountObject.removeExpense(expense);

        Transaction transaction = new Transaction();
        transaction.setGid(expense.gid);
        transaction.setType(2);
        transaction.setDescription(expense.title);
        transaction.setDatetime(expense.transaction_date);
        transaction.setValue(expense.amount);
        transaction.setChecked(expense.getChecked());

        mAccountObject.removeExpense(expense);

        if (mapTransactions.containsKey(transaction.getGid())) {
            mapTransactions.remove(transaction.getGid());
        }

        mOnRequestUpdateAccount.onUpdate(mAccountObject, getTransactions());
    }


    /**
     * Takes the income out of the account totals and drops the display row by gid.
     */
    private void removeIncome2(Income income) {

        logger.infoWithArg("removeIncome()", income.toMap().toString());

        mAccountObject.removeIncome(income);

        Transaction transaction = new Transaction();
        transaction.setGid(income.gid);
        transaction.setType(1);
        transaction.setDescription(income.title);
        transaction.setDatetime(income.transaction_date);
        transaction.setValue(income.amount);
        transaction.setChecked(income.getChecked());

        if (mapTransactions.containsKey(transaction.getGid())) {
            mapTransactions.remove(transaction.getGid());
        }

        mOnRequestUpdateAccount.onUpdate(mAccountObject, getTransactions());
    }


    /**
     * Takes the transfer out of the aggregate and drops its row by gid; the owner is notified even
     * when no row matched.
     */
    private void removeTransferIn(Transfer transfer) {

        mAccountObject.removeTransferIn(transfer);

        Transaction transaction = new Transaction();
        transaction.setGid(transfer.gid);
        if (transfer.from_str != null)
            transaction.setDescription(transfer.from_str + " -> " + transfer.to_str);
        else
            transaction.setDescription("Unknown");

        transaction.setDatetime(transfer.transaction_date);
        transaction.setValue(transfer.amount);
        transaction.setType(3);
        transaction.setChecked(transfer.getChecked());

        mAccountObject.removeTransferIn(transfer);

        if (mapTransactions.containsKey(transaction.getGid())) {
            mapTransactions.remove(transaction.getGid());
        }

        mOnRequestUpdateAccount.onUpdate(mAccountObject, getTransactions());
    }

    /**
     * Outgoing counterpart of removeTransferIn, also matched by gid only.
     */
    private void removeTransferOut(Transfer transfer) {

        mAccountObject.removeTransferOut(transfer);

        Transaction transaction = new Transaction();
        transaction.setGid(transfer.gid);
        if (transfer.to_str != null)
            transaction.setDescription(transfer.from_str + " -> " + transfer.to_str);
        else
            transaction.setDescription("Unknown");

        transaction.setDatetime(transfer.transaction_date);
        transaction.setValue(transfer.amount);
        transaction.setType(4);
        transaction.setChecked(transfer.getChecked());

        mAccountObject.removeTransferOut(transfer);

        if (mapTransactions.containsKey(transaction.getGid())) {
            mapTransactions.remove(transaction.getGid());
        }

        mOnRequestUpdateAccount.onUpdate(mAccountObject, getTransactions());
    }


    /**
     * Returns the list from loadAccount or setATransactions, not the live rows; getTransactions
     * gives those.
     */
    public ArrayList<Transaction> getATransactions() {
        return aTransactions;
    }

    public ListenerRegistration getAccountListener() {
        return accountListener;
    }

    public ListenerRegistration getExpenseListener() {
        return expenseListener;
    }

    public FbAccount getFbAccount() {
        return fbAccount;
    }

    public FbExpense getFbExpense() {
        return fbExpense;
    }

    public FbIncome getFbIncome() {
        return fbIncome;
    }

    public FbTransfer getFbTransferFrom() {
        return fbTransferFrom;
    }

    public FbTransfer getFbTransferTo() {
        return fbTransferTo;
    }

    public ListenerRegistration getIncomeListener() {
        return incomeListener;
    }

    public Account getMAccount() {
        return mAccount;
    }

    public String getMAccountId() {
        return mAccountId;
    }

    public AccountObject getMAccountObject() {
        return mAccountObject;
    }

    public FirebaseFirestore getMDatabase() {
        return mDatabase;
    }

    public OnDeletedAccount getMOnDeletedAccount() {
        return mOnDeletedAccount;
    }

    public OnRequestUpdateAccount getMOnRequestUpdateAccount() {
        return mOnRequestUpdateAccount;
    }

    public Map<String, Transaction> getMapTransactions() {
        return mapTransactions;
    }

    /**
     * Copies the map values, in iteration order, into a new list on each call, so a list already
     * handed to onUpdate does not change when later events arrive. The rows in the list are the
     * same objects the map holds.
     */
    public ArrayList<Transaction> getTransactions() {
        ArrayList<Transaction> aTransactions = new ArrayList<>();

        for (Map.Entry<String, Transaction> dataSnapshot : mapTransactions.entrySet()) {
            aTransactions.add(dataSnapshot.getValue());
        }
        return aTransactions;
    }

    public ListenerRegistration getTransferInListener() {
        return transferInListener;
    }

    public ListenerRegistration getTransferOutListener() {
        return transferOutListener;
    }

    /**
     * Each call starts a new account read and, once it arrives, new registrations that overwrite
     * the stored ones. Call onStopListen first, or the earlier Firestore listeners stay active
     * with no field left to remove them.
     */
    public void onStartListen() {
        loadAccount();
    }

    /**
     * The fields are not cleared, so the getters still return the removed registrations, and the
     * cached rows and aggregate remain readable.
     */
    public void onStopListen() {
        if (accountListener != null) accountListener.remove();
        if (incomeListener != null) incomeListener.remove();
        if (expenseListener != null) expenseListener.remove();
        if (transferInListener != null) transferInListener.remove();
        if (transferOutListener != null) transferOutListener.remove();
    }

    public void setATransactions(ArrayList<Transaction> aTransactions) {
        this.aTransactions = aTransactions;
    }

    /**
     * Replacing a registration without removing the old one puts the old one out of onStopListen's
     * reach.
     */
    public void setAccountListener(ListenerRegistration accountListener) {
        this.accountListener = accountListener;
    }

    public void setExpenseListener(ListenerRegistration expenseListener) {
        this.expenseListener = expenseListener;
    }

    public void setFbAccount(FbAccount fbAccount) {
        this.fbAccount = fbAccount;
    }

    public void setFbExpense(FbExpense fbExpense) {
        this.fbExpense = fbExpense;
    }

    public void setFbIncome(FbIncome fbIncome) {
        this.fbIncome = fbIncome;
    }

    public void setFbTransferFrom(FbTransfer fbTransferFrom) {
        this.fbTransferFrom = fbTransferFrom;
    }

    public void setFbTransferTo(FbTransfer fbTransferTo) {
        this.fbTransferTo = fbTransferTo;
    }

    /**
     * As with the other registration setters, only the registration currently held is removed by
     * onStopListen.
     */
    public void setIncomeListener(ListenerRegistration incomeListener) {
        this.incomeListener = incomeListener;
    }

    public void setMAccount(Account mAccount) {
        this.mAccount = mAccount;
    }

    /**
     * Takes effect at the next onStartListen; listeners already registered keep the old id.
     */
    public void setMAccountId(String mAccountId) {
        this.mAccountId = mAccountId;
    }

    /**
     * Later events update the new object; an object passed earlier through onUpdate is no longer
     * changed.
     */
    public void setMAccountObject(AccountObject mAccountObject) {
        this.mAccountObject = mAccountObject;
    }

    /**
     * Only Fb helpers created afterwards, in loadAccount and the listen methods, use the new
     * instance.
     */
    public void setMDatabase(FirebaseFirestore mDatabase) {
        this.mDatabase = mDatabase;
    }

    public void setMOnDeletedAccount(OnDeletedAccount mOnDeletedAccount) {
        this.mOnDeletedAccount = mOnDeletedAccount;
    }

    public void setMOnRequestUpdateAccount(OnRequestUpdateAccount mOnRequestUpdateAccount) {
        this.mOnRequestUpdateAccount = mOnRequestUpdateAccount;
    }

    /**
     * Replaced by a new LinkedHashMap when the account read succeeds; until then, getTransactions
     * follows the given map's iteration order.
     */
    public void setMapTransactions(Map<String, Transaction> mapTransactions) {
        this.mapTransactions = mapTransactions;
    }

    public void setTransferInListener(ListenerRegistration transferInListener) {
        this.transferInListener = transferInListener;
    }

    public void setTransferOutListener(ListenerRegistration transferOutListener) {
        this.transferOutListener = transferOutListener;
    }

    /**
     * Receives the aggregate and a row list after the account read and after each add or remove
     * event.
     */
    public interface OnRequestUpdateAccount {
        void onUpdate(AccountObject acount, ArrayList<Transaction> transactions);
    }
}
