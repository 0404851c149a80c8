/*
 * Holds the three text views of one income row and fills them from an Income, formatting the date
 * through the shared date formatter with the holder's context.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts.payers.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * HolderPayer, Viewholder for PayerTransaction
 *
 */

public class HolderPayer extends RecyclerView.ViewHolder {


    public TextView txt_title_payee_transaction;
    public TextView txt_date_payee_transaction;
    public TextView txt_amount_payee_transaction;
    private Context context;
    public static final String TAG="Ho_PayeeTransaction";
    /**
     * Each call builds a new formatter fixed to UTC, so the output does not shift with the
     * device's time zone.
     */
    public static SimpleDateFormat getDateFormat(String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }
    /**
     * The context is kept because setData needs it to format dates.
     */
    public HolderPayer(View itemView, Context context) {
        super(itemView);

        this.context = context;
        txt_title_payee_transaction = (TextView) itemView.findViewById(R.id.txt_title_payee_transaction);
        txt_date_payee_transaction = (TextView) itemView.findViewById(R.id.txt_date_payee_transaction);
        txt_amount_payee_transaction = (TextView) itemView.findViewById(R.id.txt_amount_payee_transaction);
    }

    public void setData(Income income) {
        txt_title_payee_transaction.setText(income.title);

        // The stored transaction date is turned into display text by DateFormatterClass, which is
        // given the context.
        txt_date_payee_transaction.setText(DateFormatterClass.formatTransactionDate(income.transaction_date,context));
        // amount is printed with its own toString, so it must not be null and the text carries no
        // currency formatting.
        txt_amount_payee_transaction.setText(income.amount.toString());
    }
}
