/*
 * Holds one payee transaction row. The constructor looks up the title, date and amount text views
 * once, and setData fills them from an Expense each time the row is bound.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payee.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Ho_PayeeTransaction extends RecyclerView.ViewHolder {
    public static final String TAG = "Ho_PayeeTransaction";
    public TextView txt_title_payee_transaction;
    public TextView txt_date_payee_transaction;
    public TextView txt_amount_payee_transaction;
    private Context context;

    public Ho_PayeeTransaction(View itemView, Context context) {
        super(itemView);
        this.context = context;
        txt_title_payee_transaction = itemView.findViewById(R.id.txt_title_payee_transaction);
        txt_date_payee_transaction = itemView.findViewById(R.id.txt_date_payee_transaction);
        txt_amount_payee_transaction = itemView.findViewById(R.id.txt_amount_payee_transaction);
    }

    /**
     * Returns a new formatter on each call, pinned to UTC so that times do not shift with the
     * device's time zone.
     */
    public static SimpleDateFormat getDateFormat(String format) {
        SimpleDateFormat f = new SimpleDateFormat(format);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public void setData(Expense item) {
        txt_title_payee_transaction.setText(item.title);
        // The transaction date is formatted through DateFormatterClass, which is given the context
        // to do so.
        String d = DateFormatterClass.formatTransactionDate(item.transaction_date, context);
        txt_date_payee_transaction.setText(d);
        // amount is shown through its own toString, with no currency or rounding applied here.
        txt_amount_payee_transaction.setText(item.amount.toString());
    }
}
