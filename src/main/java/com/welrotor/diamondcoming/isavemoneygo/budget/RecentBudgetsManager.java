package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.content.Context;

import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;

import g.a0.c.d_2;
import g.a0.c.f_2;
import g.f0.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a recently opened budget list as one string: entries joined by "[BUDGET]", each entry a
 * title and id joined by "[ID]".
 */
public final class RecentBudgetsManager {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(d_2 marker) {
            this();
        }

        /**
         * Puts the opened budget first and keeps every other entry in order after it, so reopening
         * a budget moves it to the front without duplicating it. The list is never trimmed, so it
         * grows with each new id.
         */
        public final String appendBudget(UserOwnBudget budgetToOpen, String stringList, Context context) {
            f_2.e(budgetToOpen, "budgetToOpen");
            f_2.e(stringList, "stringList");
            f_2.e(context, "context");
            String budgetString = DateFormatterClass.titleBudget(budgetToOpen, context) + "[ID]" + budgetToOpen.budgetGid;
            for (RecentBudget recentBudget : getRecentBudget(stringList)) {
                RecentBudget it = recentBudget;
                if (!f_2.a(it.getId(), budgetToOpen.budgetGid)) {
                    budgetString = budgetString + "[BUDGET]" + it.getTitle() + "[ID]" + it.getId();
                }
            }
            return budgetString;
        }

        /**
         * Same as the other overload, but the title is given as is instead of being built from the
         * budget.
         */
        public final String appendBudget(String title, String id, String stringList) {
            f_2.e(title, "title");
            f_2.e(id, "id");
            f_2.e(stringList, "stringList");
            String budgetString = title + "[ID]" + id;
            for (RecentBudget recentBudget : getRecentBudget(stringList)) {
                RecentBudget it = recentBudget;
                if (!f_2.a(it.getId(), id)) {
                    budgetString = budgetString + "[BUDGET]" + it.getTitle() + "[ID]" + it.getId();
                }
            }
            return budgetString;
        }

        /**
         * An empty string gives an empty list. Pieces with no "[ID]" are skipped, and any text
         * after a second "[ID]" in a piece is dropped.
         */
        public final ArrayList<RecentBudget> getRecentBudget(String stringList) {
            f_2.e(stringList, "stringList");
            ArrayList<RecentBudget> recentBudgets = new ArrayList<>();
            if (stringList.length() > 0) {
                // Titles that themselves hold "[BUDGET]" or "[ID]" would split wrongly, because
                // the separators are not escaped.
                for (String budgetString : (List<String>) e_2.N(stringList, new String[]{"[BUDGET]"}, false, 0, 6, null)) {
                    List<String> fields = e_2.N(budgetString, new String[]{"[ID]"}, false, 0, 6, null);
                    if (fields.size() > 1) {
                        recentBudgets.add(new RecentBudget(fields.get(0), fields.get(1)));
                    }
                }
            }
            return recentBudgets;
        }

        /**
         * Drops every entry with the given id and keeps the rest in order. If nothing is left, the
         * result is the empty string.
         */
        public final String removeBudget(String id, String stringList) {
            f_2.e(id, "id");
            f_2.e(stringList, "stringList");
            String budgetString = "";
            for (RecentBudget recentBudget : getRecentBudget(stringList)) {
                RecentBudget it = recentBudget;
                if (!f_2.a(it.getId(), id)) {
                    // The separator is added only between entries, so the result never starts with
                    // "[BUDGET]".
                    if (budgetString.length() > 0) {
                        budgetString = budgetString + "[BUDGET]" + it.getTitle() + "[ID]" + it.getId();
                    } else {
                        budgetString = it.getTitle() + "[ID]" + it.getId();
                    }
                }
            }
            return budgetString;
        }
    }
}
