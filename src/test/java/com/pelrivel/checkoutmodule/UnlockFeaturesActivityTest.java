/*
 * Drives the unlock-features screen through its plans, licence-key and promo-code paths, and
 * checks that none of them makes the user premium. Each test builds the activity with Robolectric
 * and waits, through the shared waitFor helper, on prices or fragments that arrive asynchronously.
 * It then clicks views and inspects fragments, dialogs, stored preferences and the premium check.
 * The subscription page shows first; calling onProgress with 0 swaps in the upgrade page, which
 * hosts the licence-key and promo-code dialogs as child fragments.
 */
package com.pelrivel.checkoutmodule;

import static com.pelrivel.checkoutmodule.CheckoutTestSupport.licenceServerAsked;
import static com.pelrivel.checkoutmodule.CheckoutTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelrivel.checkoutmodule.dialog.LicenceKeyDialog;
import com.pelrivel.checkoutmodule.ui.SubscriptionFragment;
import com.pelrivel.checkoutmodule.ui.UpgradeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnlockFeaturesActivityTest {

    @After
    public void tearDown() throws Exception {
        // Clears test purchases and the billing database and repository after every test.
        CheckoutTestSupport.reset();
    }

    @Test
    public void opensOnThePlansWithTheStorePricesAndABuyEndsUnpaid() {
        UnlockFeaturesActivity activity = Robolectric.buildActivity(UnlockFeaturesActivity.class).setup().get();
        assertTrue(page(activity) instanceof SubscriptionFragment);
        TextView monthly = activity.findViewById(ViewIds.firstPrice);
        TextView yearly = activity.findViewById(ViewIds.secondPrice);
        TextView twoYears = activity.findViewById(ViewIds.thirdPrice);
        // The prices fill in only after the store's product details arrive, so all three must be
        // non-empty before they are compared.
        waitFor(() -> monthly.getText().length() > 0 && yearly.getText().length() > 0 && twoYears.getText().length() > 0);
        // each plan's own price, as the store's product file lists it
        assertEquals("$1.99", monthly.getText().toString());
        assertEquals("$14.99", yearly.getText().toString());
        assertEquals("$24.99", twoYears.getText().toString());

        activity.findViewById(ViewIds.firstPlan).performClick();
        // The buy click records the order in preferences; waiting on that flag shows that the
        // purchase flow ran even though nothing was paid.
        waitFor(() -> new PreferenceStore(activity).getBoolean("pref_order_registered", false));

        assertFalse(PremiumChecker.isPremiumUser(activity));
        // No active subscription results, so the page stays on the plans.
        assertTrue(page(activity) instanceof SubscriptionFragment);
    }

    @Test
    public void aLicenceKeyOfTheWrongFormIsRefusedAndOneOfTheRightFormByTheLicenceServer() {
        UnlockFeaturesActivity activity = Robolectric.buildActivity(UnlockFeaturesActivity.class).setup().get();
        activity.onProgress(0); // any state but active/inactive shows the upgrade page
        waitFor(() -> page(activity) instanceof UpgradeFragment);
        Fragment upgrade = page(activity);
        // The check-licence button opens a dialog tagged OrderNotFoundDialog in the upgrade page's
        // child fragment manager; the test waits for that tag and then checks the dialog's type.
        upgrade.getView().findViewById(R.id.check_licence_button).performClick();
        waitFor(() -> upgrade.getChildFragmentManager().findFragmentByTag("OrderNotFoundDialog") != null);
        Dialog dialog = ((DialogFragment) upgrade.getChildFragmentManager().findFragmentByTag("OrderNotFoundDialog")).getDialog();
        assertTrue(upgrade.getChildFragmentManager().findFragmentByTag("OrderNotFoundDialog") instanceof LicenceKeyDialog);

        // The manual button switches the dialog to typed entry. A code without the expected prefix
        // is refused locally: the field gets the prefix error and no androidCheckUserOrder request
        // is logged.
        dialog.findViewById(R.id.manualButton).performClick();
        ((EditText) dialog.findViewById(R.id.codeInput)).setText("1234-5678-9012-34567");
        dialog.findViewById(R.id.submitButton).performClick();
        assertEquals(activity.getString(R.string.error_licence_prefix), ((EditText) dialog.findViewById(R.id.codeInput)).getError().toString());
        assertFalse(licenceServerAsked("androidCheckUserOrder"));
        ((EditText) dialog.findViewById(R.id.codeInput)).setText("gpa.1234-5678-9012-34567");
        // The same digits with the lower-case gpa. prefix pass the local check and are sent to the
        // licence server.
        dialog.findViewById(R.id.submitButton).performClick();
        waitFor(CheckoutTestSupport::licenceServerAnswered);

        assertTrue(licenceServerAsked("androidCheckUserOrder"));
        // No answer reaches the dialog: it stays open, still waiting, and nothing is activated.
        assertTrue(dialog.isShowing());
        // The progress bar stays visible and no licence is stored, because the server's only
        // answer was the error path.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertNull(new PreferenceStore(activity).getString("pref_licence", null));
        assertFalse(PremiumChecker.isPremiumUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aPromoCodeSelectsItsOfferAndTheUserStaysFree() {
        UnlockFeaturesActivity activity = Robolectric.buildActivity(UnlockFeaturesActivity.class).setup().get();
        activity.onProgress(0);
        waitFor(() -> page(activity) instanceof UpgradeFragment);
        View upgrade = page(activity).getView();
        TextView buy = upgrade.findViewById(R.id.buy_button);
        // Once the product details have loaded, the buy button's text starts with the regular
        // price in parentheses; the promo button is clicked only after that.
        waitFor(() -> buy.getText().toString().startsWith("($4.99)"));
        upgrade.findViewById(R.id.promo_code_button).performClick();
        waitFor(() -> page(activity).getChildFragmentManager().findFragmentByTag("PromoCode") != null);
        Dialog dialog = ((DialogFragment) page(activity).getChildFragmentManager().findFragmentByTag("PromoCode")).getDialog();

        ((EditText) dialog.findViewById(R.id.promoInput)).setText("dl2000");
        // Typing the code alone updates the message view before apply is pressed.
        assertEquals(activity.getString(R.string.offer_message_premium), ((TextView) dialog.findViewById(R.id.messageView)).getText().toString());
        dialog.findViewById(R.id.applyButton).performClick();

        // After apply, the regular price line shows and the promo button is hidden, yet premium is
        // still off.
        assertEquals("Regular price: $4.99", ((TextView) upgrade.findViewById(R.id.price_text)).getText().toString());
        assertEquals(View.GONE, upgrade.findViewById(R.id.promo_code_button).getVisibility());
        assertFalse(PremiumChecker.isPremiumUser(activity));
    }

    /**
     * Returns whichever fragment currently fills the activity's container.
     */
    private static Fragment page(UnlockFeaturesActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }
}
