/*
 * Fills one RecyclerView row for a UserOwnBudget. The title cell shows the stored title or,
 * failing that, one built from the start and end dates. The date cell shows the last-used time,
 * and the label cell shows a fixed budget string. Each cell is written only if its id exists in
 * the layout.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;

import java.util.Date;

public final class ViewHolderBudget extends RecyclerView.ViewHolder {
    public ViewHolderBudget(View view) {
        super(view);
    }

    public final void myData(UserOwnBudget model, int position) {
        TextView txtDetails = itemView.findViewById(R.id.budgetItem);
        if (txtDetails != null) {
            String budgetTitle;
            // The assignment inside the condition keeps the stored title, so a non-null title
            // skips the date-based fallback.
            if (model == null || (budgetTitle = model.budgetTitle) == null) {
                // Without a stored title, build one from the budget's date range
                Long startDate = model != null ? model.start_date : null;
                long start = startDate;
                Long endDate = model != null ? model.end_date : null;
                long end = endDate;
                budgetTitle = DateFormatterClass.makeTitle(start, end, itemView.getContext());
            }
            txtDetails.setText(budgetTitle);
        }

        // last_used is an int of seconds boxed as Integer, while the no-model fallback is the
        // current time in seconds boxed as Long, so Number covers both.
        Number value = model != null ? (Number) Integer.valueOf(model.last_used) : Long.valueOf(new Date().getTime() / 1000);
        // Parsing the text form yields a long before the multiply, so 3,000,000 seconds becomes
        // 3,000,000,000 ms with no int overflow.
        long milli = Long.parseLong(value.toString()) * 1000;

        TextView txtDate = itemView.findViewById(R.id.datetime);
        if (txtDate != null) {
            txtDate.setText(DateFormatterClass.formatInput(milli, itemView.getContext()));
        }

        TextView txtTitle = itemView.findViewById(R.id.incomeStream);
        if (txtTitle != null) {
            txtTitle.setText(itemView.getContext().getString(R.string.budget));
        }
    }
}
