/*
 * Keeps the fragment, the FbPayee helper, the PayeeObject and the index which in final fields.
 * invoke passes the last three unchanged to PayeeFragment.restoreItem and returns its Unit, so
 * Kotlin code can hold the undo as a plain () -> Unit.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee;
import com.welrotor.diamondcoming.isavemoneygo.domaines.PayeeObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Snackbar undo of a swiped payee: puts the payee back in the list through the fragment.
 */
public final class PayeeAction implements Function0<Unit> {
    public final PayeeFragment fragment;
    public final FbPayee payeeDb;
    public final PayeeObject item;
    public final int which;

    public PayeeAction(PayeeFragment fragment, FbPayee payeeDb, PayeeObject item, int which) {
        this.fragment = fragment;
        this.payeeDb = payeeDb;
        this.item = item;
        this.which = which;
    }

    @Override
    public final Unit invoke() {
        return this.fragment.restoreItem(payeeDb, item, which);
    }
}
