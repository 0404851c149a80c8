/*
 * Supplies a pager with three pages for one payee: the transaction list at 0, the chart at 1 and
 * the edit form at 2. Each page is built fresh from the payee id given to the constructor.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payee.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welrotor.diamondcoming.isavemoneygo.accounts.NewPayee;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payee.fragments.Fr_PayeeChart;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payee.fragments.Fr_PayeeTransaction;

public class PayeeViewPagerAdapter extends FragmentStatePagerAdapter {
    private String payeeId;

    public PayeeViewPagerAdapter(FragmentManager fm, int behavior, String payeeId) {
        super(fm, behavior);
        this.payeeId = payeeId;
    }

    @Override
    public int getCount() {
        // This fixed count keeps the pager's positions within the three cases handled in getItem.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return Fr_PayeeTransaction.newInstance(payeeId);
        } else if (position == 1) {
            return Fr_PayeeChart.newInstance(payeeId);
        } else if (position == 2) {
            Bundle args = new Bundle();
            // The edit form reads the payee id from its arguments under the key "id".
            args.putString("id", payeeId);
            return NewPayee.newInstance(args);
        }

        // Positions outside 0 to 2 get null; with a count of 3 the pager never asks for them.
        return null;

    }
}
