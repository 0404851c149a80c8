/*
 * Fills one RecyclerView row for an Account with three text cells: the account name, the formatted
 * time of its last update and a fixed account label. The constructor reads the currency preference
 * once and turns it into a Locale, so the holder keeps the value that was current when it was
 * created.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.Date;
import java.util.Locale;

public final class ViewHolderAccount extends RecyclerView.ViewHolder {
    private final MyPreferences preferences;
    private final Locale currencyLocale;

    public ViewHolderAccount(View view) {
        super(view);
        preferences = new MyPreferences(view.getContext());
        currencyLocale = CCurrency.getCurrencyCode(this.preferences.getCurrency());
    }

    public final void myData(Account account, int position) {
        TextView txtDetails = itemView.findViewById(R.id.budgetItem);
        // A cell missing from the inflated layout is skipped, so one layout can leave out any of
        // the three ids.
        if (txtDetails != null) {
            txtDetails.setText(account != null ? account.name : null);
        }
        // last_update is in seconds and formatInput takes milliseconds, so 1,500 becomes
        // 1,500,000. With no account, the current time in seconds stands in before the same
        // scaling.
        long milli = (account != null ? account.last_update : new Date().getTime() / 1000) * 1000;
        TextView txtDate = itemView.findViewById(R.id.datetime);
        if (txtDate != null) {
            txtDate.setText(DateFormatterClass.formatInput(milli, itemView.getContext()));
        }
        TextView txtTitle = itemView.findViewById(R.id.incomeStream);
        if (txtTitle != null) {
            txtTitle.setText(itemView.getContext().getString(R.string.account_title));
        }
    }
}
