/*
 * Keeps a recent-budgets list as one string of entries "title[ID]id" joined by "[BUDGET]", with
 * the newest entry first. getRecentBudget parses that string into RecentBudget items. Both
 * appendBudget overloads and removeBudget parse it and then build a new string. Nothing here holds
 * state, so callers must store the returned string themselves.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.content.Context;

import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class RecentBudgetsManager {
    /**
     * Companion and instance refer to the same object, so either name reaches these methods.
     */
    public static final Companion Companion = new Companion(null);
    public static final Companion instance = Companion;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds the entry for budgetToOpen from its formatted title and puts it first. It then
         * copies every parsed entry whose id differs, so opening a budget already in the list
         * moves it to the front rather than adding it twice.
         */
        public final String appendBudget(UserOwnBudget budgetToOpen, String stringList, Context context) {
            Intrinsics.checkNotNullParameter(budgetToOpen, "budgetToOpen");
            Intrinsics.checkNotNullParameter(stringList, "stringList");
            Intrinsics.checkNotNullParameter(context, "context");
            String budgetString = DateFormatterClass.titleBudget(budgetToOpen, context) + "[ID]" + budgetToOpen.budgetGid;
            for (RecentBudget recentBudget : getRecentBudget(stringList)) {
                RecentBudget it = recentBudget;
                if (!Intrinsics.areEqual(it.getId(), budgetToOpen.budgetGid)) {
                    budgetString = budgetString + "[BUDGET]" + it.getTitle() + "[ID]" + it.getId();
                }
            }
            return budgetString;
        }

        /**
         * Same as the other overload, but takes a ready title and id. Example: stringList
         * "A[ID]1[BUDGET]B[ID]2" with title "C" and id "2" gives "C[ID]2[BUDGET]A[ID]1".
         */
        public final String appendBudget(String title, String id, String stringList) {
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(stringList, "stringList");
            String budgetString = title + "[ID]" + id;
            for (RecentBudget recentBudget : getRecentBudget(stringList)) {
                RecentBudget it = recentBudget;
                if (!Intrinsics.areEqual(it.getId(), id)) {
                    budgetString = budgetString + "[BUDGET]" + it.getTitle() + "[ID]" + it.getId();
                }
            }
            return budgetString;
        }

        public final ArrayList<RecentBudget> getRecentBudget(String stringList) {
            Intrinsics.checkNotNullParameter(stringList, "stringList");
            ArrayList<RecentBudget> recentBudgets = new ArrayList<>();
            // An empty string gives an empty list.
            if (stringList.length() > 0) {
                for (String budgetString : (List<String>) StringsKt.split(stringList, new String[]{"[BUDGET]"}, false, 0)) {
                    List<String> fields = StringsKt.split(budgetString, new String[]{"[ID]"}, false, 0);
                    // Pieces without an "[ID]" marker are skipped, and only the first two fields
                    // of a piece are used.
                    if (fields.size() > 1) {
                        recentBudgets.add(new RecentBudget(fields.get(0), fields.get(1)));
                    }
                }
            }
            return recentBudgets;
        }

        public final String removeBudget(String id, String stringList) {
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(stringList, "stringList");
            String budgetString = "";
            for (RecentBudget recentBudget : getRecentBudget(stringList)) {
                RecentBudget it = recentBudget;
                if (!Intrinsics.areEqual(it.getId(), id)) {
                    // The separator goes only between entries, so the result never starts with
                    // "[BUDGET]". Removing the only entry returns an empty string.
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
