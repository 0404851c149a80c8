/*
 * Checks setting a PIN. Typing four digits asks for confirmation; typing the same four again
 * stores the PIN and finishes with RESULT_OK; a different confirmation is refused and nothing is
 * stored. The type helper, which the screen-lock tests share, clicks the digit buttons and then
 * advances the main looper.
 */
package com.pelrivel.pinprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnablePinActivityTest {

    @Test
    public void pinTypedTwiceIsStored() {
        EnablePinActivity activity = Robolectric.buildActivity(EnablePinActivity.class).setup().get();

        type(activity, 2, 5, 8, 0);
        assertEquals(activity.getString(PinStrings.confirmPin),
                ((TextView) activity.findViewById(PinIds.statusText)).getText().toString());
        type(activity, 2, 5, 8, 0);

        // The stored value is the typed digits, in order, as a string.
        assertEquals("2580", new PinPreferences(RuntimeEnvironment.getApplication()).getString("pref_pin_code", ""));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aMismatchedConfirmationIsRefused() {
        EnablePinActivity activity = Robolectric.buildActivity(EnablePinActivity.class).setup().get();

        type(activity, 2, 5, 8, 0);
        type(activity, 1, 1, 1, 1);

        assertEquals(activity.getString(PinStrings.pinsDoNotMatch),
                ((TextView) activity.findViewById(PinIds.statusText)).getText().toString());
        // The empty default shows that no PIN was saved.
        assertEquals("", new PinPreferences(RuntimeEnvironment.getApplication()).getString("pref_pin_code", ""));
        assertFalse(activity.isFinishing());
    }

    static void type(Activity activity, int... digits) {
        // Index d holds the button for digit d, so type(activity, 2, 5, 8, 0) clicks 2, 5, 8 and 0
        // in that order.
        int[] keys = {PinIds.digitButton0, PinIds.digitButton1, PinIds.digitButton2, PinIds.digitButton3,
                PinIds.digitButton4, PinIds.digitButton5, PinIds.digitButton6, PinIds.digitButton7,
                PinIds.digitButton8, PinIds.digitButton9};
        for (int d : digits) {
            activity.findViewById(keys[d]).performClick();
        }
        // 600 ms of looper time lets delayed work after the last digit run before the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
