/*
 * Non-instantiable set of int codes naming what kind of item a trash entry holds.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public final class TrashType {

    private TrashType() {
    }

    public static final int NONE = -1;
    public static final int INCOME = 0;
    public static final int EXPENSE = 1;
    /**
     * Codes are not declared in numeric order. CATEGORY is 2, so the values run from -1 (NONE) to
     * 6 with no gaps.
     */
    public static final int BUDGET = 3;
    public static final int ACCOUNT = 4;
    public static final int CATEGORY = 2;
    public static final int PAYEE = 5;
    public static final int PAYER = 6;
    /**
     * INSTANCE is the only object the private constructor ever creates, and it carries no state.
     */
    public static final TrashType INSTANCE = new TrashType();
}
