/*
 * Captures a swiped account with its FbAccount helper and the position it was given. A later
 * invoke call hands all three to AccountFragment.restoreAccountCallback and returns that method's
 * Unit. Implementing Function0 of Unit lets Kotlin code pass the undo wherever a () -> Unit is
 * expected.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Snackbar undo of a swiped account: puts the account back in the list through the fragment.
 */
public final class AccountAction implements Function0<Unit> {
    public final AccountFragment fragment;
    public final FbAccount fbAccount;
    public final Account account;
    public final int position;

    public AccountAction(AccountFragment fragment, FbAccount fbAccount, Account account, int position) {
        this.fragment = fragment;
        this.fbAccount = fbAccount;
        this.account = account;
        this.position = position;
    }

    @Override
    public final Unit invoke() {
        return this.fragment.restoreAccountCallback(fbAccount, account, position);
    }
}
