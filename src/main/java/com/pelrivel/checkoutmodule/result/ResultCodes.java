package com.pelrivel.checkoutmodule.result;

/**
 * Holds fixed status codes: active is 1, pending is 2, inactive is 3; pending has no getter.
 */
public final class ResultCodes {
    public static final ResultCodes instance = new ResultCodes();

    private static int activeCode = 1;

    private static int pendingCode = 2;

    private static int inactiveCode = 3;

    public final int getActiveCode() {
        return activeCode;
    }

    public final int getInactiveCode() {
        return inactiveCode;
    }

    // The page that shows the user's purchases (the active screen).
    public static int premiumPage() {
        return activeCode;
    }

    // The page that lists the subscription plans (the inactive screen).
    public static int featuresPage() {
        return inactiveCode;
    }

    private ResultCodes() {
    }
}
