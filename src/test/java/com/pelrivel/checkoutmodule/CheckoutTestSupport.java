package com.pelrivel.checkoutmodule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.pelrivel.checkoutmodule.billing.BillingRepository;
import com.pelrivel.checkoutmodule.billingrepo.localdb.LocalBillingDb;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** Waits for the billing and licence calls, which answer on other threads, and resets their singletons. */
final class CheckoutTestSupport {
    private CheckoutTestSupport() {
    }

    /**
     * Polls up to 200 rounds. Each round runs 50 ms of main-looper time, then sleeps 25 ms of real
     * time so other threads can post their answers. That is about 5 s of real sleep before the
     * final check.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** True once the licence server's answer (here: its error path) was delivered. */
    static boolean licenceServerAnswered() {
        return ShadowLog.getLogsForTag("IsmLicencing").stream().anyMatch(log -> log.msg.startsWith("error "));
    }

    /**
     * Matches the exact logged request line, so a changed base address or log format makes this
     * return false.
     */
    static boolean licenceServerAsked(String function) {
        return ShadowLog.getLogsForTag("IsmLicencing").stream()
                .anyMatch(log -> log.msg.equals("Request: http://127.0.0.1:9/" + function));
    }

    /** The database and repository are process-wide singletons; each test gets a fresh app. */
    static void reset() throws Exception {
        // Purchases added by one test would otherwise still be returned to the next.
        BillingClient.clearTestPurchases();
        // Closes the old database before dropping the reference, so the next test opens a new
        // instance instead of reusing it.
        Field db = LocalBillingDb.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) ((LocalBillingDb) db.get(null)).close();
        db.set(null, null);
        Field repository = BillingRepository.Companion.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(BillingRepository.companion, null);
    }
}
