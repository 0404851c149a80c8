/*
 * Tests the home-screen widget under Robolectric. Setup signs up a new user and builds a budget
 * with one category. It then saves two expenses (12.50 and 7.50) and one income (1000) through the
 * real forms, and creates a widget instance with the shadow AppWidgetManager. configureAndUpdate
 * turns both totals on in the configure activity, checks the activity's result, broadcasts an
 * update and returns the rendered widget view for the tests to read. A premium flag, when it is
 * written to PreferenceStore before the update, decides whether totals or the free text are shown.
 */
package com.welrotor.diamondcoming.isavemoneygo.tools.widgets;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.pelrivel.checkoutmodule.PreferenceStore;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewExpense;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewIncome;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Set;
import java.util.UUID;

/** The home-screen widget: configured, updated with today's totals, its buttons opening the forms. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Robolectric resets the application between tests, so each test starts with no premium flag
     * and no widgets.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow is used to create the widget instance and to read back the view built from its
     * last RemoteViews.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Id of the instance made in setup; it is passed to the configure activity and used to look up
     * the view.
     */
    private int widget;

    /** A signed-in user who adds two expenses and an income today through the expense and income forms. */
    @Before
    public void signedInUserWithTodaysEntries() {
        // A random address makes each run sign up a new user rather than reuse an existing one.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret1");
        BudgetsTestSupport data = new BudgetsTestSupport();
        // Totals are formatted for this locale; "en_US" gives the "$1,234.50" form checked in
        // CurrencyFormatTest.
        data.preferences.setCurrency("en_US");
        Budget budget = data.budget("June");
        Category food = data.category(budget, "Food", 300);
        // The two expenses sum to 12.50 + 7.50 = 20.00, expected as "-$20.00".
        add(NewExpense.newInstance(args("category", food.gid, "budgetGid", budget.gid)), "Market", "12.50");
        add(NewExpense.newInstance(args("category", food.gid, "budgetGid", budget.gid)), "Bakery", "7.50");
        // Expected on the widget as "+$1,000.00", with a plus sign and a thousands comma.
        add(NewIncome.newInstance(args("budgetGid", budget.gid)), "Salary", "1000");
        // Registers an instance of the provider with the widget layout and returns its id.
        widget = widgets.createWidget(ISaveMoneyAppWidgetProvider.class, R.layout.isavemoney_appwidget);
        idle();
    }

    /**
     * Reads the arguments as key, value pairs: args("budgetGid", "b1") puts one string. An odd
     * count throws ArrayIndexOutOfBoundsException at keyValues[i + 1].
     */
    private static Bundle args(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return bundle;
    }

    /** Fills in and saves a new expense or income form. */
    private static void add(BaseFragment form, String title, String amount) {
        // The form must be shown first, because requireView throws while the fragment has no view.
        PageHost.show(form);
        ((EditText) form.requireView().findViewById(R.id.title)).setText(title);
        ((EditText) form.requireView().findViewById(R.id.amount)).setText(amount);
        // Saving goes through the same menu handler as a tap on the toolbar save action.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    /** The user turns both totals on in the configure screen; then the widget is updated. */
    private View configureAndUpdate() {
        // The widget id travels as the standard extra, the way the launcher starts a configure
        // activity.
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        AppWidgetConfigureActivity activity = Robolectric.buildActivity(AppWidgetConfigureActivity.class, configure).setup().get();
        ((Switch) activity.findViewById(R.id.show_expense)).setChecked(true);
        ((Switch) activity.findViewById(R.id.show_income)).setChecked(true);
        activity.findViewById(R.id.save_button).performClick();
        // A configure activity has to return RESULT_OK with the same widget id, or the launcher
        // drops the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widget, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Collects every id registered for the provider; here only the one from setup.
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, ISaveMoneyAppWidgetProvider.class));
        // An explicit update broadcast, the same intent the system sends, makes the provider
        // redraw with the saved settings.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, ISaveMoneyAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        idle();
        return widgets.getViewFor(widget);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aPremiumUserSeesTodaysTotals() {
        // Written before configureAndUpdate so that the update reads the premium state.
        new PreferenceStore(app).putBoolean("pref_user_premium", true);
        View view = configureAndUpdate();
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_content).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.free_member).getVisibility());
        assertEquals("-$20.00", text(view, R.id.total_expenses));
        assertEquals("+$1,000.00", text(view, R.id.total_incomes));
        // Compared as sets because the test does not fix the order of the recent titles; they are
        // split on ", ".
        assertEquals(Set.of("Market", "Bakery", "Salary"), Set.of(text(view, R.id.recents_items).split(", ")));
    }

    @Test
    public void aFreeUserSeesTheFreeText() {
        // No premium flag is written here, so the free text is expected in place of the totals.
        View view = configureAndUpdate();
        assertEquals(View.GONE, view.findViewById(R.id.widget_content).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.free_member).getVisibility());
    }

    @Test
    public void theButtonsOpenTheExpenseAndIncomeForms() {
        // Uses the view as created in setup, with no configure step or update, so the buttons must
        // already work on the first layout.
        View view = widgets.getViewFor(widget);
        view.findViewById(R.id.add_expense).performClick();
        // getNextStartedActivity removes the oldest started intent, so the second call below
        // returns the income one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("new_expense", started.getStringExtra("WIDGET"));

        view.findViewById(R.id.add_income).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("new_income", started.getStringExtra("WIDGET"));
    }
}
