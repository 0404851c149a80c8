package com.welrotor.diamondcoming.isavemoneygo.utils;

import java.text.DecimalFormat;

/**
 * Values shared by several screens and by the database paths.
 */
public class Const {

    /**
     * Two decimals, e.g. 12.5 gives "12.50"; used for percentages.
     */
    public static DecimalFormat df2 = new DecimalFormat("#0.00");

    /**
     * Type a budget gets when it is created for a chosen date range (NewBudgetActivity). Other
     * types are monthly budgets, which older backups store as month and year.
     */
    private static final int BUDGET_TYPE_CUSTOM = 6;

    /**
     * Prefix of the realtime database nodes; the nodes sit at the root.
     */
    public static String getBase() {
        // Every path built from this sits at the root. Any non-empty value would move all of those
        // paths.
        return "";
    }

    public static boolean isCustomBudget(int type) {
        return type == BUDGET_TYPE_CUSTOM;
    }
}
