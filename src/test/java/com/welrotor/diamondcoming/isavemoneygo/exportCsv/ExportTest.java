/*
 * Seeds Firestore before each test with a budget owned by a random user, one Food category, one
 * expense and one income, then drives the budget export page, the consolidated report and the
 * checkout redirect. Exported files are captured by registering a ByteArrayOutputStream with the
 * shadow content resolver for the picked Uri, so the CSV text can be searched directly. Work that
 * finishes asynchronously is awaited with waitFor, which alternates short sleeps with advancing
 * the main looper. The premium test sets pref_user_premium to true; the free-user test leaves it
 * unset.
 */
package com.welrotor.diamondcoming.isavemoneygo.exportCsv;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrivel.checkoutmodule.PreferenceStore;
import com.pelrivel.checkoutmodule.UnlockFeaturesActivity;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration.ConsolidatedReport;
import com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration.OnExportCompleted;
import com.welrotor.diamondcoming.isavemoneygo.utils.DownloadFile;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Exporting a budget and the consolidated report: the files hold the budget's data; free users go to checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class ExportTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String user;
    private String budget;
    private final long march10 = 1741564800L; // 2025-03-10 00:00 UTC

    /**
     * Adds a document with a generated id, reading the arguments as key and value pairs: keys must
     * be Strings, and an odd count throws on the missing last value.
     */
    private void store(String collection, Object... keysAndValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        db.collection(collection).document().set(data);
    }

    @Before
    public void aBudgetWithAnExpenseAndAnIncome() {
        user = UUID.randomUUID().toString();
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(user);
        // The id is generated first so the same value can also be stored in the document's gid
        // field.
        budget = db.collection("budgets").document().getId();
        Map<String, Object> data = new HashMap<>();
        data.put("gid", budget);
        data.put("owner", user);
        data.put("comment", "March");
        // The budget runs from nine days before march10 to 21 days after it, 30 days in all, so
        // both transactions fall inside it.
        data.put("start_date", march10 - 9 * 86400);
        data.put("end_date", march10 + 21 * 86400);
        db.collection("budgets").document(budget).set(data);
        String food = db.collection("categories").document().getId();
        Map<String, Object> category = new HashMap<>();
        category.put("budget_gid", budget);
        category.put("title", "Food");
        category.put("amount", 300.0);
        db.collection("categories").document(food).set(category);
        // The 45.5 expense links to the Food category by its id and its name; the 2000.0 income
        // has no category.
        store("expenses", "budget_gid", budget, "user_gid", user, "category_gid", food, "category_str", "Food",
                "title", "Groceries", "amount", 45.5, "transaction_date", march10, "status", 0);
        store("incomes", "budget_gid", budget, "user_gid", user, "title", "Salary", "amount", 2000.0,
                "transaction_date", march10, "status", 1);
        idle();
    }

    private final Uri picked = Uri.parse("content://documents/picked.csv");

    /** The document the user picked (the system picker is the host's part: answered here). */
    private ByteArrayOutputStream pickedFile() {
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        // Registering the stream makes writes to this Uri go into target, so whatever the app
        // saves can be read back as text.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(picked, target);
        return target;
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and then advancing the main looper by 10 ms, so about
     * ten seconds at most; the final assertTrue fails the test if done never became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the consolidated report, then the app's download of its url into the picked document. */
    private String report() throws Exception {
        String[] url = {null};
        // The report covers one day on each side of march10 and hands its url to completed; error
        // does nothing, so a failure shows up as the null url assertion below.
        new ConsolidatedReport().doExport(user, march10 - 86400, march10 + 86400, 1, 0, "yyyy-MM-dd", "en", new OnExportCompleted() {
            @Override public void completed(String u) { url[0] = u; }
            @Override public void error() { }
        });
        idle();
        assertNotNull(url[0]);
        // The picked stream must be registered before the download writes to that Uri.
        ByteArrayOutputStream target = pickedFile();
        boolean[] done = {false};
        new DownloadFile().downloadFile(url[0], picked, RuntimeEnvironment.getApplication(), () -> done[0] = true);
        waitFor(() -> done[0]);
        return target.toString("UTF-8");
    }

    @Test
    public void aPremiumUserExportsTheBudgetIntoThePickedFile() throws Exception {
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        preferences.setSelectedBudget(budget);
        preferences.setDateFormat("yyyy-MM-dd");
        // With pref_user_premium set to true the export goes ahead instead of to checkout.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("pref_user_premium", true);
        PageHost host = PageHost.show(ExportBudgetFragment.newInstance());
        host.findViewById(R.id.export_csv).performClick();
        // Choosing CSV and confirming makes the page start the system document picker.
        host.findViewById(R.id.positive_button).performClick();
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The file stream is registered before the result is delivered, so the write that follows
        // the result lands in it.
        ByteArrayOutputStream file = pickedFile();
        // The picker's answer is given by delivering RESULT_OK with the picked Uri as the data.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The saved toast marks the end of the write, so the file is read only once it appears.
        waitFor(() -> host.getString(R.string.export_budget_saved).equals(ShadowToast.getTextOfLatestToast()));

        String csv = file.toString("UTF-8");
        assertTrue(csv, csv.contains("Income,2025-03-10,Salary,,2000.00"));
        assertTrue(csv, csv.contains("Expense,2025-03-10,Groceries,Food,45.50"));
        assertTrue(csv, csv.contains("Food,300.00,45.50"));
        // The balance is income minus expenses, 2000.00 - 45.50 = 1954.50; the Food row shows its
        // 300.00 plan beside 45.50 spent.
        assertTrue(csv, csv.contains("Balance,1954.50"));
    }

    @Test
    public void theConsolidatedReportSumsTheMonth() throws Exception {
        String csv = report();
        // The month row sums the same data: 2000.00 in, 45.50 out, 1954.50 left.
        assertTrue(csv, csv.contains("2025-03-01,2000.00,45.50,1954.50"));
    }

    @Test
    public void aFreeUserIsSentToCheckout() {
        // No premium flag is stored here, so the same clicks that export for a premium user start
        // UnlockFeaturesActivity instead.
        PageHost host = PageHost.show(ExportBudgetFragment.newInstance());
        host.findViewById(R.id.export_csv).performClick();
        host.findViewById(R.id.positive_button).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UnlockFeaturesActivity.class.getName(), next.getComponent().getClassName());

        // The consolidated report's export button must send a free user to checkout the same way.
        PageHost report = PageHost.show(ConsolidatedReportFragment.newInstance());
        report.findViewById(R.id.exportButton).performClick();
        assertEquals(UnlockFeaturesActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }
}
