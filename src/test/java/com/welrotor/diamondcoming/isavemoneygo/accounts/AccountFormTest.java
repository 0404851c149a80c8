/*
 * Exercises the account form fragment inside a PageHost: name and balance are typed, the save menu
 * item is fired, and the test checks that the form closes itself, that the account is stored and
 * that the accounts list shows it. Opening the same form with a gid argument loads the stored
 * account, and saving then updates that one account instead of adding another. The second test
 * covers validation: an empty name or balance puts an error on its field, and nothing is saved or
 * closed.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import static com.welrotor.diamondcoming.isavemoneygo.accounts.AccountsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.fragments.NewAccount;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Locale;

/** Creating an account through its form (page 26) and finding it in the accounts list (342). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class AccountFormTest {
    /**
     * Set before each test; storedAccounts queries by this id.
     */
    private String user;

    @Before
    public void signedIn() {
        user = freshUser();
    }

    @Test
    public void newAccountIsSavedListedWithItsBalanceAndEdited() {
        // An empty Bundle, with no gid, opens the form for a new account.
        NewAccount form = NewAccount.newInstance(new Bundle());
        PageHost host = PageHost.show(form);
        type(form, R.id.name, "Bank");
        type(form, R.id.balance, "250.5");
        // With no type picked, the type field shows "Checking account".
        assertEquals("Checking account", text(form.requireView(), R.id.type));
        save(form);
        // pops counts how often the host popped its back stack; a successful save closes the form
        // once.
        assertEquals(1, host.pops);
        ArrayList<Account> stored = storedAccounts(user);
        assertEquals(1, stored.size());
        assertEquals("Bank", stored.get(0).name);
        // The typed "250.5" is stored as exactly 250.5, so the delta is zero.
        assertEquals(250.5, stored.get(0).balance, 0);

        AccountFragment list = AccountFragment.newInstance();
        PageHost.show(list);
        RecyclerView rows = list.requireView().findViewById(R.id.list_accounts);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rowNamed(rows, "Bank");
        assertEquals(CurrencyFormat.format(250.5, Locale.US), text(row, R.id.balance));

        // edit, as the account's details open the form with its gid
        Bundle args = new Bundle();
        args.putString("gid", stored.get(0).gid);
        NewAccount edit = NewAccount.newInstance(args);
        PageHost.show(edit);
        assertEquals("Bank", text(edit.requireView(), R.id.name));
        type(edit, R.id.balance, "300");
        save(edit);
        stored = storedAccounts(user);
        // Still one account: the edit overwrote the stored document rather than writing a second
        // one.
        assertEquals(1, stored.size());
        assertEquals(300, stored.get(0).balance, 0);
    }

    @Test
    public void anAccountNeedsANameAndABalance() {
        NewAccount form = NewAccount.newInstance(new Bundle());
        PageHost host = PageHost.show(form);
        EditText name = form.requireView().findViewById(R.id.name);
        EditText balance = form.requireView().findViewById(R.id.balance);
        // With both fields empty only the name error is checked; the balance error is checked on
        // its own once a name is typed.
        save(form);
        assertNotNull(name.getError());

        type(form, R.id.name, "Bank");
        type(form, R.id.balance, "");
        save(form);
        assertNotNull(balance.getError());
        // Neither failed save closed the form or wrote an account.
        assertEquals(0, host.pops);
        assertTrue(storedAccounts(user).isEmpty());
    }
}
