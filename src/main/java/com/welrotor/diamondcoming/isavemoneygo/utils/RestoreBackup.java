/*
 * Reads a JSON backup and recreates its preferences, accounts, payees, payers, budgets (with their
 * incomes, categories and expenses) and transfers in Firestore under the current user's
 * identifier. The extract methods build a preview: they turn the accounts, payees, payers and
 * budgets sections into RestoreItem rows, each carrying the entry's token. A restore then writes
 * accounts, payees, payers and budgets only when their token is in allowedTokens. It keeps the
 * written accounts, payees, payers and categories in lists, so that later incomes, expenses and
 * transfers, which name them in the backup, receive the new gids.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayer;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.domaines.RestoreItem;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.google.firebase.firestore.FirebaseFirestore;

import app.crash.CrashReporter;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed backup and the entries written so far. The lookups by name and by gid read
 * these fields, so the order in which a restore fills them matters.
 */
public class RestoreBackup {
    Context context;
    /**
     * Parsed backup. It stays null when parsing fails in a constructor, and the Firestore-only
     * constructor never sets it.
     */
    JSONObject backupJson;
    MyPreferences preferences;
    /**
     * Accounts written during this restore, each holding the gid its write returned.
     * findAccountGid searches them by exact name.
     */
    ArrayList<Account> accounts;
    /**
     * Categories written during this restore, each holding its new gid. getCategoryTitle searches
     * them by that gid.
     */
    ArrayList<Category> categories;
    /**
     * Payees written during this restore with their new gids; findPayeeGid searches them by name.
     */
    ArrayList<Payee>  payees;
    /**
     * Payers written during this restore with their new gids; findPayerGid searches them by name.
     */
    ArrayList<Payer> payers;
    int selectedIndex;
    FirebaseFirestore firestore;
    /**
     * Month names from R.array.months_array, handed to DateFormatterClass.budgetTitle when budget
     * preview rows are titled. Only the two constructors that take backup text load them.
     */
    String[] months;
    boolean overwrite;
    /**
     * Tokens of the entries chosen for restoration, which isAllowedToken scans. The preview
     * constructor starts it empty, and the full constructor stores the caller's list itself.
     */
    ArrayList<String> allowedTokens ;

    /**
     * Preview constructor: it parses the backup for isFileValid and the extract methods, and loads
     * month names for budget titles. firestore and the four result lists stay null here.
     */
    public RestoreBackup(Context context, String backupFileContent){
        this.context = context;
        preferences = new MyPreferences(context);
        this.selectedIndex = -1;
        limit = 1000;
        counter = 0;
        allowedTokens = new ArrayList<>();
        this.months = this.context.getResources().getStringArray(R.array.months_array);
        try{
            // If parsing fails, backupJson stays null; isFileValid then reports the file invalid,
            // and the extract methods will fail when they use it.
            this.backupJson = new JSONObject(backupFileContent);
        } catch (JSONException ex) {
            Log.v("jsonTrace",ex.getMessage());
        }
    }

    boolean finished = false;

    /**
     * A backup counts as valid only when it parsed and has a non-null budgets entry. The other
     * sections may be missing.
     */
    public boolean isFileValid(){
        return this.backupJson != null && !this.backupJson.isNull("budgets");
    }
    /**
     * Builds one preview row per non-null account, using its name as title and its token. Returns
     * null when the accounts section is missing, and on a JSONException returns the rows built so
     * far.
     */
    public ArrayList<RestoreItem> extractAccounts() {
        ArrayList<RestoreItem> restoreAccounts = new ArrayList<>();

        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // yields null rather than an empty list.
            if(backupJson.isNull("accounts")) return null;
            JSONArray accounts = backupJson.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                // Null array slots are skipped, so the number of rows can be lower than the array
                // length.
                if (accounts.isNull(i))
                    continue;
                JSONObject account = accounts.getJSONObject(i);

                RestoreItem restoreItem = new RestoreItem();
                // A missing name or token leaves that RestoreItem field at its default value.
                if (!account.isNull("name")) {
                    restoreItem.title = account.getString("name");
                }
                if (!account.isNull("token")) {
                    restoreItem.token = account.getString("token");
                }
                // Rows here get active 1 and type 2, while extractBudgets gives budget rows type
                // 1.
                restoreItem.active = 1;
                restoreItem.type = 2;
                restoreAccounts.add(restoreItem);
            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return restoreAccounts;
    }
    /**
     * Same shape as extractAccounts, applied to the payees section: type 2 rows, null when the
     * section is missing, and a partial list on a JSONException.
     */
    public ArrayList<RestoreItem> extractPayees() {
        ArrayList<RestoreItem> restorePayees = new ArrayList<>();
        try {
            if(backupJson.isNull("payees")) return null;
            JSONArray payees = backupJson.getJSONArray("payees");
            for (int i = 0; i < payees.length(); i++) {
                if (payees.isNull(i))
                    continue;
                JSONObject payee = payees.getJSONObject(i);

                RestoreItem restoreItem = new RestoreItem();
                if (!payee.isNull("name")) {
                    restoreItem.title = payee.getString("name");
                }
                if (!payee.isNull("token")) {
                    restoreItem.token = payee.getString("token");
                }
                restoreItem.active = 1;
                restoreItem.type = 2;
                restorePayees.add(restoreItem);
            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return restorePayees;
    }
    /**
     * Same shape as extractAccounts, applied to the payers section: type 2 rows, null when the
     * section is missing, and a partial list on a JSONException.
     */
    public ArrayList<RestoreItem> extractPayers() {
        ArrayList<RestoreItem> restorePayers = new ArrayList<>();
        try {
            if(backupJson.isNull("payers")) return null;
            JSONArray payers = backupJson.getJSONArray("payers");
            for (int i = 0; i < payers.length(); i++) {
                if (payers.isNull(i))
                    continue;
                JSONObject payer = payers.getJSONObject(i);

                RestoreItem restoreItem = new RestoreItem();
                if (!payer.isNull("name")) {
                    restoreItem.title = payer.getString("name");
                }
                if (!payer.isNull("token")) {
                    restoreItem.token = payer.getString("token");
                }
                restoreItem.active = 1;
                restoreItem.type = 2;
                restorePayers.add(restoreItem);
            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return restorePayers;
    }
    /**
     * Builds type 1 preview rows for the budgets, each titled from the converted budget. Unlike
     * the other extract methods, any JSONException is sent to CrashReporter and the result becomes
     * null, which discards the rows already built.
     */
    public ArrayList<RestoreItem> extractBudgets() {
        ArrayList<RestoreItem> restoreBudgets = new ArrayList<>();
        try {
            if(backupJson.isNull("budgets")) return null;
            JSONArray budgets = backupJson.getJSONArray("budgets");
            for (int i = 0; i < budgets.length(); i++) {
                if (budgets.isNull(i))
                    continue;
                JSONObject budget = budgets.getJSONObject(i);
                Budget restorationBudget = new Budget();
                restorationBudget.owner = preferences.getUserIdentifier();
                // month and year are kept in start_date / end_date until converted below
                if (!budget.isNull("month")) {
                    restorationBudget.start_date = budget.getInt("month");
                }
                if (!budget.isNull("year")) {
                    restorationBudget.end_date = budget.getInt("year");
                }
                if (!budget.isNull("type")) {
                    restorationBudget.type = budget.getInt("type");
                }
                if (!budget.isNull("insert_date")) {
                    restorationBudget.insert_date = budget.getLong("insert_date");
                }
                if (!budget.isNull("last_update")) {
                    restorationBudget.last_update = budget.getInt("last_update");
                }
                if (!budget.isNull("active")) {
                    restorationBudget.active = budget.getInt("active");
                }
                if (!budget.isNull("token")) {
                    // In the preview, the backup token is stored as the budget's gid so that the
                    // row can carry it; restoreBudget keeps the token in a separate variable for
                    // the allow check instead.
                    restorationBudget.gid = budget.getString("token");
                }
                // Budgets that Const.isCustomBudget reports as not custom are treated as monthly:
                // their month and year are replaced by the bounds of that month in epoch seconds.
                // Custom budgets keep the raw month in start_date and the raw year in end_date.
                if (!Const.isCustomBudget(restorationBudget.type)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, (int) restorationBudget.end_date);
                    // The stored month is used as Calendar's zero-based MONTH, so a backup value
                    // of 3 selects April.
                    calendar.set(Calendar.MONTH, (int) restorationBudget.start_date);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    // MILLISECOND is never reset, so this value carries the milliseconds of the
                    // current clock. The division by 1000 further down drops them and leaves whole
                    // seconds.
                    long startDate = calendar.getTimeInMillis();

                    // A fresh Calendar is used for the end bound, so no field from the start
                    // computation carries over.
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, (int) restorationBudget.end_date);
                    calendar.set(Calendar.MONTH, (int) restorationBudget.start_date);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    // The last day is taken after YEAR, MONTH and the 1st are set, so leap years and
                    // 30-day months give the correct 28, 29, 30 or 31.
                    int maxDayInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, maxDayInMonth);
                    // The end bound is 23:59:00 on the last day. For month 3 the range runs from
                    // the 1st at 00:00:00 to the 30th at 23:59:00 in the device's default time
                    // zone.
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 0);
                    long endDate = calendar.getTimeInMillis();
                    // end_date is overwritten only here, after both Calendars have read it as the
                    // year. Swapping these assignments above the Calendar code would feed seconds
                    // into YEAR.
                    restorationBudget.end_date = endDate / 1000;
                    restorationBudget.start_date = startDate / 1000;
                }
                RestoreItem restoreItem = new RestoreItem();
                restoreItem.token = restorationBudget.gid;
                restoreItem.active = 1;
                restoreItem.type = 1;
                // budgetTitle receives the budget after conversion, together with the month names
                // loaded in the constructor.
                restoreItem.title = DateFormatterClass.budgetTitle(restorationBudget, this.context, months);
                restoreBudgets.add(restoreItem);
            }
        }catch (JSONException ex){
            CrashReporter.logException(ex);
            return null;
        }
        return restoreBudgets;
    }

    int limit;
    long counter;

    /**
     * Sets up Firestore and empty result lists, but leaves backupJson, months and allowedTokens
     * unset. The restore(String, boolean) variant supplies its own backup text.
     */
    public RestoreBackup(Context context,FirebaseFirestore firestore){
        this.context = context;
        preferences = new MyPreferences(context);
        this.selectedIndex = -1;
        limit = 1000;
        counter = 0;
        this.firestore = firestore;
        payees = new ArrayList<>();
        payers = new ArrayList<>();
        accounts = new ArrayList<>();
        categories = new ArrayList<>();
    }
    /**
     * Writes each backup account that has a non-empty name and an allowed token, then records it
     * with its new gid in accounts. The try wraps the whole loop, so a JSONException stops the
     * accounts after the malformed one. The method returns an empty string in every case.
     */
    private String restoreAccounts(JSONArray accounts){
        FbAccount fb_account = new FbAccount(firestore);
        String lastInsertId = "";
        try {
            // Unlike the extract methods, this loop does not skip null slots; getJSONObject throws
            // on them and ends the loop.
            for (int i = 0; i < accounts.length(); i++) {

                JSONObject account = accounts.getJSONObject(i);


                Account restorationAccount = new Account();
                // Each restored account is owned by the identifier from MyPreferences, not by any
                // owner recorded in the backup.
                restorationAccount.user_gid = preferences.getUserIdentifier();
                if (!account.isNull("name")) {
                    restorationAccount.name = account.getString("name");
                }
                if (!account.isNull("balance")) {
                    restorationAccount.balance = account.getDouble("balance");
                }
                if (!account.isNull("type")) {
                    restorationAccount.type = account.getInt("type");
                }
                if (!account.isNull("active")) {
                    restorationAccount.active = account.getInt("active");
                }
                if (!account.isNull("insert_date")) {
                    restorationAccount.insert_date = account.getInt("insert_date");
                }
                if (!account.isNull("last_update")) {
                    restorationAccount.last_update = account.getInt("last_update");
                }
                String accountToken = "";
                if (!account.isNull("token")) {
                    accountToken = account.getString("token");
                }

                // Both checks must pass: an account without a name is not written even when its
                // token was selected.
                if (restorationAccount.name != null && !restorationAccount.name.equals("")) {
                    if (isAllowedToken(accountToken)) {


                        // The write hands back the new document id directly. That id becomes the
                        // gid that expenses, incomes and transfers later pick up through
                        // findAccountGid.
                        lastInsertId = fb_account.write(restorationAccount);
                        restorationAccount.gid = lastInsertId;
                        this.accounts.add(restorationAccount);
                    }
                }
                Log.v("RestoringAccount", restorationAccount.name);
            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return "";
    }
    // Only entries whose token was selected for restoration are written
    private boolean isAllowedToken(String token){
        // A linear scan with exact, case-sensitive matching. Duplicate tokens in the list make no
        // difference.
        for(String aToken :allowedTokens){
            if(aToken.equals(token)) return true;
        }
        return false;
    }

    /**
     * Maps an account reference from the backup to the gid written in this restore by comparing
     * names exactly. When names repeat, the first match wins. An empty string is returned when the
     * reference has no name, or when no restored account has that name, for example because it was
     * not selected.
     */
    private String findAccountGid(JSONObject jsonAccount){
        String accountName = "";
        String gid = "";
        try {
            if (!jsonAccount.isNull("name")) {
                accountName = jsonAccount.getString("name");
                for (Account account: accounts) {
                    if(accountName.equals(account.name)) {
                        gid = account.gid;
                        return gid;
                    }
                }
            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return gid;
    }
    /**
     * Returns the referenced account name, or an empty string when it is missing. The result fills
     * the *_str field that sits next to each account gid.
     */
    private String getAccountName(JSONObject jsonAccount){
        String accountName = "";
        try {
            if (!jsonAccount.isNull("name")) {
                accountName = jsonAccount.getString("name");

            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return accountName;
    }

    /**
     * Finds a category by the gid its write returned. Only categories already restored in this run
     * can match; otherwise an empty string is returned.
     */
    private String getCategoryTitle(String gid){
        String title = "";
        for(Category category : categories){
            if(category.gid.equals(gid)) return  category.title;
        }

        return title;
    }

    /**
     * Maps a payee reference to the gid written in this restore by exact name. The first match
     * wins, and an empty string is returned when the name is missing or nothing matches.
     */
    private String findPayeeGid(JSONObject jsonPayee){
        String payeeName = "";
        String gid = "";
        try {
            if (!jsonPayee.isNull("name")) {
                payeeName = jsonPayee.getString("name");
                for (Payee payee: payees) {
                    if(payeeName.equals(payee.name)) {
                        gid = payee.gid;
                        return gid;
                    }
                }
            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return gid;
    }
    /**
     * Returns the referenced payee name, or an empty string when it is missing, for the payee_str
     * field of expenses.
     */
    private String getPayeeName(JSONObject jsonPayee){
        String accountName = "";
        try {
            if (!jsonPayee.isNull("name")) {
                accountName = jsonPayee.getString("name");

            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return accountName;
    }



    /**
     * Maps a payer reference to the gid written in this restore by exact name. The first match
     * wins, and an empty string is returned when the name is missing or nothing matches.
     */
    private String findPayerGid(JSONObject jsonPayer){
        String payerName = "";
        String gid = "";
        try {
            if (!jsonPayer.isNull("name")) {
                payerName = jsonPayer.getString("name");
                for (Payer payer: payers) {
                    if(payerName.equals(payer.name)) {
                        gid = payer.gid;
                        return gid;
                    }
                }
            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return gid;
    }
    /**
     * Returns the referenced payer name, or an empty string when it is missing, for the payer_str
     * field of incomes.
     */
    private String getPayerName(JSONObject jsonPayer){
        String accountName = "";
        try {
            if (!jsonPayer.isNull("name")) {
                accountName = jsonPayer.getString("name");

            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
        return accountName;
    }



    /**
     * Writes each payee whose token is allowed and records it with its new gid for findPayeeGid.
     * The try sits inside the loop, so a malformed entry is logged and skipped while the rest are
     * still written. Unlike accounts, the name is not checked. Returns the gid of the last payee
     * written, or an empty string if none was written.
     */
    private String restorePayees(JSONArray payees){
        FbPayee fb_payee = new FbPayee(firestore);
        String lastInsertId = "";
        for (int i = 0; i < payees.length(); i++) {
            try {

                JSONObject payee = payees.getJSONObject(i);


                Payee restorationPayee = new Payee();
                restorationPayee.user_gid = preferences.getUserIdentifier();
                if (!payee.isNull("name")) {
                    restorationPayee.name = payee.getString("name");
                }
                if (!payee.isNull("telephone")) {
                    restorationPayee.telephone = payee.getString("telephone");
                }
                if (!payee.isNull("address")) {
                    restorationPayee.address = payee.getString("address");
                }
                if (!payee.isNull("active")) {
                    restorationPayee.active = payee.getInt("active");
                }
                if (!payee.isNull("insert_date")) {
                    restorationPayee.insert_date = payee.getInt("insert_date");
                }
                if (!payee.isNull("last_update")) {
                    restorationPayee.last_update = payee.getInt("last_update");
                }
                String payeeToken = "";
                if (!payee.isNull("token")) {
                    payeeToken = payee.getString("token");
                }
                if(isAllowedToken(payeeToken)){
                    lastInsertId = fb_payee.write(restorationPayee);
                    restorationPayee.gid = lastInsertId;
                    this.payees.add(restorationPayee);
                }
            }catch (JSONException ex){
                Log.v("jsonTrace",ex.getMessage());
            }

        }
        return lastInsertId;
    }
    /**
     * Writes each payer whose token is allowed and records it with its new gid for findPayerGid.
     * The try sits inside the loop, so a malformed entry is skipped on its own. Returns the gid of
     * the last payer written, or an empty string if none was written.
     */
    private String restorePayers(JSONArray payers){
        FbPayer fb_payer = new FbPayer(firestore);
        String lastInsertId = "";
        for (int i = 0; i < payers.length(); i++) {
            try {
                JSONObject account = payers.getJSONObject(i);


                Payer restorationPayer = new Payer();
                restorationPayer.user_gid = preferences.getUserIdentifier();
                if (!account.isNull("name")) {
                    restorationPayer.name = account.getString("name");
                }
                if (!account.isNull("telephone")) {
                    restorationPayer.telephone = account.getString("telephone");
                }
                if (!account.isNull("address")) {
                    restorationPayer.address = account.getString("address");
                }
                if (!account.isNull("active")) {
                    restorationPayer.active = account.getInt("active");
                }
                if (!account.isNull("insert_date")) {
                    restorationPayer.insert_date = account.getInt("insert_date");
                }
                if (!account.isNull("last_update")) {
                    restorationPayer.last_update = account.getInt("last_update");
                }

                String payerToken = "";
                if (!account.isNull("token")) {
                    payerToken = account.getString("token");
                }
                if(isAllowedToken(payerToken)){
                    lastInsertId = fb_payer.write(restorationPayer);
                    restorationPayer.gid = lastInsertId;
                    this.payers.add(restorationPayer);
                }


            }catch (JSONException ex){
                Log.v("jsonTrace",ex.getMessage());
            }

        }
        return lastInsertId;
    }
    /**
     * Copies up to five settings into MyPreferences, each only when its key is present. A
     * JSONException, such as a value of the wrong type, skips that key and every key after it.
     */
    private void restorePreferences(JSONObject prefs){
        try {
            if (!prefs.isNull("is_first_time")) {
                preferences.setIsFirstTime(prefs.getBoolean("is_first_time"));
            }
            if (!prefs.isNull("currency")) {
                preferences.setCurrency(prefs.getString("currency"));
            }
            if (!prefs.isNull("used_is")) {
                preferences.setAppUsages(prefs.getInt("used_is"));
            }
            if (!prefs.isNull("got_stat")) {
                preferences.setStatOpened(prefs.getBoolean("got_stat"));
            }
            if (!prefs.isNull("got_add_category")) {
                preferences.setLearnedAddCategory(prefs.getBoolean("got_add_category"));
            }
        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
    }
    /**
     * Writes every transfer without a token check, resolving its from and to accounts by name
     * against the accounts written earlier in this restore. A transfer is skipped when both gids
     * equal the empty string that findAccountGid returns on no match. If only one side resolves,
     * the transfer is still written.
     */
    private void restoreTransfers(JSONArray jsonTransfers){
        FbTransfer fb_transfer = new FbTransfer(firestore);
        for (int i = 0; i < jsonTransfers.length(); i++) {
            try {

                JSONObject transfer = jsonTransfers.getJSONObject(i);


                Transfer restorationTransfer = new Transfer();

                if (!transfer.isNull("from_account")) {
                    restorationTransfer.from = findAccountGid(transfer.getJSONObject("from_account"));
                    restorationTransfer.from_str = getAccountName(transfer.getJSONObject("from_account"));
                }
                if (!transfer.isNull("to_account")) {
                    restorationTransfer.to = findAccountGid(transfer.getJSONObject("to_account"));
                    restorationTransfer.to_str = getAccountName(transfer.getJSONObject("to_account"));
                }
                if(restorationTransfer.from.equals("") && restorationTransfer.to.equals("")) continue;

                if (!transfer.isNull("type")) {
                    restorationTransfer.type = transfer.getInt("type");
                }
                if (!transfer.isNull("amount")) {
                    restorationTransfer.amount = transfer.getDouble("amount");
                }
                if (!transfer.isNull("comment")) {
                    restorationTransfer.comment = transfer.getString("comment");
                }
                if (!transfer.isNull("transaction_date")) {
                    restorationTransfer.transaction_date = transfer.getLong("transaction_date");
                }
                if (!transfer.isNull("active")) {
                    restorationTransfer.active = transfer.getInt("active");
                }
                if (!transfer.isNull("insert_date")) {
                    restorationTransfer.insert_date = transfer.getLong("insert_date");
                }
                if (!transfer.isNull("last_update")) {
                    restorationTransfer.last_update = transfer.getLong("last_update");
                }
                // The result of the write is not kept, because no later step looks transfers up.
                fb_transfer.write(restorationTransfer);
            }catch (JSONException ex){
                Log.v("jsonTrace",ex.getMessage());
            }

        }

    }
    /**
     * Restores from the backup parsed in the constructor. The order matters: accounts, payees and
     * payers must be written before budgets and transfers, because incomes, expenses and transfers
     * find them by name in the lists these steps fill.
     */
    public void restore(){
        overwrite = false;
        try {
            // preferences
            if (!backupJson.isNull("preferences")) {
                restorePreferences(backupJson.getJSONObject("preferences"));

            }
            // accounts
            if (!backupJson.isNull("accounts")) {
                restoreAccounts(backupJson.getJSONArray("accounts"));

            }
            // payees
            if (!backupJson.isNull("payees")) {
                restorePayees(backupJson.getJSONArray("payees"));

            }

            // payers
            if (!backupJson.isNull("payers")) {
                restorePayers(backupJson.getJSONArray("payers"));

            }
            // budgets
            if (!backupJson.isNull("budgets")) {
                restoreBudgets(backupJson.getJSONArray("budgets"));

            }
            // transfers
            if (!backupJson.isNull("transfers")) {
                restoreTransfers(backupJson.getJSONArray("transfers"));

            }

        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
    }
    /**
     * Constructor for a real restore: it takes the default FirebaseFirestore instance, creates
     * empty result lists, loads the month names, stores the caller's selected tokens and parses
     * the backup text.
     */
    public RestoreBackup(Context context,String jsonFile,ArrayList<String> tokens){
        payees = new ArrayList<>();
        payers = new ArrayList<>();
        accounts = new ArrayList<>();
        categories = new ArrayList<>();
        firestore = FirebaseFirestore.getInstance();
        this.context = context;
        preferences = new MyPreferences(context);
        this.selectedIndex = -1;
        limit = 1000;
        counter = 0;
        this.months = this.context.getResources().getStringArray(R.array.months_array);
        this.allowedTokens = tokens;
        try{
            this.backupJson = new JSONObject(jsonFile);
        } catch (JSONException ex) {
            Log.v("jsonTrace",ex.getMessage());
        }
    }
    /**
     * Runs the same sequence as restore(), but parses the given text instead of using backupJson,
     * and records the overwrite flag. Text that cannot be parsed makes the parser throw, which is
     * only logged, so nothing is restored.
     */
    public void restore(String jsonFile,boolean overwrite){
        this.overwrite = overwrite;
        try {
            JSONObject backup = new JSONObject(jsonFile);
            // preferences
            if (!backup.isNull("preferences")) {
                restorePreferences(backup.getJSONObject("preferences"));

            }

            // accounts
            if (!backup.isNull("accounts")) {
                restoreAccounts(backup.getJSONArray("accounts"));

            }
            // payees
            if (!backup.isNull("payees")) {
                restorePayees(backup.getJSONArray("payees"));

            }

            // payers
            if (!backup.isNull("payers")) {
                restorePayers(backup.getJSONArray("payers"));

            }
            // budgets
            if (!backup.isNull("budgets")) {
                restoreBudgets(backup.getJSONArray("budgets"));

            }
            // transfers
            if (!backup.isNull("transfers")) {
                restoreTransfers(backup.getJSONArray("transfers"));

            }

        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
    }


    /**
     * Converts one backup budget the same way extractBudgets does and writes it only if its token
     * is allowed. Its incomes and categories are restored inside onRead, because they need the gid
     * that the budget write hands back there. A budget that is not selected is skipped together
     * with its contents.
     */
    public void restoreBudget(JSONObject budgetModel) {
        Budget restorationBudget = new Budget();

        FbBudget budget = new FbBudget(firestore);
        FbUser user = new FbUser(firestore);
        try {

            restorationBudget.owner = preferences.getUserIdentifier();
            if (!budgetModel.isNull("month")) {
                restorationBudget.start_date = budgetModel.getInt("month");
            }
            if (!budgetModel.isNull("year")) {
                restorationBudget.end_date = budgetModel.getInt("year");
            }
            if (!budgetModel.isNull("type")) {
                restorationBudget.type = budgetModel.getInt("type");
            }
            if (!budgetModel.isNull("insert_date")) {
                restorationBudget.insert_date = budgetModel.getLong("insert_date");
            }
            if (!budgetModel.isNull("last_update")) {
                restorationBudget.last_update = budgetModel.getInt("last_update");
            }
            if (!budgetModel.isNull("active")) {
                restorationBudget.active = budgetModel.getInt("active");
            }
            String budget_token = "";
            if (!budgetModel.isNull("token")) {
                budget_token = budgetModel.getString("token");
            }

            // Same monthly conversion as in extractBudgets: the month in start_date and the year
            // in end_date become epoch seconds for the 1st at 00:00:00 and for the last day at
            // 23:59:00.
            if (!Const.isCustomBudget(restorationBudget.type)) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, (int) restorationBudget.end_date);
                calendar.set(Calendar.MONTH, (int) restorationBudget.start_date);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long startDate = calendar.getTimeInMillis();

                calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, (int) restorationBudget.end_date);
                calendar.set(Calendar.MONTH, (int) restorationBudget.start_date);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                int maxDayInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, maxDayInMonth);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 0);
                long endDate = calendar.getTimeInMillis();
                restorationBudget.end_date = endDate / 1000;
                restorationBudget.start_date = startDate / 1000;
            }

            if (isAllowedToken(budget_token)) {

                // onError and onDelete are empty, so when onRead is not reached, this budget's
                // incomes and categories are not restored and nothing reports it.
                budget.write(restorationBudget, new OnEntryRead<Budget>() {
                    @Override
                    public void onError(ISAError error) {

                    }

                    @Override
                    public void onRead(Budget budget) {
                        // Incomes are restored before categories, and each category's expenses
                        // follow inside restoreCategories. A JSONException here goes to
                        // CrashReporter and stops whatever was left of this budget.
                        try {
                            // incomes
                            if (!budgetModel.isNull("incomes")) {
                                JSONArray incomes = budgetModel.getJSONArray("incomes");
                                restoreIncomes(incomes, budget.gid);

                            }

                            // categories
                            if (!budgetModel.isNull("categories")) {
                                JSONArray categories = budgetModel.getJSONArray("categories");
                                restoreCategories(categories, budget.gid);

                            }
                        } catch (JSONException ex) {
                             CrashReporter.logException(ex);
                        }
                    }

                    @Override
                    public void onDelete(Budget budget) {

                    }
                });

                // These lines are logged after write returns, independent of whether onRead has
                // run.
                Log.v("Restoration", "=============================");
                Log.v("Restoration", "===========Month============");
                Log.v("Restoration", "Month: " + restorationBudget.start_date + " / " + restorationBudget.end_date);

            }


        }catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }

    }
    /**
     * Skips null slots and hands each budget to restoreBudget, which catches its own JSON errors.
     * Only a slot that is not an object stops the remaining budgets here.
     */
    public void restoreBudgets(JSONArray budgetArray){
        try{

            for (int i = 0; i < budgetArray.length(); i ++){
                if (budgetArray.isNull(i))
                    continue;
                JSONObject budget = budgetArray.getJSONObject(i);

                    restoreBudget(budget);

            }

        } catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }
    }
    /**
     * Writes every category of one budget under budget_gid, without a token check, followed by the
     * expenses of that category. The category is added to categories before restoreExpenses runs,
     * so that getCategoryTitle can find its title. A JSONException stops the remaining categories
     * of this budget.
     */
    public void restoreCategories(JSONArray jsonCategories,final String budget_gid){
        FbCategory category = new FbCategory(firestore);
         FbBudget budget = new FbBudget(firestore);
        String lastInsertId = "";
        try {
            for(int i = 0; i < jsonCategories.length(); i++){
                JSONObject jsonCatgory = jsonCategories.getJSONObject(i);


                Category restoreCategory = new Category();
                restoreCategory.budget_gid = budget_gid;
                restoreCategory.user_gid = preferences.getUserIdentifier();
                if (!jsonCatgory.isNull("title")) {
                    restoreCategory.title = jsonCatgory.getString("title");
                }
                // The backup's root_category value is never carried over: when the key is present,
                // category_root is set to an empty string.
                if (!jsonCatgory.isNull("root_category")) {

                        restoreCategory.category_root = "";

                }

                if (!jsonCatgory.isNull("amount")) {
                    restoreCategory.amount = jsonCatgory.getDouble("amount");
                }
                if (!jsonCatgory.isNull("comment")) {
                    restoreCategory.comment = jsonCatgory.getString("comment");
                }
                if (!jsonCatgory.isNull("active")) {
                    restoreCategory.active = jsonCatgory.getInt("active");
                }
                if (!jsonCatgory.isNull("insert_date")) {
                    restoreCategory.insert_date = jsonCatgory.getLong("insert_date");
                }
                if (!jsonCatgory.isNull("last_update")) {
                    restoreCategory.last_update = jsonCatgory.getLong("last_update");
                }
                Log.v("Restoration", "==restore category ");
                // write returns the new gid directly, and restoreExpenses uses it at once. The
                // callback handlers are all empty.
                lastInsertId = category.write(restoreCategory, new OnEntryRead<Category>() {
                    @Override
                    public void onRead(Category entry) {

                    }

                    @Override
                    public void onError(ISAError error) {

                    }

                    @Override
                    public void onDelete(Category entry) {

                    }
                });
                restoreCategory.gid = lastInsertId;
                this.categories.add(restoreCategory);
                if(!jsonCatgory.isNull("expenses")){
                    restoreExpenses(jsonCatgory.getJSONArray("expenses"),lastInsertId,budget_gid);
                }

            }
        }
        catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }

    }

    /**
     * Writes each expense of a category with its budget and category gids, the category title from
     * getCategoryTitle, and the account and payee gids found by name among the entries restored
     * earlier. An unmatched reference gets an empty gid but keeps its name in the *_str field. A
     * JSONException stops the remaining expenses of this category.
     */
    private void restoreExpenses(JSONArray jsonExpenses,final String category_gid,final String budget_gid){
        FbExpense expense = new FbExpense(firestore);
        FbBudget budget = new FbBudget(firestore);
        FbCategory fbCategory = new FbCategory(firestore);
        FbAccount fbAccount = new FbAccount(firestore);
        try {
            for(int i = 0; i < jsonExpenses.length(); i ++){
                JSONObject jsonExpense = jsonExpenses.getJSONObject(i);


                Expense restoreExpense = new Expense();
                restoreExpense.category_gid = category_gid;
                restoreExpense.category_str = getCategoryTitle(category_gid);
                restoreExpense.budget_gid = budget_gid;
                restoreExpense.user_gid = preferences.getUserIdentifier();
                if (!jsonExpense.isNull("title")) {
                    restoreExpense.title = jsonExpense.getString("title");
                }

                if (!jsonExpense.isNull("amount")) {
                    restoreExpense.amount = jsonExpense.getDouble("amount");
                }
                if (!jsonExpense.isNull("comment")) {
                    restoreExpense.comment = jsonExpense.getString("comment");
                }
                if (!jsonExpense.isNull("active")) {
                    restoreExpense.active = jsonExpense.getInt("active");
                }
                if (!jsonExpense.isNull("insert_date")) {
                    restoreExpense.insert_date = jsonExpense.getInt("insert_date");
                }


                if (!jsonExpense.isNull("account")) {
                    restoreExpense.account_gid = findAccountGid(jsonExpense.getJSONObject("account"));
                    restoreExpense.account_str = getAccountName(jsonExpense.getJSONObject("account"));
                }
                if (!jsonExpense.isNull("payee")) {
                    restoreExpense.payee_gid = findPayeeGid(jsonExpense.getJSONObject("payee"));
                    restoreExpense.payee_str = getPayeeName(jsonExpense.getJSONObject("payee"));
                }
                if (!jsonExpense.isNull("transaction_date")) {
                    restoreExpense.transaction_date = jsonExpense.getLong("transaction_date");
                }

                if (!jsonExpense.isNull("last_update")) {
                    restoreExpense.last_update = jsonExpense.getInt("last_update");
                }



                expense.write(restoreExpense, new OnEntryRead<Expense>() {
                    @Override
                    public void onRead(Expense entry) {

                    }

                    @Override
                    public void onError(ISAError error) {

                    }

                    @Override
                    public void onDelete(Expense entry) {

                    }
                });
                Log.v("Restoration", restoreExpense.toMap().toString());
            }
        }
        catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }


    }
    /**
     * Writes each income of a budget under budget_gid and resolves its account and payer by name,
     * in the same way expenses resolve their account and payee. No token check applies, and a
     * JSONException stops the remaining incomes of this budget.
     */
    public void restoreIncomes(JSONArray jsonIncomes,final String budget_gid){
        FbIncome income = new FbIncome(firestore);
        FbBudget budget = new FbBudget(firestore);
        FbAccount fbAccount = new FbAccount(firestore);
        FbPayer fbPayer = new FbPayer(firestore);
        try {
            for(int i = 0; i < jsonIncomes.length(); i ++){
                JSONObject jsonIncome = jsonIncomes.getJSONObject(i);


                Income restorationIncome = new Income();
                restorationIncome.budget_gid = budget_gid;
                restorationIncome.user_gid = preferences.getUserIdentifier();
                if (!jsonIncome.isNull("title")) {
                    restorationIncome.title = jsonIncome.getString("title");
                }
                if (!jsonIncome.isNull("amount")) {
                    restorationIncome.amount = jsonIncome.getDouble("amount");
                }
                if (!jsonIncome.isNull("comment")) {
                    restorationIncome.comment = jsonIncome.getString("comment");
                }
                if (!jsonIncome.isNull("active")) {
                    restorationIncome.active = jsonIncome.getInt("active");
                }
                if (!jsonIncome.isNull("insert_date")) {
                    restorationIncome.insert_date = jsonIncome.getLong("insert_date");
                }


                if (!jsonIncome.isNull("account")) {
                    restorationIncome.account_gid = findAccountGid(jsonIncome.getJSONObject("account"));
                    restorationIncome.account_str = getAccountName(jsonIncome.getJSONObject("account"));
                }
                if (!jsonIncome.isNull("payer")) {
                    restorationIncome.payer_gid = findPayerGid(jsonIncome.getJSONObject("payer"));
                    restorationIncome.payer_str = getPayerName(jsonIncome.getJSONObject("payer"));
                }
                if (!jsonIncome.isNull("transaction_date")) {
                    restorationIncome.transaction_date = jsonIncome.getLong("transaction_date");
                }

                if (!jsonIncome.isNull("last_update")) {
                    restorationIncome.last_update = jsonIncome.getLong("last_update");
                }


                Log.v("Restoration", restorationIncome.toMap().toString());
                income.write(restorationIncome, new OnEntryRead<Income>() {
                    @Override
                    public void onRead(Income entry) {

                    }

                    @Override
                    public void onError(ISAError error) {

                    }

                    @Override
                    public void onDelete(Income entry) {

                    }
                });
            }
        }
        catch (JSONException ex){
            Log.v("jsonTrace",ex.getMessage());
        }

    }

}
