/*
 * Drives the main activity under Robolectric against test data built by BudgetsTestSupport, then
 * checks the drawer rows, the pages and intents those rows start, sign-out, the forced-update
 * dialog and the pickers of the expense form. Each test builds its data first and then calls
 * main(), which sets the activity up, runs the main looper until idle and drains the activities
 * the start launched. Because of that drain, a later getNextStartedActivity sees only what the
 * test itself triggered. Pages opened from the drawer are checked by building DashboardActivity
 * from the captured intent.
 */
package com.welrotor.diamondcoming.isavemoneygo.dashboard;

import static com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport.inRow;
import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsActiveFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport;
import com.welrotor.diamondcoming.isavemoneygo.budget.ConfigureBudgetFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.LabelsFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewExpense;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import helpserver.HelpContentServer;

/**
 * The main screen's drawer, the pages it opens, sign-out, what the start's listeners feed the forms,
 * and the force-update answer of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class, qualifiers = "h2000dp")
public class MainScreenTest {

    @After
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static MainActivity main() {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // the start posted to the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The empty loop body is intended: each getNextStartedActivity call removes one started
        // intent from the shadow's queue, so the loop ends once the queue is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened is not part of the test
        }
        return main;
    }

    private static RecyclerView drawer(MainActivity main) {
        return main.findViewById(R.id.recycler_view);
    }

    /**
     * Only children currently attached to the RecyclerView are read, so rows outside the laid-out
     * area would be missed; the class's h2000dp qualifier gives a tall screen that keeps more rows
     * attached. Rows without an R.id.title view are skipped.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * inRow finds the drawer row whose R.id.title text equals title, and PageHost.tap taps it;
     * idle() then lets the click's posted work run before the caller asserts.
     */
    private static void tapRow(MainActivity main, String title) {
        PageHost.tap(drawer(main), inRow(drawer(main), title, R.id.title));
        idle();
    }

    @Test
    public void theDrawerListsItsSectionsAndTheRecentBudgetsAndARecentBudgetOpensOnTheHomePage() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        Budget june = data.budget("June");
        Budget july = data.budget("July");
        Budget august = data.budget("August");
        data.preferences.setSelectedBudget(june.gid);
        // Recent budgets are stored as one string: each entry is the name, [ID] and the gid, with
        // [BUDGET] between entries, here June first, then July and August.
        data.preferences.setRecentBudget("June[ID]" + june.gid + "[BUDGET]July[ID]" + july.gid + "[BUDGET]August[ID]" + august.gid);
        MainActivity main = main();

        List<String> titles = titles(drawer(main));
        assertTrue(titles.toString(), titles.containsAll(List.of("Switch budget", "July", "August", "New budget",
                "Active and archived budgets", "Activities", "Money", "Help")));
        assertFalse("the open budget is not repeated", titles.contains("June"));

        // Tapping July makes it current and moves it to the front of the recent string, which
        // brings June back into the drawer because June is no longer the open budget.
        tapRow(main, "July");
        assertEquals(july.gid, data.preferences.getCurrentId());
        assertTrue(data.preferences.getRecentBudget().startsWith("July[ID]" + july.gid));
        assertTrue(titles(drawer(main)).contains("June"));
        assertEquals("July", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHomePageOfABudgetWithAnIncomeAndAnExpenseDraws() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        data.preferences.setCurrency("en_US");
        // Creating the account signs a user in; idle() lets that finish before the budget data is
        // written.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("home-" + UUID.randomUUID() + "@example.com", "secret1");
        idle();
        Budget june = data.budget("June");
        Category food = data.category(june, "Food", 300);
        data.expense(food, "Market", 120);
        data.income(june, "Salary", 1000);
        data.preferences.setSelectedBudget(june.gid);
        MainActivity main = main();

        View screen = main.getWindow().getDecorView();
        // With NATIVE graphics mode, drawing the whole decor view into a bitmap runs the real
        // drawing code of every view on the screen, so an exception in any view's drawing fails
        // the test.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        RecyclerView home = main.findViewById(R.id.listBudgets);
        // The only expense is 120, and with currency en_US the spent total formats as $120.00.
        assertEquals("$120.00", ((TextView) home.findViewById(R.id.spent_value)).getText().toString());
        // The Food row shows what is left of its plan: 300 planned minus 120 spent gives $180.00.
        assertEquals("$180.00", ((TextView) inRow(home, "Food", R.id.budgetValue)).getText().toString());
    }

    @Test
    public void aDrawerItemOpensThePageItsCodeNames() {
        new BudgetsTestSupport();
        MainActivity main = main();

        tapRow(main, "Active and archived budgets");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), page.getComponent().getClassName());
        // The default of -1 makes a missing PAGE_TO_OPEN extra fail the check instead of passing
        // unnoticed.
        assertEquals(4, page.getIntExtra(DashboardActivity.PAGE_TO_OPEN, -1));

        // Building DashboardActivity from the captured intent checks the other half: that page
        // code 4 places BudgetsActiveFragment in R.id.main_content.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, page).setup().get();
        idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof BudgetsActiveFragment);
    }

    @Test
    public void theLabelsRowOpensTheLabelsPage() {
        new BudgetsTestSupport();
        MainActivity main = main();

        tapRow(main, "Labels");
        Intent page = shadowOf(main).getNextStartedActivity();
        // Page code 335 must lead DashboardActivity to LabelsFragment and to the toolbar title
        // Labels.
        assertEquals(335, page.getIntExtra(DashboardActivity.PAGE_TO_OPEN, -1));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, page).setup().get();
        idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof LabelsFragment);
        assertEquals("Labels", dashboard.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void signingOutFromTheDrawerOpensTheLoginScreen() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sign-out-" + UUID.randomUUID() + "@example.com", "secret1");
        idle();
        data.preferences.setSelectedBudget(data.budget("June").gid);
        MainActivity main = main();

        main.onNavigationDrawerItemSelected(340, null);   // the drawer's "Sign out" row
        idle();

        // Sign-out clears the auth user and sets the current budget id to an empty string, then
        // finishes the main activity and starts the login screen on its LOGIN page.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", data.preferences.getCurrentId());
        assertTrue(main.isFinishing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginSignupActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LOGIN", login.getStringExtra("GOTO_PAGE"));
    }

    @Test
    public void aVersionTheForceUpdateServerListsShowsTheUpdateDialog() throws Exception {
        new BudgetsTestSupport();
        // The temporary folder holds force_update.json, a JSON array of version strings;
        // HelpContentServer serves that folder while the try block runs and is closed when it
        // ends.
        File folder = Files.createTempDirectory("force-update").toFile();
        Files.writeString(new File(folder, "force_update.json").toPath(), "[\"6.6.1\", \"6.6.2\"]");
        try (HelpContentServer server = HelpContentServer.start(RuntimeEnvironment.getApplication(), folder)) {
            MainActivity main = main();
            String title = main.getString(R.string.update_required_title);
            // The server's answer comes in asynchronously, so the loop polls: at most 100 rounds
            // of a 50 ms sleep followed by idle(), about five seconds, stopping as soon as the
            // dialog shows.
            for (int i = 0; i < 100 && !updateDialogShows(title); i++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(updateDialogShows(title));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.update_required_description), shadowOf(dialog).getMessage().toString());
            // A dialog that is not cancelable cannot be dismissed with back or an outside tap.
            assertFalse(shadowOf(dialog).isCancelable());
        }
    }

    /**
     * True only when the latest AlertDialog the shadow recorded is showing and its title equals
     * the given text; String.valueOf turns a null title into a string so equals can still be
     * called.
     */
    private static boolean updateDialogShows(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    @Test
    public void theConfigurePageShowsItsSaveButtonAndStretchesAPeriodShorterThanAWeek() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        Budget june = data.budget("June");
        data.preferences.setSelectedBudget(june.gid);
        // Opens DashboardActivity directly with page code 102 and an empty Bundle under
        // DATA_TO_PASS, the page that holds ConfigureBudgetFragment.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(DashboardActivity.PAGE_TO_OPEN, 102).putExtra(DashboardActivity.DATA_TO_PASS, new Bundle());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, page).setup().get();
        idle();
        Menu menu = ((Toolbar) dashboard.findViewById(R.id.my_awesome_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_save).isVisible());
        assertFalse(menu.findItem(R.id.action_settings).isVisible());

        ConfigureBudgetFragment configure = (ConfigureBudgetFragment) dashboard.getSupportFragmentManager()
                .findFragmentById(R.id.main_content);
        // Clicking the start date opens the date picker; the next line gives the picker's answer
        // by calling onDateSet directly.
        configure.requireView().findViewById(R.id.startDate).performClick();
        idle();
        configure.onDateSet(null, 2024, 5, 28);   // the picker's answer: 28 June, two days before the end
        // A start two days before the end would leave a budget shorter than a week, so the
        // fragment shows this toast and, as the save below proves, stretches the period instead of
        // rejecting it.
        assertEquals("A budget lasts at least one week.", ShadowToast.getTextOfLatestToast());
        shadowOf(dashboard).clickMenuItem(R.id.action_save);
        idle();

        Budget stored = data.budgets().get(0);
        assertTrue(stored.start_date > june.start_date);
        // After save the stored period lasts 7 * 86400 - 5 = 604795 seconds, and its start now
        // lies later than June's original start.
        assertEquals(7 * 86400 - 5, stored.end_date - stored.start_date);
    }

    @Test
    public void theExpenseFormsPickersListThePayeesAndAccountsTheStartLoaded() {
        BudgetsTestSupport data = new BudgetsTestSupport();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("pickers-" + UUID.randomUUID() + "@example.com", "secret1");
        idle();
        Payee grocer = new Payee();
        grocer.user_gid = data.user;
        grocer.name = "Grocer";
        new FbPayee(data.db).write(grocer);
        Account wallet = new Account();
        wallet.user_gid = data.user;
        wallet.name = "Wallet";
        new FbAccount(data.db).write(wallet);
        // idle() lets the Firestore writes finish before main() runs, so the listeners the start
        // sets up find the payee and the account.
        idle();
        main();

        // The form receives only the June budget's gid; its payee and account choices come from
        // what the start loaded.
        Bundle args = new Bundle();
        args.putString("budgetGid", data.budget("June").gid);
        NewExpense form = NewExpense.newInstance(args);
        PageHost host = PageHost.show(form);
        assertEquals(List.of("Grocer"), pickerChoices(host, form, R.id.pick_payee));
        assertEquals(List.of("Wallet"), pickerChoices(host, form, R.id.pick_account));
    }

    /**
     * Clicks a picker button, finds the dialog fragment tagged picker, and reads every adapter
     * item as a ComboBoxItem name; a null adapter yields an empty list. Dismissing afterwards
     * means no picker fragment remains for the next call, which looks up the same tag.
     */
    private static List<String> pickerChoices(PageHost host, NewExpense form, int picker) {
        form.requireView().findViewById(picker).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("picker");
        ListView choices = ((AlertDialog) dialog.getDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; choices.getAdapter() != null && i < choices.getAdapter().getCount(); i++) {
            names.add(((ComboBoxItem) choices.getAdapter().getItem(i)).getName());
        }
        dialog.dismiss();
        idle();
        return names;
    }
}
