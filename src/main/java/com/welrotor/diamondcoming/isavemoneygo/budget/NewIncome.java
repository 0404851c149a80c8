/*
 * Runs the income form on top of the shared transaction form, with the party being a payer and
 * with no category. readEntry picks the schedule's income, an income parsed from the "income"
 * JSON, or a new one. showEntry copies it into the fields and shared state, countErrors requires a
 * description and a non-zero amount, and store copies the fields back and then updates the
 * schedule, updates the existing income, or writes a new one. putInto fills a schedule with this
 * income, both for an edited recurring income and for a new repeat.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.os.Bundle;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * Form that adds an income to a budget, or edits one. Arguments, besides those of TransactionForm:
 * "income" (an existing income as JSON, to edit it).
 */
public class NewIncome extends TransactionForm<Income> {

    public static NewIncome newInstance(Bundle data) {
        NewIncome ns = new NewIncome();
        ns.setArguments(data);
        return ns;
    }

    public NewIncome() {
        super("income", R.layout.fragment_new_income, R.id.pick_payer, R.string.new_income_title,
                R.string.update_income_title, R.string.new_income_correct_error_please);
    }

    @Override
    Income readEntry(Bundle args) {
        String json = args.getString("income");
        // The base class sets schedule before calling readEntry, so a recurring income takes
        // priority over the JSON argument.
        if (schedule != null) {
            return schedule.income != null ? schedule.income : new Income();
        }
        // Without JSON the result is a blank Income with no gid, so the form is not in editing
        // mode.
        return json != null ? new Gson().fromJson(json, Income.class) : new Income();
    }

    @Override
    String entryGid(Income income) {
        return income.gid;
    }

    @Override
    String entryBudget(Income income) {
        return income.budget_gid;
    }

    @Override
    void showEntry() {
        titleField.setText(entry.title);
        // A null amount shows as an empty field.
        amountField.setText(entry.amount != null ? Double.toString(entry.amount) : "");
        commentField.setText(entry.comment);
        partyGid = entry.payer_gid != null ? entry.payer_gid : "";
        partyName = entry.payer_str != null ? entry.payer_str : "";
        accountGid = entry.account_gid != null ? entry.account_gid : "";
        accountName = entry.account_str != null ? entry.account_str : "";
        // Seconds become milliseconds; the 1000L keeps the product a long.
        createdCalendar.setTimeInMillis(entry.transaction_date * 1000L);
    }

    @Override
    void pickParty() {
        // Action 58 is handled by the base dialogResponse, which sets partyGid and partyName.
        showPicker(hostActivityInterface.getGlobalContext().getPayers(), 58, R.string.new_income_pick_payer);
    }

    /**
     * Needs a description and an amount other than 0.
     */
    @Override
    int countErrors(double amount) {
        int errors = 0;
        // Unlike the expense form, there is no fallback name, so a blank title counts as an error.
        if (titleField.getText().toString().trim().equals("")) {
            titleField.setError(getStr(R.string.new_income_please_enter_title));
            errors++;
        }
        // Only exactly 0 fails; negative amounts are accepted.
        if (amount == 0) {
            amountField.setError(getStr(R.string.new_income_please_enter_amount));
            errors++;
        }
        return errors;
    }

    /**
     * A recurring income is saved into its schedule, any other one is written or updated.
     */
    @Override
    void store(double amount, OnEntryRead<Income> listener) {
        entry.title = titleField.getText().toString().trim();
        entry.amount = amount;
        entry.comment = commentField.getText().toString();
        entry.payer_gid = partyGid;
        entry.payer_str = partyName;
        entry.account_gid = accountGid;
        entry.account_str = accountName;
        // Stored in whole seconds.
        entry.transaction_date = createdCalendar.getTimeInMillis() / 1000;
        entry.budget_gid = budgetGid;
        // An edited income keeps its owner.
        if (!Util.validString(entry.user_gid)) {
            entry.user_gid = preferences.getUserIdentifier();
        }
        // Updates the schedule only; the listener is not passed to this call.
        if (schedule != null) {
            putInto(schedule);
            new FbSchedule(firestore).update(schedule);
        } else if (Util.validString(entry.gid)) {
            new FbIncome(firestore).update(entry, listener);
        } else {
            // active and insert_date are set only on the first write. Here insert_date keeps the
            // long value, with no int cast.
            entry.active = 1;
            entry.insert_date = Calendar.getInstance().getTimeInMillis() / 1000;
            new FbIncome(firestore).write(entry, listener);
        }
    }

    @Override
    void putInto(Schedule schedule) {
        // Type 0 marks an income schedule here, where the expense form uses 1.
        schedule.transaction_type = 0;
        schedule.transaction_str = entry.toMap();
        schedule.transaction_title = entry.title;
        schedule.income = entry;
    }
}
