/*
 * Runs a CSV import end to end against Firestore. A budget and its Food category are written, a
 * five-row file is picked on the import screen, and its four columns are assigned on the column
 * screen. The import result is then handed to the review screen, and saving stores expenses,
 * incomes and categories. The activities are built one at a time with Robolectric and linked by
 * hand, with each started intent and result passed on by the test. Work queued on the main looper
 * only runs when the test idles it, so idle follows each step that needs it.
 */
package com.pelrivel.featuresmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrivel.featuresmodule.colunmsselect.AsignColunmsToCSVActivity;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.tools.CSVEditActivity;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Importing a CSV file: pick, assign columns, review, save as the budget's expenses and incomes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class ImportCsvTest {
    /**
     * One Firestore instance is shared by the setup writes and the stored queries.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Runs every task queued on the main looper, where the screens' updates and queued callbacks
     * run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queries a collection by budget_gid and idles once so the task can complete; getResult on a
     * task that has not completed throws.
     */
    private List<DocumentSnapshot> stored(String collection, String budget) {
        var task = db.collection(collection).whereEqualTo("budget_gid", budget).get();
        idle();
        return task.getResult().getDocuments();
    }

    /** Shows the column on the column screen and says what it holds (position in the spinner). */
    private static void assign(AsignColunmsToCSVActivity screen, int column, int type) {
        ((ViewPager) screen.findViewById(ViewIds.columnsPager)).setCurrentItem(column);
        // Idling after the page change lets the column screen show that column before the spinner
        // selection is applied to it.
        idle();
        ((Spinner) screen.findViewById(ViewIds.columnTypeSpinner)).setSelection(type);
        idle();
    }

    @Test
    public void theRowsOfAFileBecomeTheBudgetsTransactionsButNotThoseItCannotRead() throws Exception {
        // A random identifier gives the budget a distinct owner on every run.
        String user = UUID.randomUUID().toString();
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        preferences.setUserIdentifier(user);
        // document() with no path gives a new generated id, which becomes the budget's gid and
        // scopes every later query.
        String budget = db.collection("budgets").document().getId();
        Map<String, Object> march = new HashMap<>();
        march.put("gid", budget);
        march.put("owner", user);
        march.put("start_date", 1740787200L);
        march.put("end_date", 1743465540L);
        db.collection("budgets").document(budget).set(march);
        Map<String, Object> food = new HashMap<>();
        food.put("budget_gid", budget);
        food.put("title", "Food");
        // The Groceries row must resolve to this category id, as checked after the save.
        food.put("gid", "food-" + budget);
        db.collection("categories").document("food-" + budget).set(food);
        preferences.setSelectedBudget(budget);
        File file = File.createTempFile("bank", ".csv");
        // The file has a header and five data rows: two expenses, a quoted Salary income with no
        // category, and two rows whose date or amount cannot be read. The quoted fields check that
        // commas inside quotes do not split a field.
        Files.write(file.toPath(), ("Date,Description,Amount,Category\n"
                + "03/10/2025,Groceries,-45.50,Food\n"
                + "03/12/2025,Salary,\"2,000.00\",\n"
                + "03/15/2025,\"Cinema, popcorn\",-12.00,Fun\n"
                + "13/45/2025,Bad date,-5.00,Food\n"
                + "03/20/2025,Bad amount,abc,Food\n").getBytes(StandardCharsets.UTF_8));

        ImportCSVActivity importer = Robolectric.buildActivity(ImportCSVActivity.class).setup().get();
        importer.findViewById(ViewIds.pickFileButton).performClick();
        // The pick button starts an activity for a result; answering it with the temp file's URI
        // is how the test supplies the user's choice.
        Intent pick = shadowOf(importer).getNextStartedActivityForResult().intent;
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ((EditText) importer.findViewById(ViewIds.firstLineEdit)).setText("2");
        importer.findViewById(ViewIds.assignColumnsButton).performClick();
        Intent assignIntent = shadowOf(importer).getNextStartedActivityForResult().intent;

        // The column screen is built from the intent the importer started, so it reads the same
        // file; the controller is kept to drive its lifecycle.
        ActivityController<AsignColunmsToCSVActivity> screen = Robolectric.buildActivity(AsignColunmsToCSVActivity.class, assignIntent).setup();
        AsignColunmsToCSVActivity columns = screen.get();
        idle();
        // Index 1 is shown first to check that the label counts from 1: index 1 reads Column 2.
        // The second argument is the spinner position, which picks the column's type.
        assign(columns, 1, 2);
        assertEquals("Column 2", ((TextView) columns.findViewById(ViewIds.columnNumberText)).getText().toString());
        assign(columns, 0, 1);
        assign(columns, 2, 6);
        assign(columns, 3, 5);
        // leaving the app and coming back keeps what was assigned
        screen.pause().stop().restart().start().resume();
        idle();
        // Confirming through the menu item sets RESULT_OK and a result intent on the column
        // screen.
        shadowOf(columns).clickMenuItem(ViewIds.actionAssignColumns);
        assertEquals(Activity.RESULT_OK, shadowOf(columns).getResultCode());

        // Handing that result back to the importer starts the work that ends with the importer
        // finishing. The loop below polls isFinishing for up to 200 rounds of 10 ms sleep plus 10
        // ms of looper time.
        shadowOf(importer).receiveResult(assignIntent, Activity.RESULT_OK, shadowOf(columns).getResultIntent());
        for (int i = 0; i < 200 && !importer.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());

        // MainActivity hands the rows to the review screen
        Intent review = new Intent(RuntimeEnvironment.getApplication(), CSVEditActivity.class);
        // The transactions extra passes to the review screen unchanged.
        review.putExtra("transactions", shadowOf(importer).getResultIntent().getStringExtra("transactions"));
        CSVEditActivity edit = Robolectric.buildActivity(CSVEditActivity.class, review).setup().get();
        idle();
        // Of the five rows, three have a readable date and amount, so only those three count as
        // savable.
        assertEquals("3 of 5 transactions can be saved in this budget.",
                ((TextView) edit.findViewById(R.id.csv_summary)).getText().toString());
        RecyclerView rows = edit.findViewById(R.id.csv_rows);
        // Refreshing, measuring and laying out by hand at a 2000-pixel height creates the child
        // rows, so getChildAt can reach all five.
        rows.getAdapter().notifyDataSetChanged();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        // A valid row hides its error line, while child 3 keeps the raw date text and explains why
        // that row is skipped.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.error_line).getVisibility());
        assertEquals("13/45/2025", ((TextView) rows.getChildAt(3).findViewById(R.id.date)).getText().toString());
        assertEquals("This date could not be read; the row is not imported.",
                ((TextView) rows.getChildAt(3).findViewById(R.id.error_line)).getText().toString());
        assertEquals("This amount could not be read; the row is not imported.",
                ((TextView) rows.getChildAt(4).findViewById(R.id.error_line)).getText().toString());

        // Saving writes to Firestore; after idling, expenses are keyed by title so each one can be
        // checked by name.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        idle();
        Map<String, Object> expenses = new HashMap<>();
        for (DocumentSnapshot expense : stored("expenses", budget)) {
            expenses.put((String) expense.getData().get("title"), expense.getData());
        }
        assertEquals(2, expenses.size());
        Map<?, ?> groceries = (Map<?, ?>) expenses.get("Groceries");
        // The -45.50 in the file is stored as a positive 45.5, while Salary's quoted 2,000.00
        // lands in incomes as 2000.
        assertEquals(45.5, ((Number) groceries.get("amount")).doubleValue(), 0.001);
        assertEquals("food-" + budget, groceries.get("category_gid"));
        // Fun matches no existing category, and its name is kept in category_str.
        assertEquals("Fun", ((Map<?, ?>) expenses.get("Cinema, popcorn")).get("category_str"));
        List<DocumentSnapshot> incomes = stored("incomes", budget);
        assertEquals(1, incomes.size());
        assertEquals(2000.0, ((Number) incomes.get(0).getData().get("amount")).doubleValue(), 0.001);
        // Two categories then exist for the budget: Food, written in setup, and one more added by
        // the save.
        assertEquals(2, stored("categories", budget).size());
        assertTrue(edit.isFinishing());
    }
}
