/*
 * One scenario covers payees and payers side by side: each is saved through its form, read back
 * from Firestore, and opened from its list into a details activity that lists its linked
 * transactions and charts them. The payee part also checks name validation and editing through an
 * "id" argument, while the payer part checks creation and listing. Transactions are linked by
 * payee_gid or payer_gid and written straight through the Fb writers, and PageHost.idle drains
 * each write before a screen reads it.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import static com.welrotor.diamondcoming.isavemoneygo.accounts.AccountsTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payee.PayeeDetailsActivity;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payers.PayerDetailsActivity;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayer;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * A payee (page 24, list 343) and a payer (page 25, list 344) saved through their forms, listed,
 * and their details pages listing the expenses paid to them and the incomes received from them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class PayeePayerTest {

    /**
     * Collects the user's payees through FbPayee.forUser; the list stays empty if the callback
     * reports an error.
     */
    private static ArrayList<Payee> payees(String user) {
        ArrayList<Payee> payees = new ArrayList<>();
        new FbPayee(db).forUser(user, new OnListOfEntryRead<Payee>() {
            @Override public void onRead(ArrayList<Payee> list) { payees.addAll(list); }
            @Override public void onError(ISAError error) { }
        });
        PageHost.idle();
        return payees;
    }

    @Test
    public void payeeAndPayerAreSavedEditedListedAndShowTheirTransactions() {
        String user = freshUser();

        NewPayee payeeForm = NewPayee.newInstance(new Bundle());
        PageHost host = PageHost.show(payeeForm);
        // Saving with an empty name puts an error on the name field and does not close the form.
        save(payeeForm);
        assertNotNull(((EditText) payeeForm.requireView().findViewById(R.id.name)).getError());
        type(payeeForm, R.id.name, "Grocer");
        type(payeeForm, R.id.telephone, "555-0100");
        save(payeeForm);
        // The single pop comes from the valid save only.
        assertEquals(1, host.pops);
        ArrayList<Payee> payees = payees(user);
        assertEquals(1, payees.size());
        assertEquals("555-0100", payees.get(0).telephone);
        Bundle edit = new Bundle();
        // Payees are edited through an "id" argument, where accounts use "gid".
        edit.putString("id", payees.get(0).gid);
        NewPayee payeeEdit = NewPayee.newInstance(edit);
        PageHost.show(payeeEdit);
        assertEquals("Grocer", ((EditText) payeeEdit.requireView().findViewById(R.id.name)).getText().toString());
        type(payeeEdit, R.id.telephone, "555-0199");
        save(payeeEdit);
        // Read back from Firestore: the edit changed that same payee, since it now carries the new
        // number.
        assertEquals("555-0199", payees(user).get(0).telephone);

        // Linked to the payee only by payee_gid; no account or date is set.
        Expense bread = new Expense();
        bread.user_gid = user;
        bread.payee_gid = payees.get(0).gid;
        bread.title = "Bread";
        bread.amount = 3.5;
        new FbExpense(db).write(bread, ignore());
        PageHost.idle();
        PayeeFragment payeeList = PayeeFragment.newInstance();
        PageHost payeeHost = PageHost.show(payeeList);
        RecyclerView payeeRows = payeeList.requireView().findViewById(R.id.list_payees);
        PayeeDetailsActivity payeeDetails = openRow(payeeHost, payeeRows, "Grocer", PayeeDetailsActivity.class);
        RecyclerView paid = payeeDetails.findViewById(R.id.rev_transactions);
        assertEquals(1, paid.getAdapter().getItemCount());
        assertEquals("Bread", text(paid.getChildAt(0), R.id.txt_title_payee_transaction));
        // A single expense gives a single chart point at its amount, 3.5.
        assertArrayEquals(new float[]{3.5f}, chartTab(payeeDetails, R.id.chart1), 0.001f);

        NewPayer payerForm = NewPayer.newInstance(new Bundle());
        // host now refers to the payer form's host, so the pops check below counts only that form.
        host = PageHost.show(payerForm);
        type(payerForm, R.id.name, "Employer");
        save(payerForm);
        assertEquals(1, host.pops);
        ArrayList<Payer> payers = new ArrayList<>();
        // Payers are read the same way payees() reads payees, inline here.
        new FbPayer(db).forUser(user, new OnListOfEntryRead<Payer>() {
            @Override public void onRead(ArrayList<Payer> list) { payers.addAll(list); }
            @Override public void onError(ISAError error) { }
        });
        PageHost.idle();
        assertEquals(1, payers.size());

        // Linked to the payer only by payer_gid.
        Income pay = new Income();
        pay.user_gid = user;
        pay.payer_gid = payers.get(0).gid;
        pay.title = "Pay";
        pay.amount = 900.0;
        new FbIncome(db).write(pay, ignore());
        PageHost.idle();
        PayerFragment payerList = PayerFragment.newInstance();
        PageHost payerHost = PageHost.show(payerList);
        RecyclerView payerRows = payerList.requireView().findViewById(R.id.list_payers);
        PayerDetailsActivity payerDetails = openRow(payerHost, payerRows, "Employer", PayerDetailsActivity.class);
        RecyclerView received = payerDetails.findViewById(R.id.rev_transactions);
        assertEquals(1, received.getAdapter().getItemCount());
        assertEquals("Pay", text(received.getChildAt(0), R.id.txt_title_payee_transaction));
        // One income of 900 gives a single chart point of 900.
        assertArrayEquals(new float[]{900f}, chartTab(payerDetails, R.id.chart1), 0.001f);
    }
}
