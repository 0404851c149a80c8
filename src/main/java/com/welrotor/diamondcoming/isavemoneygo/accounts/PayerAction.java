/*
 * Keeps the fragment, the FbPayer helper, the PayerObject and the index which in final fields.
 * invoke passes the last three unchanged to PayerFragment.restoreItem and returns its Unit, so
 * Kotlin code can hold the undo as a plain () -> Unit.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import com.welrotor.diamondcoming.isavemoneygo.database.FbPayer;
import com.welrotor.diamondcoming.isavemoneygo.domaines.PayerObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Snackbar undo of a swiped payer: puts the payer back in the list through the fragment.
 */
public final class PayerAction implements Function0<Unit> {
    public final PayerFragment fragment;
    public final FbPayer payerDb;
    public final PayerObject item;
    public final int which;

    public PayerAction(PayerFragment fragment, FbPayer payerDb, PayerObject item, int which) {
        this.fragment = fragment;
        this.payerDb = payerDb;
        this.item = item;
        this.which = which;
    }

    @Override
    public final Unit invoke() {
        return this.fragment.restoreItem(payerDb, item, which);
    }
}
