/*
 * Holds the header data for one account statement. This covers a label built from the account, the
 * start, end and statement dates, opening and closing balances, and credit and debit totals, plus
 * a list of transaction rows. The constructor sets only the label; every amount and date comes in
 * through the setters. The int constants give row kind codes.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import android.content.Context;

import com.welrotor.diamondcoming.isavemoneygo.models.Account;

import java.util.ArrayList;

public class AccountStatement {
    /**
     * Row kind codes, each distinct, running from 0 to 6.
     */
    public static final int INCOME_TYPE=0;
    public static final int EXPENSE_TYPE=1;
    public static final int TRANSFER_IN=2;
    public static final int TRANSFER_OUT=3;
    public static final int SUMMARY=4;
    public static final int EMPTY=5;
    public static final int TOTAL_POINTED=6;
    /**
     * Amounts, dates and sequence stay 0 until set, since the constructor does not touch them.
     */
    double initialBalance;
    double finalBalance;
    double totalCredit;
    double totalDebit;
    long statementDate;
    String accountName="";
    long startDate;
    long endDate;
    long sequence=0;
    Context context;
    public Account mAccount;
    /**
     * Left null by the constructor and must be assigned before use.
     */
    public ArrayList<Transaction> aTransactions;
    String[] types;

    /**
     * types is indexed by the account's type, so mAccount.type must lie within 0 to types.length -
     * 1 or an ArrayIndexOutOfBoundsException is thrown. For example, type 1 with name "Cash" gives
     * types[1] + " / Cash". With a null account the name stays "".
     */
    public AccountStatement(Context context, String[] types, Account account) {
        this.context=context;
        this.types=types;
        this.mAccount=account;
        if (account!=null)
        accountName=this.types[mAccount.type]+" / "+mAccount.name;

    }

    public String getAccountName() {
        return accountName;
    }

    public long getEndDate() {
        return endDate;
    }

    public double getFinalBalance() {
        return finalBalance;
    }

    public double getInitialBalance() {
        return initialBalance;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getStatementDate() {
        return statementDate;
    }

    public double getTotalCredit() {
        return totalCredit;
    }

    public double getTotalDebit() {
        return totalDebit;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setFinalBalance(double finalBalance) {
        this.finalBalance = finalBalance;
    }

    public void setInitialBalance(double initialBalance) {
        this.initialBalance = initialBalance;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStatementDate(long statementDate) {
        this.statementDate = statementDate;
    }

    public void setTotalCredit(double totalCredit) {
        this.totalCredit = totalCredit;
    }

    public void setTotalDebit(double totalDebit) {
        this.totalDebit = totalDebit;
    }
}
