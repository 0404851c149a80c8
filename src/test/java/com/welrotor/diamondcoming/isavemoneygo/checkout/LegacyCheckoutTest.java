/*
 * Checks that the unlock screen shows the store price on its buy button and that a purchase ends
 * without unlocking anything. The test stores a random user identifier and has Robolectric hand
 * back a plain Binder when the app binds to the store's billing component. It then builds the
 * activity, polls until the button label carries a price, and clicks it. After waiting for the
 * logged purchase response, it checks that the licence is still free and that the screen neither
 * finishes nor starts another activity.
 */
package com.welrotor.diamondcoming.isavemoneygo.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.widget.Button;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The legacy checkout on the store's billing service (stand-in: nothing bought, a buy is cancelled). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class LegacyCheckoutTest {

    /**
     * Polls the condition up to 200 times. Each round advances the main looper by 50 ms of looper
     * time and sleeps 25 ms of real time so background work can post its results. That allows at
     * most 10 seconds of looper time and 5 seconds of sleep; if the condition still fails, the
     * final assertion fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTheStorePriceAndABuyEndsUnpaid() throws Exception {
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        preferences.setUserIdentifier(UUID.randomUUID().toString());
        // Registers the Binder as the service returned for this component name, so the screen's
        // billing connection succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder());

        UnlockFeaturesActivity screen = Robolectric.buildActivity(UnlockFeaturesActivity.class).setup().get();
        Button buy = screen.findViewById(R.id.upgrade_now);
        // The label changes only after the price arrives asynchronously, so the test waits for the
        // "($" prefix before checking the whole text.
        waitFor(() -> buy.getText().toString().startsWith("($"));
        assertEquals("($4.99) Buy now", buy.getText().toString());

        buy.performClick();
        // The result of the click is visible only through this log tag, so the test waits for that
        // exact message rather than for a change in the UI.
        waitFor(() -> ShadowLog.getLogsForTag("in_app_billing_ex").stream()
                .anyMatch(log -> log.msg.equals("DoPurchase() - buyIntentBundle RESPONSE_CODE1")));
        // Drains the remaining main-thread tasks so any reaction to the response has run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("free", preferences.getLicence());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
