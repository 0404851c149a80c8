/*
 * Fills one RecyclerView row for a Payer with its name, the formatted time of its last update and
 * a fixed payer label. A currency Locale is resolved from the stored preference at construction
 * and kept for the holder's lifetime. Every text cell is found by id and written only when
 * present, so a layout missing one still binds.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.Date;
import java.util.Locale;

public final class ViewHolderPayer extends RecyclerView.ViewHolder {
    private final MyPreferences preferences;
    private final Locale currencyLocale;

    public ViewHolderPayer(View view) {
        super(view);
        preferences = new MyPreferences(view.getContext());
        currencyLocale = CCurrency.getCurrencyCode(preferences.getCurrency());
    }

    public final void myData(Payer payer, int position) {
        TextView txtDetails = itemView.findViewById(R.id.budgetItem);
        if (txtDetails != null) {
            // A null payer writes null, which empties the cell rather than keeping a recycled
            // row's name.
            txtDetails.setText(payer != null ? payer.name : null);
        }
        // Seconds are multiplied into milliseconds, e.g. 10 becomes 10,000. With no payer, the
        // current time in seconds is used.
        long milli = (payer != null ? payer.last_update : new Date().getTime() / 1000) * 1000;
        TextView txtDate = itemView.findViewById(R.id.datetime);
        if (txtDate != null) {
            txtDate.setText(DateFormatterClass.formatInput(milli, itemView.getContext()));
        }
        TextView txtTitle = itemView.findViewById(R.id.incomeStream);
        if (txtTitle != null) {
            txtTitle.setText(itemView.getContext().getString(R.string.payer_title));
        }
    }
}
