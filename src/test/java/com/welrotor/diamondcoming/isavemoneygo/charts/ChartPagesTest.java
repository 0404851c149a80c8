/*
 * Builds a March 2024 budget for a fresh user with a US currency setting, writes categories,
 * expenses and incomes for it, and checks the charts built from them. The analytics page is hosted
 * on its own. The four report tabs of ReportGraphsActivity read the budget from a SyncBudgetObject
 * that openOnHome() registers with the application. The spending() data gives daily totals of 400,
 * 20 and 20, a running total of 400, 420 and 440, and category totals Rent 400, Food 40 and Fun 0.
 * Each write is followed by idle() before the pages are opened.
 */
package com.welrotor.diamondcoming.isavemoneygo.charts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The analytics page and the four report pages, built from a March budget's expenses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class ChartPagesTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final ISaveMoneyApplication app = (ISaveMoneyApplication) RuntimeEnvironment.getApplication();
    private final MyPreferences preferences = new MyPreferences(app);
    /**
     * A single listener that ignores every outcome, shared across budget, category, expense and
     * income writes through cast().
     */
    private final OnEntryRead<Object> ignore = new OnEntryRead<Object>() {
        @Override public void onRead(Object o) { }
        @Override public void onDelete(Object o) { }
        @Override public void onError(ISAError e) { }
    };
    private Budget budget;

    @Before
    public void marchBudget() {
        preferences.setUserIdentifier(UUID.randomUUID().toString());
        // With "en_US" set, amounts are expected to read like "$20.00".
        preferences.setCurrency("en_US");
        budget = new Budget();
        budget.comment = "March";
        budget.start_date = seconds(1, 0);
        budget.end_date = seconds(31, 0);
        new FbBudget(db).write(budget, cast(ignore));
        idle();
        preferences.setSelectedBudget(budget.gid);
    }

    @SuppressWarnings("unchecked")
    private static <T> OnEntryRead<T> cast(OnEntryRead<Object> listener) {
        // The cast passes through a wildcard because OnEntryRead<Object> cannot be cast straight
        // to OnEntryRead<T>; it is harmless here because the listener never looks at what it
        // receives.
        return (OnEntryRead<T>) (OnEntryRead<?>) listener;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns seconds for noon plus hour on the given March 2024 day in the default time zone;
     * clear() zeroes the minutes, seconds and milliseconds, so seconds(3, 2) is 14:00:00 on 3
     * March.
     */
    private static long seconds(int dayOfMarch, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, dayOfMarch, 12 + hour, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private Category category(String title) {
        Category category = new Category();
        category.budget_gid = budget.gid;
        category.title = title;
        category.amount = 100;
        new FbCategory(db).write(category, cast(ignore));
        return category;
    }

    /**
     * Stores an active expense titled after its category, with the user and budget of this test.
     */
    private void expense(Category category, double amount, int dayOfMarch, int hour) {
        Expense expense = new Expense();
        expense.budget_gid = budget.gid;
        expense.user_gid = preferences.getUserIdentifier();
        expense.category_gid = category.gid;
        expense.category_str = category.title;
        expense.title = category.title;
        expense.amount = amount;
        expense.active = 1;
        expense.transaction_date = seconds(dayOfMarch, hour);
        new FbExpense(db).write(expense, cast(ignore));
    }

    private void income(String title, double amount, int dayOfMarch) {
        Income income = new Income();
        income.budget_gid = budget.gid;
        income.user_gid = preferences.getUserIdentifier();
        income.title = title;
        income.amount = amount;
        income.transaction_date = seconds(dayOfMarch, 0);
        new FbIncome(db).write(income, cast(ignore));
    }

    /** Rent 400 on the 1st, food 12.50 and 7.50 on the 3rd and 20 on the 10th; fun has no expense. */
    private void spending() {
        Category food = category("Food");
        Category rent = category("Rent");
        category("Fun");
        idle();
        expense(rent, 400, 1, 0);
        expense(food, 12.5, 3, 0);
        expense(food, 7.5, 3, 2);
        expense(food, 20, 10, 0);
        idle();
    }

    /** The budget as the home page holds it for the other pages. */
    private void openOnHome() {
        // The report pages take the budget from the application, so the sync is idled until it has
        // loaded and only then set as current.
        SyncBudgetObject current = new SyncBudgetObject(app);
        current.startSync(budget.gid, (items, b, all) -> { });
        idle();
        app.setCurrentBudget(current);
    }

    private static IDataSet<? extends Entry> dataSet(View page, int chartId) {
        Chart<?> chart = page.findViewById(chartId);
        // Only the first data set of a chart is read; getData() has to be set already, or this
        // throws.
        return chart.getData().getDataSetByIndex(0);
    }

    private static float[] ys(IDataSet<? extends Entry> set) {
        float[] ys = new float[set.getEntryCount()];
        for (int i = 0; i < ys.length; i++) ys[i] = set.getEntryForIndex(i).getY();
        return ys;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void analyticsPageChartsDailySpendingAndIncomesByTitle() {
        spending();
        income("Salary", 1000, 1);
        income("Salary", 500, 15);
        income("Gift", 50, 20);
        idle();
        // DashboardActivity hosts it in the app (code 10) and joins the build last; any page host serves
        AnalyticsFragment page = AnalyticsFragment.newInstance();
        Robolectric.buildActivity(ReportGraphsActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, page).commit();
        idle();
        View view = page.requireView();

        // The start date shows as month/day/year for the budget's first day.
        assertEquals("03/01/2024", text(view, R.id.start_date));
        IDataSet<? extends Entry> daily = dataSet(view, R.id.daily_expenditure);
        assertEquals(3, daily.getEntryCount());
        // Daily totals come out as 400 on the 1st, 12.5 + 7.5 = 20 on the 3rd and 20 on the 10th,
        // while days without spending get no point.
        assertArrayEquals(new float[]{400f, 20f, 20f}, ys(daily), 0.001f);
        IDataSet<? extends Entry> incomes = dataSet(view, R.id.incomesPie);
        Map<String, Float> byTitle = new HashMap<>();
        for (int i = 0; i < incomes.getEntryCount(); i++) {
            PieEntry slice = (PieEntry) incomes.getEntryForIndex(i);
            byTitle.put(slice.getLabel(), slice.getValue());
        }
        assertEquals(2, byTitle.size());
        // Incomes are grouped by title: Salary 1000 + 500 = 1500 and Gift 50, which gives two
        // slices.
        assertEquals(1500f, byTitle.get("Salary"), 0);
        assertEquals(50f, byTitle.get("Gift"), 0);

        // tapping the third day's point shows its date and amount
        ((Chart<?>) view.findViewById(R.id.daily_expenditure)).highlightValue(2f, 0);
        assertEquals("03/10/2024", text(view, R.id.dateSelectedExp));
        assertEquals("$20.00", text(view, R.id.valueSelectedExp));
    }

    @Test
    public void reportPagesChartTheCurrentBudget() {
        spending();
        openOnHome();
        ReportGraphsActivity activity = Robolectric.buildActivity(ReportGraphsActivity.class).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.report_tabs);
        assertEquals(4, tabs.getTabCount());

        // shares: one slice per category with spending, adding up to the 440 spent
        View pie = page(activity, CategoriesPieFragment.class);
        IDataSet<? extends Entry> slices = dataSet(pie, R.id.pie_chart);
        assertEquals(2, slices.getEntryCount());
        float total = 0;
        for (float y : ys(slices)) total += y;
        // Fun has no spending and gets no slice, and the two slices add up to 400 + 40 = 440; the
        // data set is labelled with the budget's comment.
        assertEquals(440f, total, 0.001);
        assertEquals("March", slices.getLabel());

        // categories: every category listed, the most spent first
        tabs.getTabAt(1).select();
        idle();
        RecyclerView list = page(activity, CategoryGraphFragment.class).findViewById(R.id.my_recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Rent ($400.00)", row(list, 0));
        assertEquals("Fun ($0.00)", row(list, 2));
        // The sort action moves Food ($40.00) into the last row.
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        idle();
        assertEquals("Food ($40.00)", row(list, 2));

        // cumulative: a running total per day
        tabs.getTabAt(2).select();
        idle();
        // The running total grows 400, then 400 + 20 = 420, then 420 + 20 = 440.
        assertArrayEquals(new float[]{400f, 420f, 440f}, ys(dataSet(page(activity, CubicLineChartFragment.class), R.id.chart1)), 0.001f);

        // daily: one bar per day, the first day shown
        tabs.getTabAt(3).select();
        idle();
        View bars = page(activity, DailyBarChartFragment.class);
        IDataSet<? extends Entry> daily = dataSet(bars, R.id.bar_chart);
        assertArrayEquals(new float[]{400f, 20f, 20f}, ys(daily), 0.001f);
        // Bar x values are indices, so the second bar has x = 1 even though it stands for the 3rd.
        assertEquals(1f, daily.getEntryForIndex(1).getX(), 0);
        assertEquals("$400.00", text(bars, R.id.valueSelected));
        assertEquals("March 1, 2024", text(bars, R.id.dateSelected));
    }

    @Test
    public void selectingASliceShowsItsCategoryAndSpending() {
        spending();
        openOnHome();
        ReportGraphsActivity activity = Robolectric.buildActivity(ReportGraphsActivity.class).setup().get();
        idle();
        View pie = page(activity, CategoriesPieFragment.class);
        IDataSet<? extends Entry> slices = dataSet(pie, R.id.pie_chart);
        // The order of the slices is not assumed; whichever index carries the label "Food" is
        // picked.
        int food = ((PieEntry) slices.getEntryForIndex(0)).getLabel().equals("Food") ? 0 : 1;

        ((Chart<?>) pie.findViewById(R.id.pie_chart)).highlightValue(food, 0);

        assertEquals("Food", text(pie, R.id.categorySelected));
        assertEquals("$40.00", text(pie, R.id.valueSelected));
    }

    @Test
    public void budgetWithoutSpendingGivesEmptyCharts() {
        category("Fun");
        idle();
        openOnHome();
        ReportGraphsActivity activity = Robolectric.buildActivity(ReportGraphsActivity.class).setup().get();
        idle();
        assertEquals(0, dataSet(page(activity, CategoriesPieFragment.class), R.id.pie_chart).getEntryCount());
        TabLayout tabs = activity.findViewById(R.id.report_tabs);
        tabs.getTabAt(3).select();
        idle();
        View bars = page(activity, DailyBarChartFragment.class);
        assertEquals(0, dataSet(bars, R.id.bar_chart).getEntryCount());
        // With no spending, both charts have zero entries and the selected-value text stays empty.
        assertEquals("", text(bars, R.id.valueSelected));
    }

    /**
     * Reads the title in the laid-out child at that position, so the position is the order on
     * screen.
     */
    private static String row(RecyclerView list, int position) {
        return text(list.getChildAt(position), R.id.title);
    }

    /**
     * Returns the view of the first attached fragment of the given type; if the tab has not
     * created it, the test fails with an AssertionError.
     */
    private static View page(ReportGraphsActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.requireView();
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
