/*
 * onCreate turns the "transactions" extra into CsvRow objects, hands them to a CSVFileAdapter and
 * shows a summary, then loadBudget fetches the current budget asynchronously. Its callback gives
 * the adapter the budget's date range, refreshes the list and summary, and starts a second read
 * that fills categories. The save action runs saveRows, which needs budget to be set and relies on
 * the adapter's isValid check, while categoryFor reuses or creates categories through the shared
 * map. Every write is started without waiting for its result, so the screen closes right after
 * saving.
 */
package com.welrotor.diamondcoming.isavemoneygo.tools;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.pelrivel.featuresmodule.csv.CsvRow;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.CSVFileAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Last step of the CSV import: shows the parsed rows (extra "transactions", a JSON array of
 * CsvRow) against the current budget and saves the rows dated inside the budget as its expenses
 * (type 1) and incomes (type 0). An expense goes to the budget's category of the same title; a
 * category the budget lacks is created.
 */
public class CSVEditActivity extends AppCompatActivity {
    /**
     * Filled in onCreate and handed to the adapter; saveRows walks the same list in order.
     */
    ArrayList<CsvRow> rows = new ArrayList<>();
    CSVFileAdapter adapter;
    TextView summaryText;
    MyPreferences preferences;
    FirebaseFirestore firestore;
    /**
     * Null until loadBudget's callback runs; the save action checks it before saveRows and
     * categoryFor read its gid.
     */
    Budget budget;
    /**
     * The budget's categories by lower-case title.
     */
    HashMap<String, Category> categories = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv_edit);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.import_csv_review_title);

        preferences = new MyPreferences(getApplicationContext());
        firestore = FirebaseFirestore.getInstance();
        summaryText = findViewById(R.id.csv_summary);

        // A missing extra is read as "[]", so the screen opens with no rows instead of failing in
        // JSONArray.
        String transactions = getIntent().getStringExtra("transactions");
        try {
            JSONArray array = new JSONArray(transactions == null ? "[]" : transactions);
            for (int i = 0; i < array.length(); i++) {
                rows.add(new CsvRow().fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A bad element throws out of the loop: rows parsed before it stay, the rest are
            // dropped and only logged.
            Log.v("CSVEdit", "Bad rows " + e.getMessage());
        }

        RecyclerView list = findViewById(R.id.csv_rows);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CSVFileAdapter(rows, this);
        list.setAdapter(adapter);
        // Shown at once with the rows read, and shown again after the adapter gets the budget's
        // date range.
        updateSummary();
        loadBudget();
    }

    private void loadBudget() {
        // The budget is the one whose id preferences store as current; this callback runs later,
        // after onCreate has returned.
        new FbBudget(firestore).getByGid(preferences.getCurrentId(), readBudget -> {
            budget = readBudget;
            // Budget dates are in seconds, the rows' dates in milliseconds.
            adapter.setDates(budget.start_date * 1000L, budget.end_date * 1000L);
            adapter.notifyDataSetChanged();
            updateSummary();
            // Categories are read only after the budget is known, since the query needs its gid;
            // until this answers, the map stays empty.
            new FbCategory(firestore).getForBudget(budget.gid, new OnListOfEntryRead<Category>() {
                @Override
                public void onRead(ArrayList<Category> list) {
                    for (Category category : list) {
                        if (category.title != null) {
                            // Lower-casing with Locale.ROOT makes "Food" and "food" share one key
                            // whatever the device language; a later category with the same key
                            // replaces an earlier one, and untitled ones are skipped.
                            categories.put(category.title.toLowerCase(Locale.ROOT), category);
                        }
                    }
                }

                @Override
                public void onError(ISAError error) {
                }
            });
        });
    }

    private void updateSummary() {
        // The [valid] and [count] placeholders get the adapter's valid and total row counts, e.g.
        // "8" and "10".
        summaryText.setText(getString(R.string.import_csv_summary)
                .replace("[valid]", "" + adapter.countValid())
                .replace("[count]", "" + adapter.rowsCount()));
    }

    private Category categoryFor(String title) {
        // Missing or blank titles fall back to the uncategorized label; others are trimmed, so "
        // Rent " becomes "Rent" and is looked up as "rent".
        String name = title == null || title.trim().isEmpty() ? getString(R.string.uncategorized) : title.trim();
        Category category = categories.get(name.toLowerCase(Locale.ROOT));
        if (category == null) {
            category = new Category();
            category.title = name;
            // Needs budget to be loaded, as saveRows is only reached once it is.
            category.budget_gid = budget.gid;
            category.active = 1;
            category.insert_date = System.currentTimeMillis() / 1000;
            // The write is not awaited; the new category is cached right away, so later rows with
            // the same title reuse this object instead of creating another.
            new FbCategory(firestore).write(category, new OnEntryRead<Category>() {
                @Override public void onRead(Category entry) { }
                @Override public void onDelete(Category entry) { }
                @Override public void onError(ISAError error) { }
            });
            categories.put(name.toLowerCase(Locale.ROOT), category);
        }
        return category;
    }

    /**
     * Rows dated outside the budget, or whose date or amount could not be read, are left out;
     * returns how many rows were saved.
     */
    private int saveRows() {
        int saved = 0;
        FbExpense expenseDb = new FbExpense(firestore);
        FbIncome incomeDb = new FbIncome(firestore);
        for (CsvRow row : rows) {
            // Type 2 rows are never saved, nor rows the adapter rejects; neither counts toward
            // saved.
            if (row.type == 2 || !adapter.isValid(row)) {
                continue;
            }
            if (row.type == 1) {
                Category category = categoryFor(row.category);
                Expense expense = new Expense();
                expense.title = row.title;
                // The sign is dropped, e.g. -12.5 is stored as 12.5; the row's type alone tells
                // expense from income.
                expense.amount = Math.abs(row.amount);
                expense.category_gid = category.gid;
                expense.category_str = category.title;
                // Rows carry milliseconds and documents seconds: 1700000000123 becomes 1700000000.
                expense.transaction_date = row.transactionDate / 1000;
                expense.budget_gid = budget.gid;
                expense.user_gid = preferences.getUserIdentifier();
                expense.active = 1;
                expense.insert_date = (int) (System.currentTimeMillis() / 1000);
                expenseDb.write(expense, new OnEntryRead<Expense>() {
                    @Override public void onRead(Expense entry) { }
                    @Override public void onDelete(Expense entry) { }
                    @Override public void onError(ISAError error) { }
                });
            } else {
                // Any type other than 1 and 2 is saved as an income.
                Income income = new Income();
                income.title = row.title;
                income.amount = Math.abs(row.amount);
                income.transaction_date = row.transactionDate / 1000;
                income.budget_gid = budget.gid;
                income.user_gid = preferences.getUserIdentifier();
                income.active = 1;
                income.insert_date = System.currentTimeMillis() / 1000;
                incomeDb.write(income, new OnEntryRead<Income>() {
                    @Override public void onRead(Income entry) { }
                    @Override public void onDelete(Income entry) { }
                    @Override public void onError(ISAError error) { }
                });
            }
            // Counted once the write is started, not when it succeeds.
            saved++;
        }
        return saved;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.import_csv, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_save) {
            // The budget arrives asynchronously; saving before it is loaded only shows a message
            // and keeps the screen open.
            if (budget == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.import_csv_no_budget), Toast.LENGTH_LONG).show();
                return true;
            }
            int saved = saveRows();
            Toast.makeText(getApplicationContext(),
                    getString(R.string.import_csv_saved).replace("[count]", "" + saved), Toast.LENGTH_LONG).show();
            // Closes right after starting the writes, so the toast's count is of rows submitted.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
