package com.welrotor.diamondcoming.isavemoneygo.exportCsv;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrivel.checkoutmodule.UnlockFeaturesActivity;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration.ConsolidatedReport;
import com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration.ExportBudget;
import com.welrotor.diamondcoming.isavemoneygo.functions.reportGeneration.OnExportCompleted;
import com.welrotor.diamondcoming.isavemoneygo.utils.DownloadFile;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Exporting a budget and the consolidated report: the files hold the budget's data; free users go to checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class ExportTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String user;
    private String budget;
    private final long march10 = 1741564800L; // 2025-03-10 00:00 UTC

    private void store(String collection, Object... keysAndValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        db.collection(collection).document().set(data);
    }

    @Before
    public void aBudgetWithAnExpenseAndAnIncome() {
        user = UUID.randomUUID().toString();
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(user);
        budget = db.collection("budgets").document().getId();
        Map<String, Object> data = new HashMap<>();
        data.put("gid", budget);
        data.put("owner", user);
        data.put("comment", "March");
        data.put("start_date", march10 - 9 * 86400);
        data.put("end_date", march10 + 21 * 86400);
        db.collection("budgets").document(budget).set(data);
        String food = db.collection("categories").document().getId();
        Map<String, Object> category = new HashMap<>();
        category.put("budget_gid", budget);
        category.put("title", "Food");
        category.put("amount", 300.0);
        db.collection("categories").document(food).set(category);
        store("expenses", "budget_gid", budget, "user_gid", user, "category_gid", food, "category_str", "Food",
                "title", "Groceries", "amount", 45.5, "transaction_date", march10, "status", 0);
        store("incomes", "budget_gid", budget, "user_gid", user, "title", "Salary", "amount", 2000.0,
                "transaction_date", march10, "status", 1);
        idle();
    }

    /** Runs the app's download of the url into the document the user picked (here answered by the host). */
    private String download(String url) throws Exception {
        Uri picked = Uri.parse("content://documents/picked.csv");
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(picked, target);
        boolean[] done = {false};
        new DownloadFile().downloadFile(url, picked, RuntimeEnvironment.getApplication(), () -> done[0] = true);
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done[0]);
        return target.toString("UTF-8");
    }

    private String exported(boolean report) throws Exception {
        String[] url = {null};
        OnExportCompleted callback = new OnExportCompleted() {
            @Override public void completed(String u) { url[0] = u; }
            @Override public void error() { }
        };
        if (report) {
            new ConsolidatedReport().doExport(user, march10 - 86400, march10 + 86400, 1, 0, "yyyy-MM-dd", "en", callback);
        } else {
            new ExportBudget().doExport(budget, "en", "yyyy-MM-dd", "csv", callback);
        }
        idle();
        assertNotNull(url[0]);
        return download(url[0]);
    }

    @Test
    public void theExportedFileHoldsTheBudgetsTransactions() throws Exception {
        String csv = exported(false);
        assertTrue(csv, csv.contains("Income,2025-03-10,Salary,,2000.00"));
        assertTrue(csv, csv.contains("Expense,2025-03-10,Groceries,Food,45.50"));
        assertTrue(csv, csv.contains("Food,300.00,45.50"));
        assertTrue(csv, csv.contains("Balance,1954.50"));
    }

    @Test
    public void theConsolidatedReportSumsTheMonth() throws Exception {
        String csv = exported(true);
        assertTrue(csv, csv.contains("2025-03-01,2000.00,45.50,1954.50"));
    }

    @Test
    public void aFreeUserIsSentToCheckout() {
        PageHost host = PageHost.show(ExportBudgetFragment.newInstance());
        host.findViewById(R.id.export_csv).performClick();
        host.findViewById(R.id.positive_button).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UnlockFeaturesActivity.class.getName(), next.getComponent().getClassName());
    }
}
