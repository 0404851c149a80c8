/*
 * Drives the accounts list's transfer action from start to finish under Robolectric. The list
 * fragment is shown, its transfer menu item is selected, and the page code and arguments the host
 * records are used to build the transfer form. Before every test a fresh user gets a Bank account
 * holding 100 and a Wallet holding 0. The form is filled through the shared pick, type and save
 * helpers. The stored transfers are then read back from Firestore through FbTransfer, and the
 * balances are checked on a newly shown accounts list. The refusal test checks field errors, that
 * the page was not popped, and that nothing was stored.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import static com.welrotor.diamondcoming.isavemoneygo.accounts.AccountsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Locale;

/** A transfer (page 90, from the accounts list's menu) moves an amount from one account to another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class TransferTest {
    private String user;
    private Account bank;
    private Account wallet;

    /**
     * Runs before every test, so each test starts with a new user id and exactly these two
     * accounts; the balances asserted later depend on the 100 and 0 set here.
     */
    @Before
    public void twoAccounts() {
        user = freshUser();
        bank = account(user, "Bank", 100);
        wallet = account(user, "Wallet", 0);
    }

    /**
     * Reads every transfer stored for this test's user. The callback only appends, so a failed
     * read leaves the list empty, and idle() lets the pending read deliver before the list is
     * returned.
     */
    private ArrayList<Transfer> storedTransfers() {
        ArrayList<Transfer> found = new ArrayList<>();
        new FbTransfer(db).getForUser(user, new OnListOfEntryRead<Transfer>() {
            @Override public void onRead(ArrayList<Transfer> list) { found.addAll(list); }
            @Override public void onError(ISAError error) { }
        });
        PageHost.idle();
        return found;
    }

    /** The transfer form as the accounts list's transfer button opens it. */
    private TransferFragment openTransferForm() {
        AccountFragment list = AccountFragment.newInstance();
        PageHost host = PageHost.show(list);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_transfer));
        // The menu item must ask the host to open page 90; the arguments recorded for that first
        // open are what the form is built from.
        assertEquals(Integer.valueOf(90), host.openedCodes.get(0));
        return TransferFragment.newInstance(host.openedArgs.get(0));
    }

    @Test
    public void transferMovesTheAmountBetweenTheTwoBalances() {
        TransferFragment form = openTransferForm();
        PageHost host = PageHost.show(form);
        // the picker lists the accounts by name: Bank, Wallet
        pick(host, form, R.id.transfer_from, "accountPicker", 0);
        pick(host, form, R.id.transfer_to, "accountPicker", 1);
        type(form, R.id.amount, "40");
        // A successful save pops the form exactly once, which host.pops counts.
        save(form);
        assertEquals(1, host.pops);

        ArrayList<Transfer> stored = storedTransfers();
        assertEquals(1, stored.size());
        assertEquals(bank.gid, stored.get(0).from);
        assertEquals(wallet.gid, stored.get(0).to);
        assertEquals("Bank", stored.get(0).from_str);
        assertEquals(40, stored.get(0).amount, 0);

        AccountFragment list = AccountFragment.newInstance();
        PageHost.show(list);
        RecyclerView rows = list.requireView().findViewById(R.id.list_accounts);
        // Bank started at 100 and Wallet at 0, so moving 40 leaves 100 − 40 = 60 and 0 + 40 = 40,
        // formatted in the US locale as the rows show them.
        assertEquals(CurrencyFormat.format(60.0, Locale.US), text(rowNamed(rows, "Bank"), R.id.balance));
        assertEquals(CurrencyFormat.format(40.0, Locale.US), text(rowNamed(rows, "Wallet"), R.id.balance));
    }

    @Test
    public void aTransferToTheSameAccountOrWithoutAmountIsRefused() {
        TransferFragment form = openTransferForm();
        PageHost host = PageHost.show(form);
        EditText amount = form.requireView().findViewById(R.id.amount);
        EditText to = form.requireView().findViewById(R.id.transfer_to);
        pick(host, form, R.id.transfer_from, "accountPicker", 0);
        // Index 0 on both pickers makes from and to the same account, Bank, which the form must
        // refuse with an error on the to field.
        pick(host, form, R.id.transfer_to, "accountPicker", 0);
        save(form);
        assertNotNull(amount.getError());
        assertNotNull(to.getError());

        // Even with an amount typed, the same-account error alone must still block saving: no pop
        // and no stored transfer.
        type(form, R.id.amount, "40");
        save(form);
        assertNotNull(to.getError());
        assertEquals(0, host.pops);
        assertTrue(storedTransfers().isEmpty());
    }
}
