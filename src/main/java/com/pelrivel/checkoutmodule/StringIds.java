/*
 * Gives the checkout dialogs' string resources constant names. Each field copies its id from the
 * generated R class of this package, which needs no import.
 */
package com.pelrivel.checkoutmodule;

/**
 * Strings the checkout dialogs show.
 */
public final class StringIds {
    public static final int unlock_unlimited_budget = R.string.unlock_unlimited_budget;
    public static final int unlock_import_csv = R.string.unlock_import_csv;
    public static final int unlock_fullexport_csv = R.string.unlock_fullexport_csv;
    public static final int unlock_recurring_transaction = R.string.unlock_recurring_transaction;
    public static final int unlock_restore_backup = R.string.unlock_restore_backup;
    public static final int unlock_fingerprint = R.string.unlock_fingerprint;
    public static final int unlock_pin_feature = R.string.unlock_pin_feature;
    public static final int original_price_label = R.string.original_price_label;
    public static final int discount_label = R.string.discount_label;

    /**
     * The private constructor keeps this a holder of constants that cannot be instantiated from
     * outside.
     */
    private StringIds() {
    }
}
