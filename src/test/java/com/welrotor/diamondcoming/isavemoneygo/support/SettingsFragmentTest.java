/*
 * Robolectric tests of SettingsFragment and of the Preferences document. Before each test, a fresh
 * random user id is stored in MyPreferences, and a preferences document built from the local
 * values is written to Firestore under that id. storedDocument then reads back what the page
 * persisted. Page tests show the fragment in PageHost and click its rows; the PIN tests also build
 * SplashActivity to see which activity a start leads to.
 */
package com.welrotor.diamondcoming.isavemoneygo.support;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrivel.pinprotect.ScreenLockActivity;
import com.pelrivel.checkoutmodule.PreferenceStore;
import com.pelrivel.pinprotect.EnablePinActivity;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.SplashActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.models.Preferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.UUID;

/** The settings page (drawer 336): a change is kept locally and in the preferences document; night mode; the PIN row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class SettingsFragmentTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private MyPreferences preferences;
    private String uid;

    /**
     * The random id keeps each test's preferences document separate. idle() lets the write finish
     * before the test runs.
     */
    @Before
    public void userWithAPreferencesDocument() {
        preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        uid = UUID.randomUUID().toString();
        preferences.setUserIdentifier(uid);
        Preferences document = new Preferences(preferences);
        document.readValuesFromPreferences();
        document.gid = uid;
        new FbPreferences(db).write(document);
        idle();
    }

    private Map<String, Object> storedDocument() {
        Object[] data = new Object[1];
        // A one-element array lets the listener hand the map out. The method returns null if the
        // read has not succeeded by the time idle() returns.
        db.collection(FbPreferences.PREFERENCES).document(uid).get().addOnSuccessListener(s -> data[0] = s.getData());
        idle();
        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) data[0];
        return map;
    }

    @Test
    public void aCurrencyPickedOnThePageIsStoredLocallyAndInThePreferencesDocument() {
        PageHost host = PageHost.show(SettingsFragment.newInstance());
        host.findViewById(R.id.settings_currency).performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int canada = -1;
        // Finds the currency row whose label starts with Canada.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith("Canada")) canada = i;
        }
        shadowOf(list).performItemClick(canada);
        idle();

        // The pick is stored as the locale code en_CA both in MyPreferences and in the document,
        // and the row shows the full label.
        assertEquals("en_CA", preferences.getCurrency());
        assertEquals("en_CA", storedDocument().get("currency"));
        assertEquals("Canada - Canadian Dollar (CAD)",
                ((TextView) host.findViewById(R.id.settings_currency_value)).getText().toString());
    }

    @Test
    public void theExpenseSwipeHintIsKeptUnderItsOwnNameInThePreferencesDocument() {
        // The expense flag must map to prefLearnedSwipeExpense, independent of the category flag.
        preferences.setLearnedWipeExpense(true);
        Preferences document = new Preferences(preferences);
        document.readValuesFromPreferences();
        java.util.HashMap<String, Object> map = document.toMap();
        assertEquals(true, map.get("prefLearnedSwipeExpense"));
        assertEquals(false, map.get("prefLearnedSwipeCategory"));

        // The local flag is cleared first, so the later true proves that saveValuesToPreferences
        // wrote the map's value back.
        preferences.setLearnedWipeExpense(false);
        document.saveValuesToPreferences(map);
        assertTrue(preferences.didLearnedWipeExpense());
        assertFalse(preferences.didLearnedWipeCategory());
    }

    @Test
    public void nightModeIsStoredAndApplied() {
        PageHost host = PageHost.show(SettingsFragment.newInstance());
        // Each click toggles both the stored flag and the AppCompatDelegate default mode.
        host.findViewById(R.id.switch_night_mode).performClick();
        assertTrue(preferences.isNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        host.findViewById(R.id.switch_night_mode).performClick();
        assertFalse(preferences.isNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void turningThePinOffLetsTheNextStartGoStraightIn() {
        preferences.setOnboarded(true);
        preferences.setPINCode("4711");
        // On success Firebase also signs the new account in, so the following start runs with a
        // signed-in user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(uid + "@example.com", "secret1");
        idle();
        // While a PIN is set, a start must lead to ScreenLockActivity.
        assertEquals(ScreenLockActivity.class.getName(), nextAfterStart());

        PageHost host = PageHost.show(SettingsFragment.newInstance());
        SwitchCompat pin = host.findViewById(R.id.switch_pin_lock);
        assertTrue(pin.isChecked());
        // Switching the row off must clear the PIN to an empty string, after which a start leads
        // to MainActivity.
        pin.performClick();

        assertEquals("", preferences.getPINCode());
        assertEquals(MainActivity.class.getName(), nextAfterStart());
    }

    /**
     * Builds a new SplashActivity on every call and returns the class name of the activity it
     * started. Throws NullPointerException if it started none.
     */
    private static String nextAfterStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void thePinRowOpensThePinSetUpForAPremiumUser() {
        // With premium set, clicking the PIN row must launch EnablePinActivity.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("pref_user_premium", true);
        PageHost host = PageHost.show(SettingsFragment.newInstance());
        host.findViewById(R.id.switch_pin_lock).performClick();
        idle();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(EnablePinActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutPremiumThePinRowOffersTheUpgradeInstead() {
        PageHost host = PageHost.show(SettingsFragment.newInstance());
        SwitchCompat pin = host.findViewById(R.id.switch_pin_lock);
        pin.performClick();
        idle();

        // Without premium, nothing is launched, the switch ends unchecked and the upgrade dialog
        // fragment is present.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(pin.isChecked());
        SettingsFragment page = (SettingsFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("askUpgradeDialog"));
    }
}
