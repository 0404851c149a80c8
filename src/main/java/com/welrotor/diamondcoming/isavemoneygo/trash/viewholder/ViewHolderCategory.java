/*
 * Fills one RecyclerView row for a Category with its title, the formatted time of its last update
 * and a fixed expense-category label. A currency Locale is resolved from the stored preference in
 * the constructor and held for the life of the holder. Each text cell is looked up by id and
 * written only when the layout contains it.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.Date;
import java.util.Locale;

public final class ViewHolderCategory extends RecyclerView.ViewHolder {
    private final MyPreferences preferences;
    private final Locale currencyLocale;

    public ViewHolderCategory(View view) {
        super(view);
        preferences = new MyPreferences(view.getContext());
        currencyLocale = CCurrency.getCurrencyCode(preferences.getCurrency());
    }

    public final void myData(Category category, int position) {
        TextView txtDetails = itemView.findViewById(R.id.budgetItem);
        // A null category clears the title cell rather than leaving text from the row this holder
        // showed before.
        if (txtDetails != null) {
            txtDetails.setText(category != null ? category.title : null);
        }
        // Seconds are scaled to the milliseconds formatInput expects, e.g. 90 becomes 90,000. A
        // null category uses the current time.
        long milli = (category != null ? category.last_update : new Date().getTime() / 1000) * 1000;
        TextView txtDate = itemView.findViewById(R.id.datetime);
        if (txtDate != null) {
            txtDate.setText(DateFormatterClass.formatInput(milli, itemView.getContext()));
        }
        TextView txtTitle = itemView.findViewById(R.id.incomeStream);
        if (txtTitle != null) {
            txtTitle.setText(itemView.getContext().getString(R.string.category_expense));
        }
    }
}
