/*
 * Helpers that let the account tests write and read Firestore data and drive fragments and
 * activities without real touches. Every write or read is followed by PageHost.idle so the
 * Firestore callbacks run on the main looper before the helper returns. Reads collect results into
 * a list filled by that callback, so the list stays empty if the callback reports an error. The UI
 * helpers find views by id, fire menu items, click picker dialog items and row views, and build
 * the activity that a tap starts.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.UUID;

/** Shared steps of the accounts, payees, payers and transfer tests. */
final class AccountsTestSupport {
    /**
     * One Firestore instance shared by every test; tests are kept apart by freshUser's random id,
     * not by clearing data.
     */
    static final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Seconds in a day; transaction and insert dates are epoch seconds.
     */
    static final long DAY = 86400;

    private AccountsTestSupport() {
    }

    /** Signs a fresh user in the preferences, so each test sees only its own data. */
    static String freshUser() {
        // A random UUID each call, so no two tests share a user id.
        String user = UUID.randomUUID().toString();
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(user);
        return user;
    }

    /**
     * Epoch milliseconds divided by 1000 and truncated, e.g. 5,999 ms gives 5 s.
     */
    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    static Account account(String user, String name, double balance) {
        Account account = new Account();
        account.user_gid = user;
        account.name = name;
        account.balance = balance;
        // Inserted ten days back, before the test transactions dated one or two days back;
        // narrowed to int for the model field.
        account.insert_date = (int) (nowSeconds() - 10 * DAY);
        new FbAccount(db).write(account);
        // Drains the write so the account exists before callers list or query it.
        idle();
        return account;
    }

    /**
     * Returns what the getAll callback delivered; an error leaves the list empty, which callers
     * see as no accounts.
     */
    static ArrayList<Account> storedAccounts(String user) {
        ArrayList<Account> found = new ArrayList<>();
        new FbAccount(db).getAll(user, new OnListOfEntryRead<Account>() {
            @Override public void onRead(ArrayList<Account> list) { found.addAll(list); }
            @Override public void onError(ISAError error) { }
        });
        idle();
        return found;
    }

    /**
     * A callback that discards every result, for writes whose effect the test checks by reading
     * back.
     */
    @SuppressWarnings("unchecked")
    static <T> OnEntryRead<T> ignore() {
        return new OnEntryRead<T>() {
            @Override public void onRead(T t) { }
            @Override public void onDelete(T t) { }
            @Override public void onError(ISAError e) { }
        };
    }

    /**
     * Sets the EditText's text directly, with no keyboard events.
     */
    static void type(BaseFragment form, int id, String text) {
        ((EditText) form.requireView().findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Calls the form's menu handler as the toolbar would, then idles so the save's writes and its
     * navigation finish.
     */
    static void save(BaseFragment form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    /** Opens the picker behind a field and chooses the item at this position. */
    static void pick(AppCompatActivity host, BaseFragment form, int field, String tag, int position) {
        // The field's click is expected to show a DialogFragment under the given tag; idle commits
        // that transaction before the lookup.
        form.requireView().findViewById(field).performClick();
        idle();
        DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    /** The row of the list whose name view shows this text. */
    static View rowNamed(RecyclerView list, String name) {
        // Only rows currently laid out as children are searched, so the wanted row must be on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.name))) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row's name in the list and starts the activity the tap asks for. */
    static <A extends Activity> A openRow(PageHost host, RecyclerView list, String name, Class<A> expected) {
        // If nothing was started, getNextStartedActivity returns null and the check below throws a
        // NullPointerException rather than the AssertionError.
        PageHost.tap(list, rowNamed(list, name).findViewById(R.id.name));
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        // Built from the captured intent so the activity gets the same extras; idle lets its first
        // loads complete.
        A activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the details' chart tab and returns the y values its page put on the chart with this id. */
    static float[] chartTab(Activity details, int chartId) {
        ((BottomNavigationView) details.findViewById(R.id.BottomNavigation)).setSelectedItemId(R.id.navigation_chart);
        // Selecting the chart tab loads the chart page; idle lets it put its data on the chart.
        idle();
        // Reads the first data set only; the y values come back in entry order.
        IDataSet<? extends Entry> set = ((Chart<?>) details.findViewById(chartId)).getData().getDataSetByIndex(0);
        float[] ys = new float[set.getEntryCount()];
        for (int i = 0; i < ys.length; i++) ys[i] = set.getEntryForIndex(i).getY();
        return ys;
    }
}
