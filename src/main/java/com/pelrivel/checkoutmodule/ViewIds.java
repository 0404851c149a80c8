/*
 * Gives the view ids the checkout screens look up constant names, each copied from the generated R
 * class of this package. The names keep each resource's own spelling and mix camelCase with
 * underscores. For example, close_button and closeButton are two separate ids, so picking the
 * wrong spelling finds a different view or none.
 */
package com.pelrivel.checkoutmodule;

/**
 * View ids the checkout screens look up.
 */
public final class ViewIds {
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int upgrade_message = R.id.upgrade_message;
    public static final int upgrade_button = R.id.upgrade_button;
    public static final int deny_button = R.id.deny_button;
    public static final int unlock_button = R.id.unlock_button;
    public static final int close_button = R.id.close_button;
    public static final int accept_button = R.id.accept_button;
    public static final int decline_button = R.id.decline_button;
    public static final int discount_text = R.id.discount_text;
    public static final int original_price_text = R.id.original_price_text;
    public static final int header_text = R.id.header_text;
    public static final int badge_text = R.id.badge_text;
    public static final int purchase_list = R.id.purchase_list;
    public static final int back_button = R.id.back_button;
    public static final int purchase_time = R.id.purchase_time;
    public static final int order_id = R.id.order_id;
    public static final int status_icon = R.id.status_icon;
    public static final int closeButton = R.id.closeButton;
    /**
     * firstPlan to thirdPlan and firstPrice to thirdPrice form three numbered pairs of ids.
     */
    public static final int firstPlan = R.id.firstPlan;
    public static final int secondPlan = R.id.secondPlan;
    public static final int thirdPlan = R.id.thirdPlan;
    public static final int firstPrice = R.id.firstPrice;
    public static final int secondPrice = R.id.secondPrice;
    public static final int thirdPrice = R.id.thirdPrice;

    /**
     * The private constructor keeps this a holder of constants that cannot be instantiated from
     * outside.
     */
    private ViewIds() {
    }
}
