/*
 * Holds seven distinct int codes, 1 to 7, as public constants.
 */
package com.welrotor.diamondcoming.isavemoneygo.gateways;

public final class AppProFeatures {

    public  static final int UNLIMITED_BUDGETS = 1;
    public static final int IMPORT_CSV_FILE = 2;
    public static final int EXPORT_CSV_FILE= 3;
    public static final int RECURRING_TRANSACTIONS = 4;
    public static final int BACKUP_FEATURE = 5;
    public static final int FINGERPRINT_UNLOCK = 6;
    public static final int PIN_SCREEN_UNLOCK = 7;

    /**
     * This is the only object, because the constructor is private; it carries no state, since
     * every constant is static.
     */
    public final static AppProFeatures INSTANCE = new AppProFeatures();

    private AppProFeatures(){

    }
}
