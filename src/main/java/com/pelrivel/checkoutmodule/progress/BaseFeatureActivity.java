package com.pelrivel.checkoutmodule.progress;

import com.pelrivel.checkoutmodule.base.CheckoutHostActivity;

/**
 * Checkout host whose pages are picked by state code: every progress report shows the page for
 * that state.
 */
public abstract class BaseFeatureActivity extends CheckoutHostActivity {

    /**
     * Shows the page for a state code; onProgress calls it on every report.
     */
    public abstract void showFeatureFragment(int state);

    @Override
    public void onProgress(int state) {
        showFeatureFragment(state);
    }
}
