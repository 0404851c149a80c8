/*
 * Tests backups under Robolectric with Firestore: the premium gate on the tools page, the backup
 * list with its restore and delete, restoring from a file, and wiping all data. For each test,
 * setup uses a new random user and writes one budget owned by that user, one category in it and
 * one expense in that category. requestBackup writes a backup_files entry. owned, backupFiles and
 * done read results back after idling the main looper. Screens are shown in a PageHost or built as
 * activities from the intents pages start. Dialogs are reached through ShadowDialog or the pages'
 * child fragment managers.
 */
package com.welrotor.diamondcoming.isavemoneygo.maintenance;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.android.gms.tasks.Task;
import com.pelrivel.checkoutmodule.PreferenceStore;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetPickerFragment;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayer;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUserFile;
import com.welrotor.diamondcoming.isavemoneygo.functions.backup.OnRestoreCompleted;
import com.welrotor.diamondcoming.isavemoneygo.functions.backup.RestoreBackupFunc;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.welrotor.diamondcoming.isavemoneygo.models.UserFile;
import com.welrotor.diamondcoming.isavemoneygo.support.ToolsFragment;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Backups are premium; the backup screen, the backup list with its restore, and wiping all data from the tools page, then restoring the backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class BackupTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Shared by setup and the premium tests to set the user identifier and email.
     */
    private final MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
    private String user;

    /**
     * Callbacks that drop every result; writes here are checked by reading Firestore back, not
     * through these.
     */
    private static <T> OnEntryRead<T> ignore() {
        return new OnEntryRead<T>() {
            @Override public void onRead(T entry) { }
            @Override public void onDelete(T entry) { }
            @Override public void onError(ISAError error) { }
        };
    }

    /**
     * Idles first so the task's listeners have run. getResult throws if the task failed or has not
     * completed, which fails the test at that call.
     */
    private <T> T done(Task<T> task) {
        idle();
        return task.getResult();
    }

    @Before
    public void aBudgetWithAnExpense() {
        user = UUID.randomUUID().toString();
        // A new random user per test keeps owned() and backupFiles() from seeing another test's
        // documents.
        preferences.setUserIdentifier(user);
        Budget budget = new Budget();
        // owner is the field owned() queries, so it must be the test user.
        budget.owner = user;
        budget.type = 1;
        budget.active = 1;
        budget.start_date = 1740787200L; // March 2025
        budget.end_date = 1743465540L;
        new FbBudget(db).write(budget, ignore());
        Category category = new Category();
        category.budget_gid = budget.gid;
        category.title = "Food";
        category.amount = 300;
        new FbCategory(db).write(category, ignore());
        Expense expense = new Expense();
        expense.budget_gid = budget.gid;
        expense.category_gid = category.gid;
        expense.user_gid = user;
        expense.title = "Groceries";
        expense.amount = 45.5;
        expense.transaction_date = 1741564800L;
        // The expense links to the budget and the category through their gids. The restore test
        // counts copies by budget_gid.
        new FbExpense(db).write(expense, ignore());
        // One idle after the three writes runs all their queued callbacks.
        idle();
    }

    private List<DocumentSnapshot> owned() {
        // Every budget whose owner is the test user, so after a restore both the original and any
        // copy count.
        return done(db.collection("budgets").whereEqualTo("owner", user).get()).getDocuments();
    }

    /** The backup screen's request: the backend then writes the file and marks the entry done. */
    private String requestBackup() {
        UserFile request = new UserFile();
        request.user_gid = user;
        request.name = "Backup of March";
        request.filename = "march.json";
        // The path embeds the user id. It is returned so the wipe test can pass it to doRestore.
        request.filePath = "backupIsaveMoneyGo/" + user + "/march.json";
        new FbUserFile(db).write(request, ignore());
        idle();
        return request.filePath;
    }

    @Test
    public void aFreeUserIsOfferedTheUpgradeAndAPremiumUserBacksUpOnTheBackupScreen() {
        // An email is set, but no premium flag yet, so the first tap meets the free-user path.
        preferences.setUserEmail("backup@example.com");
        PageHost host = PageHost.show(ToolsFragment.newInstance());
        host.findViewById(R.id.button_backup).performClick();
        idle();
        ToolsFragment page = (ToolsFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Without premium, the backup button shows an upgrade dialog as a child fragment and
        // starts no activity.
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("askUpgradeDialog"));
        assertNull(shadowOf(host).getNextStartedActivity());

        // With the premium flag set in PreferenceStore, the same button is expected to start
        // BackupActivity.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("pref_user_premium", true);
        host.findViewById(R.id.button_backup).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent the tools page started, so it carries the
        // extras a real launch would.
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class, next).setup().get();
        screen.findViewById(R.id.button_backup).performClick();
        idle();
        // Pressing backup on that screen is expected to leave one entry in its file list.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.filesList)).getAdapter().getItemCount());
    }

    @Test
    public void theUpgradeOfferComesBackWhenTheScreenIsRecreated() {
        preferences.setUserEmail("backup@example.com");
        ActivityController<PageHost> controller = PageHost.controlled(ToolsFragment.newInstance());
        controller.get().findViewById(R.id.button_backup).performClick();
        idle();
        // recreate rebuilds the activity, so the upgrade dialog must come back from saved state
        // under the same tag.
        controller.recreate();
        idle();
        ToolsFragment page = (ToolsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        Dialog offer = ((androidx.fragment.app.DialogFragment) page.getChildFragmentManager().findFragmentByTag("askUpgradeDialog")).requireDialog();
        // The restored dialog must still show the unlock-restore-backup message, not an empty or
        // default text.
        assertEquals(page.getString(R.string.unlock_restore_backup), ((TextView) offer.findViewById(R.id.upgrade_message)).getText().toString());
    }

    @Test
    public void aBackupIsListedWithItsDateAndRestoresTheBudget() {
        requestBackup();

        // The entry from requestBackup is the user's only backup, so the list should show exactly
        // one row.
        PageHost host = PageHost.show(BackupFilesFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.filesList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // getChildCount counts laid-out rows, so this also checks that the list was populated and
        // laid out by the time show returned.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Backup of March", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().length() > 0);

        // Restore first asks for confirmation; the positive button then starts
        // RestoreBackupActivity with the backup's intent.
        row.findViewById(R.id.restore_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent restore = shadowOf(host).getNextStartedActivity();
        assertEquals(RestoreBackupActivity.class.getName(), restore.getComponent().getClassName());

        RestoreBackupActivity screen = Robolectric.buildActivity(RestoreBackupActivity.class, restore).setup().get();
        RecyclerView budgets = screen.findViewById(R.id.restore_items);
        // The backup holds one budget, so the restore screen lists one item.
        assertEquals(1, budgets.getAdapter().getItemCount());
        screen.findViewById(R.id.restore_button).performClick();
        idle();

        List<DocumentSnapshot> owned = owned();
        // The restore adds a budget beside the original instead of replacing it: two owned
        // budgets, and a Groceries expense found in each.
        assertEquals(2, owned.size());
        int groceries = 0;
        for (DocumentSnapshot budget : owned) {
            QuerySnapshot expenses = done(db.collection("expenses").whereEqualTo("budget_gid", budget.getId()).get());
            for (DocumentSnapshot expense : expenses.getDocuments()) {
                if ("Groceries".equals(expense.getData().get("title"))) groceries++;
            }
        }
        assertEquals(2, groceries);
    }

    private List<DocumentSnapshot> backupFiles() {
        // Entries of the test user in backup_files, whatever other fields they hold.
        return done(db.collection("backup_files").whereEqualTo("user_gid", user).get()).getDocuments();
    }

    private void confirmDeletingTheFirstRow(PageHost host) {
        RecyclerView list = host.findViewById(R.id.filesList);
        // Only opens the delete confirmation; the caller decides when to confirm it.
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
    }

    @Test
    public void theBackupConfirmedIsTheOneDeletedThoughANewerOneArrivedMeanwhile() {
        requestBackup();
        PageHost host = PageHost.show(BackupFilesFragment.newInstance());
        // The confirmation is open before the newer entry arrives.
        confirmDeletingTheFirstRow(host);
        Map<String, Object> newer = new HashMap<>();
        newer.put("gid", "newer");
        newer.put("user_gid", user);
        newer.put("name", "Backup of April");
        newer.put("filePath", "backupIsaveMoneyGo/" + user + "/april.json");
        newer.put("active", 1);
        // insert_date is in seconds and 60 ahead of now, making this the newest entry.
        newer.put("insert_date", System.currentTimeMillis() / 1000 + 60);
        // Written straight to the collection rather than through FbUserFile, with gid equal to the
        // document id.
        db.collection("backup_files").document("newer").set(newer);
        idle();
        // The list picks up the new entry while the confirmation is still open.
        assertEquals(2, ((RecyclerView) host.findViewById(R.id.filesList)).getAdapter().getItemCount());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<DocumentSnapshot> left = backupFiles();
        // Only the April entry is left, so the deletion hit the backup whose row was tapped before
        // the list changed.
        assertEquals(1, left.size());
        assertEquals("Backup of April", left.get(0).getData().get("name"));
    }

    @Test
    public void aBackupMadeWhileAnotherScreenWasOnTopIsListedOnReturn() {
        requestBackup();
        ActivityController<PageHost> controller = PageHost.controlled(BackupFilesFragment.newInstance());
        // Pausing and stopping puts the host in the background before the new entry is written.
        controller.pause().stop();
        UserFile april = new UserFile();
        april.user_gid = user;
        april.name = "Backup of April";
        april.filePath = "backupIsaveMoneyGo/" + user + "/april.json";
        new FbUserFile(db).write(april, ignore());
        idle();
        // Restart then resume brings the screen back, and the list is expected to show both
        // entries.
        controller.restart().resume();
        idle();
        assertEquals(2, ((RecyclerView) controller.get().findViewById(R.id.filesList)).getAdapter().getItemCount());
    }

    @Test
    public void aDeleteThatAnswersAfterTheScreenIsLeftStillDeletes() {
        requestBackup();
        ActivityController<PageHost> controller = PageHost.controlled(BackupFilesFragment.newInstance());
        confirmDeletingTheFirstRow(controller.get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time, just until a ProgressDialog is the latest dialog.
        // At that point the delete has started but has not been let to finish.
        while (!(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog))
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        // The host is destroyed while the delete is in flight; the final idle lets its remaining
        // callbacks run.
        controller.pause().stop().destroy();
        idle();
        // The entry must be gone even though the screen was destroyed before the delete answered.
        assertEquals(0, backupFiles().size());
    }

    @Test
    public void aFileThatIsNotABackupIsRefused() throws Exception {
        // A temporary file holding non-JSON text; the restore screen takes the file's path from
        // the fullFilePath extra.
        java.io.File file = java.io.File.createTempFile("backup", ".json");
        java.nio.file.Files.write(file.toPath(), "oops".getBytes());
        Intent restore = new Intent().putExtra("fullFilePath", file.getPath());
        RestoreBackupActivity screen = Robolectric.buildActivity(RestoreBackupActivity.class, restore).setup().get();
        assertEquals(screen.getString(R.string.restore_not_a_backup), ((TextView) screen.findViewById(R.id.restore_message)).getText().toString());
        // The screen is expected to show the not-a-backup message and to keep the restore button
        // disabled.
        assertFalse(screen.findViewById(R.id.restore_button).isEnabled());
    }

    @Test
    public void wipingAllDataDeletesTheBudgetsWithAllTheirEntriesAndTheBackupBringsThemBack() {
        // The backup path is kept for the restore at the end, which runs without any screen.
        String backup = requestBackup();
        // The setup budget is the only one owned, so index 0 is that budget.
        String budget = owned().get(0).getId();
        Income income = new Income();
        income.budget_gid = budget;
        income.user_gid = user;
        income.title = "Salary";
        // The income is linked to the budget, while the payee, payer, account and transfer are
        // linked only to the user. This covers both kinds of link the wipe must follow.
        new FbIncome(db).write(income, ignore());
        Payee payee = new Payee();
        payee.user_gid = user;
        payee.name = "Grocer";
        new FbPayee(db).write(payee);
        Payer payer = new Payer();
        payer.user_gid = user;
        payer.name = "Employer";
        new FbPayer(db).write(payer);
        Account account = new Account();
        account.user_gid = user;
        account.name = "Wallet";
        new FbAccount(db).write(account);
        Transfer transfer = new Transfer();
        transfer.user_gid = user;
        transfer.from = account.gid;
        new FbTransfer(db).write(transfer);
        idle();
        PageHost host = PageHost.show(ToolsFragment.newInstance());
        // The wipe dialog is a plain Dialog, so it is reached through ShadowDialog rather than a
        // fragment tag.
        host.findViewById(R.id.button_wipe_all).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String word = ((TextView) dialog.findViewById(R.id.textSecurityWord)).getText().toString();
        ((EditText) dialog.findViewById(R.id.editSecurityWord)).setText("wrong");
        // A wrong word must put an error on the field and delete nothing. The same dialog then
        // accepts the word it shows.
        dialog.findViewById(R.id.deleteAll).performClick();
        assertNotNull(((EditText) dialog.findViewById(R.id.editSecurityWord)).getError());
        ((EditText) dialog.findViewById(R.id.editSecurityWord)).setText(word);
        dialog.findViewById(R.id.deleteAll).performClick();
        idle();
        // No budget is owned after the wipe, and a confirmation alert is still showing.
        assertEquals(0, owned().size());
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        // Budget entries are checked by budget_gid and user entries by user_gid. The collection
        // name is the assert message, so a failure names the collection that kept data.
        for (String budgetEntries : new String[]{"categories", "expenses", "incomes"})
            assertEquals(budgetEntries, 0, done(db.collection(budgetEntries).whereEqualTo("budget_gid", budget).get()).size());
        for (String userEntries : new String[]{"payees", "payers", "accounts", "transfers"})
            assertEquals(userEntries, 0, done(db.collection(userEntries).whereEqualTo("user_gid", user).get()).size());
        // The budget picker is expected to list no budgets either. The extra idle lets its list
        // load.
        PageHost picker = PageHost.show(BudgetPickerFragment.newInstance());
        idle();
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.list_budgets)).getAdapter().getItemCount());

        boolean[] restored = {false};
        // restored is set only by completed(), so an error or no answer leaves it false.
        new RestoreBackupFunc().doRestore(backup, new OnRestoreCompleted() {
            @Override public void completed() { restored[0] = true; }
            @Override public void error() { }
        });
        idle();
        assertTrue(restored[0]);
        // The restored budget keeps its original gid and again has exactly one expense.
        assertEquals(budget, owned().get(0).getId());
        assertEquals(1, done(db.collection("expenses").whereEqualTo("budget_gid", budget).get()).size());
    }
}
